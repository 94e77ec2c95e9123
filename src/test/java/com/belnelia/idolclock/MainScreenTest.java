/*
 * Robolectric tests of MainActivity's main screen and what it starts: wallpaper picking, the
 * settings help list, update check and install, the first-run guidance, the chain of permission
 * and system-setting prompts, the remind dialog, double-back exit and DaemonService. The tests
 * share the app's "AiDou" preferences through prefs, and tearDown stops the stub server when one
 * was started and resets the database. Most tests take the server down, so no update dialog
 * arrives from the network; the update tests start the server or call getApkInfoSuccess directly.
 * Helpers find started intents by action, return the latest dialog only while it shows, and set
 * notification state on the shadow NotificationManager.
 */
package com.belnelia.idolclock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.activity.MainActivity;
import com.belnelia.idolclock.activity.SettingActivity;
import com.belnelia.idolclock.data.ApkInfo;
import com.belnelia.idolclock.service.DaemonService;
import com.belnelia.idolclock.util.AppConfig;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.RemindDialog;
import com.belnelia.idolclock.view.RequestPermissionDialog;
import com.belnelia.idolclock.view.UpdateDialog;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;

import apiserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: wallpaper, settings, update, first run and prompts, exit and the foreground service, through
 * MainActivity as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The permissions the first-run prompt requests, in the order asserted against the request.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesHelper prefs = new SharedPreferencesHelper(app, "AiDou");
    private ApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        TestSupport.freshDatabase();
    }

    /**
     * setup() runs create, start and resume, so checks see the screen as it stands after launch.
     */
    private static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The next activity started with this action (others, e.g. the settings prompts, are skipped). */
    private static ShadowActivity.IntentForResult started(Activity a, String action) throws Exception {
        // A one-cell array lets the lambda record what it found.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        TestSupport.waitFor(() -> {
            ShadowActivity.IntentForResult i;
            // Each poll drains started intents until the action matches; the intents that don't
            // match are consumed and lost.
            while (found[0] == null && (i = shadowOf(a).getNextStartedActivityForResult()) != null) {
                if (action.equals(i.intent.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 50);
        assertNotNull("started " + action, found[0]);
        return found[0];
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; null is returned then, so
        // assertNull(shown()) means nothing is on screen.
        return d != null && d.isShowing() ? d : null;
    }

    private void notifications(boolean enabled, boolean policy) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // enabled sets the app's notification switch and policy sets Do Not Disturb access; the
        // prompt chain and the remind dialog both read these.
        shadowOf(nm).setNotificationsEnabled(enabled);
        shadowOf(nm).setNotificationPolicyAccessGranted(policy);
    }

    /** Glide has put a loaded picture in place of the bundled background. */
    private static boolean picked(ImageView wallpaper) {
        // A bitmap made from the bundled background resource doesn't count, only one loaded from
        // elsewhere does.
        return wallpaper.getDrawable() instanceof BitmapDrawable
                && shadowOf(wallpaper.getDrawable()).getCreatedFromResId() != R.mipmap.main_backgroud;
    }

    @Test
    public void skinButtonSavesPickedImageAsWallpaper() throws Exception {
        TestSupport.serverDown();
        shadowOf(app).grantPermissions(PERMS);
        MainActivity a = main().get();
        ImageView wallpaper = a.findViewById(R.id.imv_wallpaper);
        View dot = a.findViewById(R.id.tv_red_dot);
        // The red dot stays visible until a wallpaper has been picked.
        assertEquals(View.VISIBLE, dot.getVisibility());

        TestSupport.click(a.findViewById(R.id.imv_skin));
        ShadowActivity.IntentForResult pick = started(a, Intent.ACTION_OPEN_DOCUMENT);
        assertEquals("image/*", pick.intent.getType());
        // A cancelled pick leaves urlpath empty and the default FIT_XY background in place.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", prefs.getSharedPreference("urlpath", ""));
        assertEquals(ImageView.ScaleType.FIT_XY, wallpaper.getScaleType());
        assertFalse(picked(wallpaper));

        File png = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40x30 PNG, so the copy step has bytes to write.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestSupport.click(a.findViewById(R.id.imv_skin));
        pick = started(a, Intent.ACTION_OPEN_DOCUMENT);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        String path = (String) prefs.getSharedPreference("urlpath", "");
        // The picked image is copied under external files, and the copy's path is stored under
        // urlpath.
        assertTrue(path, path.startsWith(a.getExternalFilesDir(null).getPath()) && new File(path).length() > 0);
        assertEquals(ImageView.ScaleType.CENTER_CROP, wallpaper.getScaleType());
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(TestSupport.waitFor(() -> picked(wallpaper), 50));

        // A new activity reads urlpath again and keeps CENTER_CROP, the hidden dot and the picked
        // image.
        MainActivity next = main().get();
        ImageView wallpaper2 = next.findViewById(R.id.imv_wallpaper);
        assertEquals(ImageView.ScaleType.CENTER_CROP, wallpaper2.getScaleType());
        assertEquals(View.GONE, next.findViewById(R.id.tv_red_dot).getVisibility());
        assertTrue(TestSupport.waitFor(() -> picked(wallpaper2), 50));
    }

    @Test
    public void settingsButtonOpensUseHelpList() throws Exception {
        TestSupport.serverDown();
        MainActivity a = main().get();
        TestSupport.click(a.findViewById(R.id.imv_setting));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("设置", ((TextView) s.findViewById(R.id.tv_toolbar_title)).getText().toString());
        String[] titles = s.getResources().getStringArray(R.array.use_help_titles);
        String[] contents = s.getResources().getStringArray(R.array.use_help_contents);
        RecyclerView list = s.findViewById(R.id.recyclerview_use_help);
        assertEquals(titles.length, list.getAdapter().getItemCount());
        // Row 1 is used, so the list needs at least two titles; its content starts collapsed.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(titles[1], TestSupport.text(row, R.id.item_use_help_title));
        TextView content = row.findViewById(R.id.item_use_help_content);
        assertEquals(View.GONE, content.getVisibility());
        row.findViewById(R.id.item_use_help_arrows).performClick();
        // Idling lets the adapter rebind after the click; the holder is looked up again because
        // the old view may have been replaced.
        shadowOf(Looper.getMainLooper()).idle();
        content = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_use_help_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(contents[1], content.getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_use_help_arrows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        content = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_use_help_content);
        assertEquals(View.GONE, content.getVisibility());
    }

    @Test
    public void newerVersionOffersUpdateAndOkDownloadsAndInstalls() throws Exception {
        server = TestSupport.startServer();
        shadowOf(app).grantPermissions(PERMS);
        MainActivity a = main().get();
        // With the stub server up, the offered version is newer than the installed one, so the
        // update dialog appears on launch.
        assertTrue(TestSupport.waitFor(() -> shown() instanceof UpdateDialog, 50));
        Dialog update = shown();
        update.findViewById(R.id.tv_dialog_update_ok).performClick();
        assertFalse(update.isShowing());

        // OK downloads the APK and then asks for install-from-unknown-sources with
        // INSTALL_PERMISSION_CODE; by then the file matches the stub byte for byte.
        ShadowActivity.IntentForResult unknownSources = started(a, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        assertEquals(Utils.INSTALL_PERMISSION_CODE, unknownSources.requestCode);
        File apk = new File(AppConfig.downloadUpdateApkFilePath);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/www/apk/idolclock.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // Returning RESULT_OK for that request starts the install view intent through the app's
        // FileProvider authority.
        shadowOf(a).receiveResult(unknownSources.intent, Activity.RESULT_OK, null);
        Intent install = started(a, Intent.ACTION_VIEW).intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.belnelia.idolclock.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
    }

    private static ApkInfo.DataBean apk(String version, String enble) {
        // apkUrl carries the version in its v query value and apkEnble the flag: declining "1"
        // finishes the activity, declining "0" does not.
        return new Gson().fromJson("{\"apkUrl\":\"http://app-site.example/apk/idolclock.apk?v=" + version
                + "\",\"apkEnble\":\"" + enble + "\"}", ApkInfo.DataBean.class);
    }

    @Test
    public void updateOfferedOnlyForNewerVersionAndForcedDeclineCloses() throws Exception {
        TestSupport.serverDown();
        MainActivity a = main().get();
        // 1.0.6 is not offered but 1.0.10 is, so versions compare by number and not as text (as
        // strings "1.0.10" < "1.0.6").
        a.getApkInfoSuccess(apk("1.0.6", "1"));
        assertNull(shown());
        a.getApkInfoSuccess(apk("1.0.10", "1"));
        Dialog update = shown();
        assertTrue(update instanceof UpdateDialog);
        update.findViewById(R.id.tv_dialog_update_no).performClick();
        assertFalse(update.isShowing());
        // Declining an update flagged "1" finishes the activity.
        assertTrue(a.isFinishing());

        // once 1.0.10 is installed, 1.0.7 is not offered
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.10";
        MainActivity b = main().get();
        // 1.0.7 is not offered over 1.0.10, which confirms the numeric comparison from the other
        // side.
        b.getApkInfoSuccess(apk("1.0.7", "0"));
        assertNull(shown());
        b.getApkInfoSuccess(apk("1.0.11", "0"));
        update = shown();
        assertTrue(update instanceof UpdateDialog);
        update.findViewById(R.id.tv_dialog_update_no).performClick();
        assertFalse(update.isShowing());
        // Declining an update flagged "0" keeps the activity open.
        assertFalse(b.isFinishing());
    }

    /** OK on the shown prompt (its tips naming the step) opens that step's settings screen. */
    private static void okOpens(MainActivity a, String tips, String action) throws Exception {
        // Each OK dismisses the prompt and starts the settings action of its step.
        Dialog d = shown();
        assertTrue(d instanceof RequestPermissionDialog);
        String text = ((TextView) d.findViewById(R.id.tv_request_permission_content_tips)).getText().toString();
        assertTrue(text, text.contains(tips));
        d.findViewById(R.id.tv_dialog_request_permission_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(action, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void firstRunGuidanceThenPermissionsThenSystemPrompts() throws Exception {
        TestSupport.serverDown();
        ActivityController<MainActivity> c = main();
        MainActivity a = c.get();
        notifications(false, false);
        ImageView guidance = a.findViewById(R.id.imv_guidance);
        assertEquals(View.VISIBLE, guidance.getVisibility());
        // The guidance overlay takes two taps: the first keeps it, and the second hides it, stores
        // the flag as false and opens the permission prompt.
        guidance.performClick();
        assertEquals(View.VISIBLE, guidance.getVisibility());
        assertNull(shown());
        guidance.performClick();
        assertEquals(View.GONE, guidance.getVisibility());
        assertEquals(false, prefs.getSharedPreference(MainActivity.GUIDANCE_IS_SHOW, true));

        Dialog d = shown();
        assertTrue(d instanceof RequestPermissionDialog);
        d.findViewById(R.id.tv_dialog_request_permission_ok).performClick();
        assertFalse(d.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(PERMS, request.requestedPermissions);
        shadowOf(app).grantPermissions(PERMS);
        int granted = PackageManager.PERMISSION_GRANTED;
        // The result is delivered by hand, because the activity only learns of the grant through
        // this callback.
        a.onRequestPermissionsResult(request.requestCode, PERMS, new int[]{granted, granted, granted});
        // First grant: notifications are off, so their settings open straight away.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Back from each settings screen the chain restarts; allowed steps are passed, the next asks.
        c.pause().resume();
        okOpens(a, "通知栏", Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Each step is marked allowed on its shadow before the next resume, so the chain moves on
        // by one step.
        notifications(true, false);
        c.pause().resume();
        okOpens(a, "上层", Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        ShadowSettings.setCanDrawOverlays(true);
        c.pause().resume();
        okOpens(a, "省电", Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        c.pause().resume();
        okOpens(a, "请勿打扰", Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        notifications(true, true);
        c.pause().resume();
        okOpens(a, "自启动", Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Auto-start has no system check to read; its flag is stored as false once the prompt is
        // answered, so the last resume shows nothing.
        assertEquals(false, prefs.getSharedPreference(MainActivity.AUTO_START_IS_SHOW, true));
        c.pause().resume();
        assertNull(shown());
    }

    @Test
    public void promptChainSkipsAllowedStepsAndAsksAutoStartOnce() throws Exception {
        TestSupport.serverDown();
        prefs.put(MainActivity.GUIDANCE_IS_SHOW, false);
        shadowOf(app).grantPermissions(PERMS);
        notifications(true, true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Silent ringer before launch; creating MainActivity sets it back to normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Permissions held at the start: the chain passes every allowed step and reaches the auto-start prompt.
        MainActivity a = main().get();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // With every other step already allowed, the first prompt is auto-start.
        okOpens(a, "申请应用自启动，以正常的响铃闹钟", Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A second launch finds the auto-start flag stored and neither prompts nor starts any
        // settings screen.
        MainActivity b = main().get();
        assertNull(shown());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void remindDialogNoHidesItUntilNextDay() throws Exception {
        TestSupport.serverDown();
        MainActivity a = main().get();
        notifications(false, false);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Adding an alarm that returns RESULT_OK brings up the remind dialog, whose texts follow
        // notification and ringer state.
        addAlarmReturns(a);
        Dialog remind = shown();
        assertTrue(remind instanceof RemindDialog);
        assertEquals("去开启", ((TextView) remind.findViewById(R.id.tv_open_system_notification)).getText().toString());
        assertTrue(((TextView) remind.findViewById(R.id.tv_slient_mode_tips)).getText().toString().contains("静音模式，将无法响铃"));
        remind.findViewById(R.id.tv_dialog_remind_no).performClick();
        assertFalse(remind.isShowing());
        // No stores IS_SHOW as false and HIDE_TIME as today's Utils.getTimesmorning(), so more
        // adds on the same day stay quiet.
        assertEquals(false, prefs.getSharedPreference(RemindDialog.IS_SHOW, true));
        assertEquals(Utils.getTimesmorning(), prefs.getSharedPreference(RemindDialog.HIDE_TIME, 0));

        addAlarmReturns(a);
        assertFalse(remind.isShowing());
        // As on the next day: hidden before today's midnight.
        prefs.put(RemindDialog.HIDE_TIME, Utils.getTimesmorning() - 1);
        notifications(true, false);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        addAlarmReturns(a);
        // With HIDE_TIME one below today's value the dialog shows again, now reporting
        // notifications on and a normal ringer.
        assertTrue(remind.isShowing());
        assertEquals("已开启", ((TextView) remind.findViewById(R.id.tv_open_system_notification)).getText().toString());
        assertTrue(((TextView) remind.findViewById(R.id.tv_slient_mode_tips)).getText().toString().contains("非静音模式"));
    }

    private static void addAlarmReturns(MainActivity a) throws Exception {
        TestSupport.click(a.findViewById(R.id.tv_add_clock));
        // Answers the add screen's intent with RESULT_OK, as when an alarm has been added.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        TestSupport.serverDown();
        MainActivity a = main().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and shows the toast without finishing.
        assertTrue(a.dispatchKeyEvent(back));
        assertEquals("请在按一次返回退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The second press finishes and then calls System.exit(0), which would end the test JVM: refuse the exit.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only the exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later tests run without it.
            System.setSecurityManager(null);
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void daemonServiceRunsInForeground() {
        TestSupport.serverDown();
        main();
        // Creating MainActivity starts DaemonService; the test then builds the service from that
        // intent and runs startCommand itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), intent.getComponent().getClassName());
        DaemonService service = Robolectric.buildService(DaemonService.class, intent).create().startCommand(0, 1).get();
        // The foreground notification uses MainActivity.notificationId, and its content intent
        // opens MainActivity.
        assertEquals(MainActivity.notificationId, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
