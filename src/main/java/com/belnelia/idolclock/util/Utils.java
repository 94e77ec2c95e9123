/*
 * Groups unrelated helpers: unit and screen-size conversion, a shared double-click guard,
 * start-of-day time, file-name trimming, soft-keyboard control, bitmap joining and screen-fit
 * decoding, and a self-update path. The update path runs in order. downloadBySelf records the
 * target path in AppConfig and downloads through NetUtils. Then, on the main thread, it either
 * installs at once through installApk or first sends the user to the unknown-sources setting.
 */
package com.belnelia.idolclock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;


/**
 * 通用工具
 */
public class Utils {

    /**
     * MainActivity.onActivityResult installs the apk when the unknown-sources screen opened with
     * this code returns.
     */
    public static final int INSTALL_PERMISSION_CODE = 4113;
    /**
     * Authority handed to FileProvider.getUriForFile; it must equal the authority of the provider
     * declared in the manifest.
     */
    private static final String FILE_PROVIDER = "com.belnelia.idolclock.fileprovider";
    /**
     * Time of the last click isFastDoubleClick accepted. It is static, so one window is shared by
     * every caller in the process, and its starting value of 0 lets the first click through.
     */
    private static long lastClickTime;

    /**
     * Adds 0.5 before truncating, so positive values round to the nearest pixel: 10 dp at density
     * 2.75 is 27.5, giving 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕高（height为true）或宽，单位px
     */
    public static int getDisplayInfo(Context context, boolean height) {
        return height ? context.getResources().getDisplayMetrics().heightPixels
                : context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A click less than 500 ms after the last accepted one counts as a double click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        // Only an accepted click moves lastClickTime, so rapid tapping cannot keep stretching the
        // window. With a click accepted at 1000 ms, one at 1300 is rejected and one at 1600 is
        // accepted.
        lastClickTime = time;
        return false;
    }

    /**
     * 今天0点的时间戳（秒）
     */
    public static int getTimesmorning() {
        // Starts from now in the default time zone and clears every time-of-day field, leaving
        // local midnight; the milliseconds are divided by 1000 to give seconds.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return (int) (cal.getTimeInMillis() / 1000);
    }

    public static String getFileNameNoEx(String filename) {
        // Cuts at the last dot only, so a.b.mp3 becomes a.b. A name with no dot, or null, comes
        // back unchanged, and a name starting with its only dot gives an empty string.
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    public static int getRingerMode(Context context) {
        // Returns one of the AudioManager RINGER_MODE_ constants: normal, vibrate or silent.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    public static boolean isNotificationEnabled(Context context) {
        return SystemSettingsUtils.isNotifyEnabled(context);
    }

    public static void gotoSetNotification(Context context) {
        SystemSettingsUtils.goToNotificationSettings(null, context);
    }

    public static void hideKeyboard(Context context, IBinder token) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. The token is
        // the window token of a view in the window that has focus.
        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * True when v is an EditText and the touch lies outside it.
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            // Tests the touch point against the field's rectangle in window coordinates. The
            // bounds are strict, so a touch exactly on an edge counts as outside.
            return !(event.getX() > left && event.getX() < left + v.getWidth()
                    && event.getY() > top && event.getY() < top + v.getHeight());
        }
        return false;
    }

    /**
     * 两张图左右拼接
     */
    public static Bitmap mergeBitmap(Bitmap first, Bitmap second) {
        // The width is the sum of the two and the height the larger: 100x50 beside 80x70 gives
        // 180x70. The shorter image leaves a transparent strip under it, because a new ARGB_8888
        // bitmap starts fully transparent.
        Bitmap result = Bitmap.createBitmap(first.getWidth() + second.getWidth(),
                Math.max(first.getHeight(), second.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, first.getWidth(), 0, null);
        return result;
    }

    /**
     * Reads the picked image, scaled down by powers of two while it stays at least screen-sized.
     * Returns null when the data is not an image.
     */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        // A stream is opened for each pass because the first decode consumes it;
        // try-with-resources closes each one.
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(input, null, options);
        }
        // Non-positive bounds mean the decoder found no readable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int width = getDisplayInfo(activity, false);
        int height = getDisplayInfo(activity, true);
        int sampleSize = 1;
        // Doubles the sample size only while the image divided by the next size still covers the
        // screen on both axes. A 4320x7680 image on a 1080x1920 screen passes at 2 and at 4 but
        // not at 8, so it decodes at a quarter. A 4000x3000 image stays at 1, because 1500 is
        // below 1920.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and the pixels are decoded at the chosen
        // sample size.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }

    /**
     * Downloads the apk on OkHttp's thread to apk/name.apk in the app's files (its path goes to
     * AppConfig.downloadUpdateApkFilePath), then, on the main thread, installs it; where the app
     * may not install packages yet, it first opens that setting for the activity's result
     * INSTALL_PERMISSION_CODE.
     */
    public static void downloadBySelf(final Context context, String url, String name) {
        final File file = new File(FileUtils.getAppDir(context, "apk"), name + ".apk");
        AppConfig.downloadUpdateApkFilePath = file.getAbsolutePath();
        // Both outcomes post through this main-looper handler, because activity starts and toasts
        // must run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        NetUtils.getInstance().downloadFile(url, file, new NetUtils.DownloadCall() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onDone(File file) {
                // The file parameter here shadows the outer one, so the installer gets the file
                // that NetUtils reports.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // canRequestPackageInstalls exists only from API 26, so the version test
                        // must come first; below 26 the install goes straight ahead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                && !context.getPackageManager().canRequestPackageInstalls()) {
                            // Starting for a result needs an Activity, so on this path context
                            // must be one or the cast throws ClassCastException.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:" + context.getPackageName()));
                            ((Activity) context).startActivityForResult(intent, INSTALL_PERMISSION_CODE);
                        } else {
                            installApk(context, file.getAbsolutePath());
                        }
                    }
                });
            }

            @Override
            public void onFailed(IOException e) {
                Log.e("Utils", "apk download failed", e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("下载失败");
                    }
                });
            }
        });
    }

    /**
     * 打开系统安装界面安装apk（API 24起经FileProvider授权读取）
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The package-archive MIME type routes the intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
