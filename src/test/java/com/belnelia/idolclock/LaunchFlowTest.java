/*
 * Robolectric tests that drive launch from start to finish. SplashActivity fetches banners from
 * the stub ApiServer, caches each one as JSON in the "AiDou" preferences under its key, and then
 * routes to AdActivity, CSJAdActivity or MainActivity. AdActivity counts down or opens
 * WebViewActivity, and MainActivity's banners and privacy link open web pages. Time is set through
 * Robolectric's clock and moved with TestSupport's idle, so each route is checked at an exact
 * tick. Helpers read the cached JSON back into Banner.DataBean, write cached entries by hand and
 * fetch banners through BannerPresenter.
 */
package com.belnelia.idolclock;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.activity.AdActivity;
import com.belnelia.idolclock.activity.CSJAdActivity;
import com.belnelia.idolclock.activity.MainActivity;
import com.belnelia.idolclock.activity.SplashActivity;
import com.belnelia.idolclock.activity.WebViewActivity;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.Banner;
import com.belnelia.idolclock.interfaces.BannerContract;
import com.belnelia.idolclock.presenter.BannerPresenter;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.TimeUtils;
import com.belnelia.idolclock.view.RequestPermissionDialog;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;

import static com.belnelia.idolclock.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, the launch banner page, the splash ad and the web pages. The util package is instrumented so that
 * System.currentTimeMillis() in TimeUtils reads Robolectric's clock: "now" for banner validity is set with
 * SystemClock.setCurrentTimeMillis (the clock starts near 0, i.e. before every banner's window).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belnelia.idolclock.util")
public class LaunchFlowTest {

    /**
     * The banner keys in type order: index i holds the banner whose type is i + 1, which the first
     * test asserts.
     */
    private static final String[] KEYS = {AidouConfig.LAUNCH_BANNER_KEY, AidouConfig.HOME_BANNER_KEY, AidouConfig.ICON_BANNER_KEY};
    /**
     * The stub server's source images; cached copies and hand-built cover paths point at or are
     * compared with these files.
     */
    private static final File IMAGES = new File("stubs/server/data/www/files/images");
    private ApiServer server;

    /**
     * server stays null in tests that never start it, so the stop is guarded; the database is
     * reset after every test regardless.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        TestSupport.freshDatabase();
    }

    @Test
    public void launchCachesBannersByTypeThenAdPageCountsDownToMain() throws Exception {
        server = TestSupport.startServer();
        // Pins the clock inside every banner's window, so the fetched banners are cached as valid.
        SystemClock.setCurrentTimeMillis(TimeUtils.stringDateToLong("2024-06-01 12:00:00"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Clock held still while the banners and their images arrive.
        assertTrue(waitFor(() -> !cached(KEYS[0]).isEmpty() && !cached(KEYS[1]).isEmpty() && !cached(KEYS[2]).isEmpty()));
        // Cached images go to a banner folder under external files when that directory exists,
        // otherwise under internal files.
        File root = app().getExternalFilesDir(null) != null ? app().getExternalFilesDir(null) : app().getFilesDir();
        for (int i = 0; i < KEYS.length; i++) {
            Banner.DataBean bean = bean(KEYS[i]);
            // KEYS order maps the launch, home and icon banners to types 1, 2 and 3.
            assertEquals(i + 1, bean.getType());
            assertTrue(bean.isValid());
            File local = new File(bean.getCover_path());
            assertEquals(new File(root, "banner"), local.getParentFile());
            // An equal length to the stub source file is taken as proof that the download
            // finished.
            assertEquals(new File(IMAGES, local.getName()).length(), local.length());
        }
        // The splash waits 2000 ms: at 1999 nothing has started, and one more millisecond triggers
        // the route, so the delay is exactly 2 s.
        idle(1999);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1);
        // A valid cached launch banner sends the splash to AdActivity rather than to MainActivity
        // or CSJAdActivity.
        Intent intent = nextStarted(AdActivity.class);
        assertTrue(splash.isFinishing());

        // The launch banner page: the cached image shows, the skip label counts 3, 2, 1, then MainActivity.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        ImageView image = ad.findViewById(R.id.imv_ad);
        // The image loads from the cached file asynchronously, so the drawable is polled until it
        // is a bitmap.
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        TextView skip = ad.findViewById(R.id.tv_skip);
        // Each 1000 ms tick lowers the count by one, and no activity starts while a count is still
        // shown.
        for (String label : new String[]{"跳过 | 3 s", "跳过 | 2 s", "跳过 | 1 s"}) {
            idle(1000);
            assertEquals(label, skip.getText().toString());
            assertNull(shadowOf(ad).peekNextStartedActivity());
        }
        // One more second after the label reads 1 s ends the countdown.
        idle(1000);
        nextStarted(MainActivity.class);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void splashRoutesByCachedLaunchBannerThenGuidanceFlag() throws Exception {
        // With the server down nothing is fetched, so only preferences decide the route: no banner
        // and no guidance flag leads to MainActivity, while the guidance flag stored as false
        // leads to CSJAdActivity.
        TestSupport.serverDown();
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
        prefs().put(MainActivity.GUIDANCE_IS_SHOW, false);
        assertEquals(CSJAdActivity.class.getName(), route().getComponent().getClassName());

        // Clock before the banners' window: cached but invalid, so CSJAdActivity even on a first launch.
        prefs().remove(MainActivity.GUIDANCE_IS_SHOW);
        server = TestSupport.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the launch key is awaited, because that key alone decides the route.
        assertTrue(waitFor(() -> !cached(KEYS[0]).isEmpty()));
        assertFalse(bean(KEYS[0]).isValid());
        // 2000 ms covers the whole splash delay counted from setup.
        idle(2000);
        nextStarted(CSJAdActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bannerIsValidFromStartTimeToEndTimeInclusive() throws Exception {
        server = TestSupport.startServer();
        // The window of every banner in stubs/server/data/launch_banners.json.
        String from = "2020-01-01 00:00:00", to = "2099-12-31 23:59:59";
        long start = TimeUtils.stringDateToLong(from), end = TimeUtils.stringDateToLong(to);
        // One millisecond either side of each bound: start - 1 and end + 1 are invalid while start
        // and end are valid, so both ends of the window are inclusive.
        long[] nows = {start - 1, start, end, end + 1};
        boolean[] valid = {false, true, true, false};
        for (int i = 0; i < nows.length; i++) {
            // Each instant gets a fresh fetch, so the beans are built while that clock value
            // holds.
            SystemClock.setCurrentTimeMillis(nows[i]);
            List<Banner.DataBean> banners = fetchBanners();
            assertEquals(3, banners.size());
            for (Banner.DataBean bean : banners) {
                assertEquals(from, bean.getStarttime());
                assertEquals(to, bean.getEndtime());
                assertEquals("now=" + nows[i], valid[i], bean.isValid());
            }
        }
    }

    @Test
    public void adPageSkipAndImageTapToWebPageThenMain() throws Exception {
        // A hand-built cached launch banner; AdActivity reads it from preferences, so no server is
        // needed.
        prefs().put(KEYS[0], bannerJson(1, "春日活动", "http://api-server.example/page/event.html"));
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        ad.findViewById(R.id.tv_skip).performClick();
        nextStarted(MainActivity.class);
        assertTrue(ad.isFinishing());
        // Idling well past the countdown after a skip shows that the timer starts no second
        // MainActivity.
        idle(5000);
        assertNull(shadowOf(ad).peekNextStartedActivity());

        ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Tapping the image opens the banner's URL instead of waiting out the countdown.
        ad.findViewById(R.id.imv_ad).performClick();
        Intent web = nextStarted(WebViewActivity.class);
        // A launch-banner page carries type 3 and from_type 1; the home banner below sends
        // from_type 2 and the privacy link type 2.
        assertEquals(3, web.getIntExtra("type", 0));
        assertEquals(1, web.getIntExtra("from_type", 0));
        idle(5000);
        assertNull(shadowOf(ad).peekNextStartedActivity());

        WebViewActivity page = webPage(web, "http://api-server.example/page/event.html", "春日活动");
        // From a launch-banner page the toolbar back starts MainActivity, whereas a home-banner
        // page below only finishes.
        page.findViewById(R.id.imv_toolbar_goback).performClick();
        nextStarted(MainActivity.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void splashAdHasNoAdAndGoesToMain() throws Exception {
        CSJAdActivity csj = Robolectric.buildActivity(CSJAdActivity.class).setup().get();
        // idle(0) runs pending main-looper work without moving time; the splash ad shows nothing
        // and goes straight on to MainActivity.
        idle(0);
        nextStarted(MainActivity.class);
        assertTrue(csj.isFinishing());
    }

    @Test
    public void mainBannersAndPrivacyLinkOpenWebPages() throws Exception {
        // The server is down, so the screen shows only the hand-built cached banners written next.
        TestSupport.serverDown();
        prefs().put(KEYS[1], bannerJson(2, "新铃声上线", "http://api-server.example/page/news.html"));
        prefs().put(KEYS[2], bannerJson(3, "明星闹钟", "http://api-server.example/page/event.html"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        // Drops anything MainActivity started on setup, so the next started activity is the one
        // the tap caused.
        shadowOf(app()).clearNextStartedActivities();

        main.findViewById(R.id.imv_home_banner).performClick();
        Intent home = nextStarted(WebViewActivity.class);
        assertEquals(2, home.getIntExtra("from_type", 0));
        WebViewActivity page = webPage(home, "http://api-server.example/page/news.html", "新铃声上线");
        // Opened from a home banner, the page finishes on back without starting another activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(app()).peekNextStartedActivity());
        main.findViewById(R.id.imv_icon_banner).performClick();
        webPage(nextStarted(WebViewActivity.class), "http://api-server.example/page/event.html", "明星闹钟");

        // Two taps on the guidance overlay bring RequestPermissionDialog; its 《隐私协议》 link opens type 2.
        main.findViewById(R.id.imv_guidance).performClick();
        main.findViewById(R.id.imv_guidance).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RequestPermissionDialog);
        TextView tips = dialog.findViewById(R.id.tv_request_permission_content_tips);
        Spanned text = (Spanned) tips.getText();
        // Exactly one clickable span is expected, covering the link text; calling its onClick
        // stands in for a tap.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("查看《隐私协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(tips);
        Intent privacy = nextStarted(WebViewActivity.class);
        assertEquals(2, privacy.getIntExtra("type", 0));
        webPage(privacy, AidouConfig.getPrivacyPolicyUrl(), "隐私协议");
    }

    // ---- helpers ----

    private static SharedPreferencesHelper prefs() {
        // The same preferences file name the app's banner cache is read from, so tests can read
        // and write that cache.
        return new SharedPreferencesHelper(app(), "AiDou");
    }

    private static String cached(String key) {
        // Returns an empty string when the key is missing, so isEmpty means not yet cached.
        return prefs().getSharedPreference(key, "").toString();
    }

    private static Banner.DataBean bean(String key) {
        return new Gson().fromJson(cached(key), Banner.DataBean.class);
    }

    /**
     * Builds a cached banner entry by hand: cover_path points at a stub image and valid is true
     * whatever the clock reads.
     */
    private static String bannerJson(int type, String title, String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("title", title);
        map.put("url", url);
        map.put("cover_path", new File(IMAGES, "launch_1.png").getAbsolutePath());
        map.put("valid", true);
        return new Gson().toJson(map);
    }

    /** Launches SplashActivity and returns where it routes after its 2 s. */
    private static Intent route() throws Exception {
        // Polls until the splash has started an activity, then takes that intent off the queue so
        // the next route call sees a fresh one.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 100));
        assertTrue(splash.isFinishing());
        return shadowOf(app()).getNextStartedActivity();
    }

    private static WebViewActivity webPage(Intent intent, String url, String title) {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(title, text(page.getWindow().getDecorView(), R.id.tv_toolbar_title));
        return page;
    }

    private static List<Banner.DataBean> fetchBanners() throws Exception {
        // A thread-safe list, because the success callback may arrive on a thread other than the
        // waiting test's.
        final List<List<Banner.DataBean>> got = new CopyOnWriteArrayList<>();
        new BannerPresenter(app(), new BannerContract.View() {
            @Override
            public void getBannerSuccess(List<Banner.DataBean> list) {
                got.add(list);
            }

            @Override
            public void getBannerFailure(String errorMsg) {
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        }).getBanner();
        assertTrue(waitFor(() -> !got.isEmpty()));
        // Only the first list delivered is returned.
        return got.get(0);
    }
}
