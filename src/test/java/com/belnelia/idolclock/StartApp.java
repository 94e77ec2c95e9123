package com.belnelia.idolclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belnelia.idolclock.activity.MainActivity;
import com.belnelia.idolclock.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part of a launch. The API server stand-in comes up, SplashActivity is
 * started as the launcher starts it, the main looper runs through the launch flow until MainActivity shows, and
 * each screen reached is drawn to target/screens/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void launch() throws Exception {
        ApiServer server = TestSupport.startServer();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Class<? extends Activity> screen = SplashActivity.class;
            for (int i = 0; i < 5; i++) {
                Activity activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
                intent = null;
                for (int t = 0; t < 100 && intent == null; t++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    if (t == 8) {
                        draw(activity, i + "-" + screen.getSimpleName());
                        if (screen == MainActivity.class) {
                            break;
                        }
                    }
                    intent = t < 8 ? null : shadowOf(activity).getNextStartedActivity();
                }
                System.out.println("StartApp: shown " + screen.getSimpleName());
                if (intent == null) {
                    break;
                }
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        } finally {
            server.stop();
        }
    }

    private static void draw(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
