package com.belnelia.idolclock;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.database.DBOpenHelper;
import com.belnelia.idolclock.util.NetUtils;
import com.belnelia.idolclock.util.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import okhttp3.OkHttpClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test plumbing: the API server stand-in reached through the JVM proxy setting, a wait that runs the
 * paused main looper while background threads (OkHttp, Glide) finish, and the small helpers the tests share.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in on a free port and points the JVM's HTTP proxy at it. */
    public static ApiServer startServer() {
        ApiServer server = ApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        proxyTo(server.getPort());
        return server;
    }

    /** Points the proxy at a closed port, as if the server were down. */
    public static void serverDown() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        proxyTo(1);
    }

    /** Points the app at a port (1: nothing listens), dropping NetUtils' pooled connections to the old one. */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
        ((OkHttpClient) ReflectionHelpers.getField(NetUtils.getInstance(), "mOkHttpClient")).connectionPool().evictAll();
    }

    /** A new database for each test: DBOpenHelper keeps the one it opened with an earlier test's Application. */
    public static void freshDatabase() {
        DBOpenHelper helper = ReflectionHelpers.getStaticField(DBOpenHelper.class, "sInstance");
        if (helper != null) {
            helper.close();
        }
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "sInstance", null);
    }

    /** Runs the main looper (clock advancing stepMs each round) until the condition holds; false after ~10 s. */
    public static boolean waitFor(Callable<Boolean> condition, long stepMs) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle(stepMs);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return waitFor(condition, 0);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A tap that Utils.isFastDoubleClick lets through: its last click is set well before both the wall clock and
     * Robolectric's clock (which starts near 0 where the util package is instrumented).
     */
    public static void click(View v) {
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1000L);
        assertTrue(v.performClick());
    }

    /** The next activity started, skipping permission requests: of class cls, or none when cls is null. */
    public static Intent nextStarted(Class<?> cls) {
        Intent i;
        do {
            i = shadowOf(app()).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        assertEquals(cls == null ? null : cls.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /**
     * t is the first time after now at hour:minute on a day the weeks string ticks (any day when
     * weeks is null): no earlier such time lies between now and t.
     */
    public static void assertNextRing(Long t, int hour, int minute, String weeks) {
        long now = System.currentTimeMillis();
        assertNotNull(t);
        assertTrue(t > now);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        assertEquals(hhmm(hour, minute) + ":00", hhmm(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
                + String.format(Locale.US, ":%02d", c.get(Calendar.SECOND)));
        assertTrue(ticked(weeks, c.get(Calendar.DAY_OF_WEEK)));
        for (c.add(Calendar.DAY_OF_MONTH, -1); c.getTimeInMillis() > now; c.add(Calendar.DAY_OF_MONTH, -1)) {
            assertFalse("earlier day " + c.getTime(), ticked(weeks, c.get(Calendar.DAY_OF_WEEK)));
        }
    }

    private static boolean ticked(String weeks, int day) {
        return weeks == null || Arrays.asList(weeks.split(",")).contains(String.valueOf(day));
    }

    public static String hhmm(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
