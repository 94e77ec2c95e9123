/*
 * Robolectric tests drive the star picker, ring picker, ring preview and ring upload screens
 * against a local ApiServer, and also check the star adapter, ring adapter and ring presenter on
 * their own. Each test starts with freshDatabase and a newly started server, and stops the server
 * afterwards. proxyTo switches between the server's port and port 1, which the comments treat as
 * the server being down, so one screen can be seen failing and then recovering. Each screen is
 * built from the intent the previous screen started, and results are returned with receiveResult.
 * Network answers arrive on other threads, so assertions poll with until.
 */
package com.belnelia.idolclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelia.idolclock.activity.AddAlarmClockActivity;
import com.belnelia.idolclock.activity.SelectRingActivity;
import com.belnelia.idolclock.activity.SelectStarActivity;
import com.belnelia.idolclock.activity.UploadRingActivity;
import com.belnelia.idolclock.activity.WebViewActivity;
import com.belnelia.idolclock.adapter.RingAdapter;
import com.belnelia.idolclock.adapter.StarAdapter;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.CarouselBanner;
import com.belnelia.idolclock.data.RingList;
import com.belnelia.idolclock.data.StarList;
import com.belnelia.idolclock.data.UsedStarRing;
import com.belnelia.idolclock.database.UsedStarRingOperate;
import com.belnelia.idolclock.interfaces.RingListContract;
import com.belnelia.idolclock.presenter.RingListPresenter;
import com.belnelia.idolclock.util.DownloadRingUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import static com.belnelia.idolclock.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a star; choosing, previewing and keeping a ring; uploading a ring; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StarRingTest {

    /**
     * Started in setUp and stopped in tearDown for every test; its port is what proxyTo returns to
     * after port 1 has simulated an outage.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // Row counts below depend on how many recent stars are stored (none, or the two added with
        // used()), so every test begins from freshDatabase.
        freshDatabase();
        server = startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the server is stopped either way.
        server.stop();
    }

    @Test
    public void starPageCarouselPagingRecentRefreshFailure() throws Exception {
        // server down, nothing stored: the failure layout shows; tapping it retries
        proxyTo(1);
        // Built with no intent, so no alarm star is marked; the database is fresh and the server
        // is unreachable, so the page has nothing to show.
        SelectStarActivity failed = buildActivity(SelectStarActivity.class).setup().get();
        View failure = failed.findViewById(R.id.load_failure_layout);
        // The failure shows only after the request fails on another thread, hence the polling.
        assertTrue(until(() -> failure.getVisibility() == View.VISIBLE));
        proxyTo(server.getPort());
        click(failure);
        // 13 rows with no recent stars: carousel 1 + 全部明星 label 1 + page-one stars 10 + footer 1.
        assertTrue(until(() -> failure.getVisibility() == View.GONE && list(failed).getAdapter().getItemCount() == 13));

        // two stars used before: 周暖阳 (id 3) stored under an old name, then 陈星河 (id 2)
        used(3, "旧名字", 1000);
        // 陈星河 gets the later usedTime (2000 against 1000), and the rows below expect it listed
        // first under 最近使用.
        used(2, "陈星河", 2000);
        AddAlarmClockActivity add = buildActivity(AddAlarmClockActivity.class).setup().get();
        // This is the live alarm object read by reflection, so setting star 2 here changes what
        // the ring image's tap sends to the star page.
        alarm(add).setStarID(2);
        click(add.findViewById(R.id.imv_setting_ring_bg));
        // The star page is built from the exact intent the add screen started, so it receives that
        // alarm.
        SelectStarActivity a = buildActivity(SelectStarActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        RecyclerView rv = list(a);
        // carousel + 最近使用 + 2 + 全部明星 + page 1 (10) + footer
        assertTrue(until(() -> rv.getAdapter().getItemCount() == 16));
        // The recent row still shows 旧名字, the stored name, because no refresh has run yet.
        assertEquals(asList("C", "最近使用", "陈星河", "旧名字", "全部明星", "林小雨"), rows(rv, 6));

        // the carousel holds the 3 banners still valid; a tap opens the banner's page
        ViewPager pager = (ViewPager) ((ViewGroup) row(rv, 0).findViewById(R.id.banner)).getChildAt(0);
        // The banner view's first child is taken as its ViewPager, and the count covers the valid
        // banners only.
        assertEquals(3, pager.getAdapter().getCount());
        // A tap on the first page's image should start WebViewActivity with the banner's url.
        click(pager.getChildAt(0).findViewById(R.id.img));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api-server.example/page/news.html", web.getStringExtra("url"));

        // load more: the footer shows loading, pages 2 and 3 append, the empty page 4 shows the end
        failedLoadMore(rv);
        // After the failed attempt, page 2 brings the count from 16 to 26.
        assertTrue(scrollToEnd(rv));
        assertTrue(until(() -> rv.getAdapter().getItemCount() == 26));
        assertTrue(scrollToEnd(rv));
        // Page 3 adds only 5 stars (26 to 31), so the last star sits at 29 and the footer at 30.
        assertTrue(until(() -> rv.getAdapter().getItemCount() == 31));
        assertEquals("谢听雨", label(row(rv, 29)));
        assertTrue(scrollToEnd(rv));
        // Page 4 is empty, so the count stays at 31 and the footer switches to its end layout.
        assertTrue(until(() -> row(rv, 30).findViewById(R.id.foot_view_layout).getVisibility() == View.VISIBLE));
        assertEquals(31, rv.getAdapter().getItemCount());

        // pull to refresh: page 1 replaces the list; the recent star takes the network's name, stored too
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                a.findViewById(R.id.swipe_refresh_star_layout), "mListener")).onRefresh();
        // Refresh is started by reading the layout's mListener field and calling it directly, with
        // no swipe gesture; a count of 16 again means pages 2 and 3 were dropped.
        assertTrue(until(() -> rv.getAdapter().getItemCount() == 16));
        assertEquals(asList("C", "最近使用", "陈星河", "周暖阳", "全部明星", "林小雨"), rows(rv, 6));
        // The refreshed name is written back to the stored record for star 3, not only to the row.
        assertEquals("周暖阳", UsedStarRingOperate.getInstance().getUsedStarRingByStarID(3).get(0).getName());

        // a carousel answer arriving after the stars, on OkHttp's thread (here no banner still valid), re-lays the rows
        rv.scrollToPosition(0);
        // Scroll back to the top and let the list settle, so position 0 can be checked after the
        // re-layout.
        idle(50);
        // Calls the success callback from a plain thread to mimic OkHttp's thread. The list is
        // empty, so the carousel row goes and every row moves up by one. join makes sure the call
        // has returned before polling starts.
        Thread late = new Thread(() -> a.getCarouselBannerSuccess(new ArrayList<>()));
        late.start();
        late.join();
        assertTrue(until(() -> rv.findViewHolderForAdapterPosition(0) != null
                && "最近使用".equals(label(rv.findViewHolderForAdapterPosition(0).itemView))));

        // the alarm's star 陈星河 is marked, recent and listed; tapping 林小雨 moves the mark there
        assertEquals(asList(true, false, true), asList(marked(rv, 1), marked(rv, 4), marked(rv, 5)));
        // Tapping a star's container moves the single mark; it does not add a second one.
        click(row(rv, 4).findViewById(R.id.item_star_constraintlayout));
        assertEquals(asList(false, true, false), asList(marked(rv, 1), marked(rv, 4), marked(rv, 5)));
    }

    @Test
    public void pickStarAndRingPreviewKeepDownloadedRing() throws Exception {
        AddAlarmClockActivity add = buildActivity(AddAlarmClockActivity.class).setup().get();
        // Star 1 and ring 1 are set on the live alarm, so both pages open with that star and that
        // ring already chosen.
        alarm(add).setStarID(1);
        alarm(add).setRingID(1);
        click(add.findViewById(R.id.imv_setting_ring_bg));
        Intent toStar = shadowOf(add).getNextStartedActivity();
        SelectStarActivity star = buildActivity(SelectStarActivity.class, toStar).setup().get();
        RecyclerView srv = list(star);
        // The database is fresh, so there is no recent section: 1 + 1 + 10 + 1 = 13.
        assertTrue(until(() -> srv.getAdapter().getItemCount() == 13));
        // Position 2 is the first star, after the carousel at 0 and the label at 1.
        click(row(srv, 2).findViewById(R.id.item_star_constraintlayout));   // 林小雨
        Intent toRing = shadowOf(star).getNextStartedActivity();
        assertEquals("林小雨", toRing.getStringExtra("starName"));

        // that star's rings only, paged: 10, then the last one
        SelectRingActivity ring = buildActivity(SelectRingActivity.class, toRing).setup().get();
        RecyclerView rrv = ring.findViewById(R.id.recyclerview_ring_list);
        // The ring list has no header rows: 10 rings of page one + footer = 11.
        assertTrue(until(() -> rrv.getAdapter().getItemCount() == 11));
        assertEquals("早安", text(row(rrv, 0), R.id.tv_item_ring_name));
        assertEquals(View.VISIBLE, row(rrv, 0).findViewById(R.id.tv_item_ring_flag).getVisibility());
        assertEquals("来源：阿橙", text(row(rrv, 1), R.id.tv_item_ring_source));
        // After a failed load-more, page 2 adds a single ring (11 to 12 items); it lands at index
        // 10, just before the footer.
        failedLoadMore(rrv);
        assertTrue(scrollToEnd(rrv));
        assertTrue(until(() -> rrv.getAdapter().getItemCount() == 12));
        assertEquals("最后五分钟", text(row(rrv, 10), R.id.tv_item_ring_name));

        // preview: download with progress, then play; a second tap stops
        File file = ringFile("http://api-server.example/files/rings/ring_1.wav");
        // ShadowMediaPlayer can prepare only data sources it has media info for. This registers
        // the path where ring 1's download is stored, with a 60000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer that gets created, so the test can reach the one the adapter
        // makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        View play = row(rrv, 0).findViewById(R.id.imv_item_ring_action);
        View bar = row(rrv, 0).findViewById(R.id.cpb_item_ring_progress);
        // The first tap selects the button and shows the progress bar while the file downloads.
        click(play);
        assertTrue(play.isSelected());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Playback must start on exactly one player once the download finishes.
        assertTrue(until(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED));
        // mProgress is private, so it is read by reflection; 100 shows the download completed
        // before playback, and the bar is hidden again.
        assertEquals(100, (int) ReflectionHelpers.getField(bar, "mProgress"));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // A second tap on the same button deselects it, and the player ends up in the END state.
        click(play);
        assertFalse(play.isSelected());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // pick 起床啦 in place of the alarm's 早安: the ring page, then the star page, hand the choice back
        assertTrue(row(rrv, 0).findViewById(R.id.item_ring_constraint_layout).isSelected());
        // Picking a ring ends the ring page at once and moves the selection off row 0.
        click(row(rrv, 1).findViewById(R.id.item_ring_constraint_layout));
        assertTrue(ring.isFinishing());
        assertFalse(row(rrv, 0).findViewById(R.id.item_ring_constraint_layout).isSelected());
        // The ring page's result is handed to the star page as the system would; the star page
        // then finishes with its own result.
        shadowOf(star).receiveResult(toRing, Activity.RESULT_OK, shadowOf(ring).getResultIntent());
        assertTrue(star.isFinishing());
        Intent result = shadowOf(star).getResultIntent();

        // the ring file can't be had: the choice is cleared
        proxyTo(1);
        // The same result is delivered twice. Parceling gives each delivery its own copy, so the
        // choice cleared in this failed delivery cannot carry into the next one.
        shadowOf(add).receiveResult(toStar, Activity.RESULT_OK, parceled(result));
        TextView ringName = add.findViewById(R.id.tv_setting_ring_name);
        // With no ring file, the ring name row hides, the star id falls back to -1 and the ring
        // url becomes empty.
        assertTrue(until(() -> ringName.getVisibility() == View.GONE));
        assertEquals(-1, alarm(add).getStarID());
        assertEquals("", alarm(add).getRingUrl());

        // with the server: 星名·ring, its source, the ring kept as a local file; the star recorded as used
        proxyTo(server.getPort());
        shadowOf(add).receiveResult(toStar, Activity.RESULT_OK, parceled(result));
        // The label joins the star name and the ring name with a middle dot.
        assertEquals("林小雨·起床啦", ringName.getText().toString());
        assertEquals("来源：阿橙", text(add.getWindow().getDecorView(), R.id.tv_setting_ring_source));
        String local = ringFile("http://api-server.example/files/rings/ring_2.wav").getAbsolutePath();
        // ringUrl turns into the local file path only once the download has finished, hence the
        // polling.
        assertTrue(until(() -> local.equals(alarm(add).getRingUrl())));
        assertEquals(1, alarm(add).getStarID());
        // The newest used record names star 1.
        assertEquals(1, UsedStarRingOperate.getInstance().getLastUsedStarRing().get(0).getStarId());
    }

    @Test
    public void uploadRingThenListsUnderStar() throws Exception {
        // Built with no intent; only the toolbar's right-hand link is needed here.
        SelectStarActivity star = buildActivity(SelectStarActivity.class).setup().get();
        click(star.findViewById(R.id.tv_toolbar_right));
        Intent toUpload = shadowOf(star).getNextStartedActivity();
        assertEquals(UploadRingActivity.class.getName(), toUpload.getComponent().getClassName());
        UploadRingActivity up = buildActivity(UploadRingActivity.class, toUpload).setup().get();

        // no file, then no star name: it only asks
        click(up.findViewById(R.id.btn_upload_send));
        // Sending with no file chosen shows a toast and nothing else.
        assertEquals("请选择铃声文件", ShadowToast.getTextOfLatestToast());
        click(up.findViewById(R.id.btn_upload_choose_file));
        Intent choose = shadowOf(up).getNextStartedActivity();
        // Choosing a file starts a system content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        // An eight-byte file beginning with RIFF, placed in the app's files directory; later
        // checks only look at its name.
        File wav = new File(up.getFilesDir(), "晨曦.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(new byte[]{'R', 'I', 'F', 'F', 1, 2, 3, 4});
        }
        // the picker hands back a content Uri (FileProvider caches its roots from an earlier test's data folder)
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The authority string is what FileProvider uses to find the configured roots for this
        // file.
        Uri picked = FileProvider.getUriForFile(up, "com.belnelia.idolclock.fileprovider", wav);
        shadowOf(up).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(picked));
        // The chosen file's display name comes from the content Uri and is shown on the page.
        assertEquals("晨曦.wav", text(up.getWindow().getDecorView(), R.id.tv_upload_file_name));
        click(up.findViewById(R.id.btn_upload_send));
        // Once a file is chosen, the star name is the next thing checked, and the page stays open.
        assertEquals("请填写明星名字", ShadowToast.getTextOfLatestToast());
        assertFalse(up.isFinishing());

        ((EditText) up.findViewById(R.id.et_upload_star_name)).setText("陈星河");
        ((EditText) up.findViewById(R.id.et_upload_nickname)).setText("小雨点");
        click(up.findViewById(R.id.btn_upload_send));
        // The upload runs off the main thread, so the wait is for the page to finish; the success
        // toast comes after.
        assertTrue(until(up::isFinishing));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // the ring lists first under 陈星河, the nickname as its source
        SelectRingActivity ring = buildActivity(SelectRingActivity.class, new Intent().putExtra("starName", "陈星河")).setup().get();
        RecyclerView rrv = ring.findViewById(R.id.recyclerview_ring_list);
        // 4 rings plus a footer that is counted but hidden; the newly uploaded ring comes first.
        assertTrue(until(() -> rrv.getAdapter().getItemCount() == 5));
        assertEquals("晨曦", text(row(rrv, 0), R.id.tv_item_ring_name));
        assertEquals("来源：小雨点", text(row(rrv, 0), R.id.tv_item_ring_source));
    }

    @Test
    public void starAdapterRowsWithAndWithoutBannerAndRecent() {
        // One banner built by Gson from JSON, so no setters are needed.
        List<CarouselBanner.DataBean> banner = new Gson().fromJson("[{\"title\":\"b\"}]",
                new TypeToken<List<CarouselBanner.DataBean>>() {}.getType());
        // With no stars the adapter has no rows at all, not even a footer; a banner on its own
        // gives just the carousel.
        assertEquals(asList(), layout(0, 0, null));
        assertEquals(asList("C"), layout(0, 0, banner));
        // Stars bring the 全部明星 label before them and the footer after them.
        assertEquals(asList("全部明星", "s0", "s1", "s2", "F"), layout(3, 0, null));
        assertEquals(asList("C", "全部明星", "s0", "s1", "s2", "F"), layout(3, 0, banner));
        // With recent = 2, the first two stars go under 最近使用 and the others under 全部明星.
        assertEquals(asList("最近使用", "s0", "s1", "全部明星", "s2", "s3", "s4", "F"), layout(5, 2, null));
        assertEquals(asList("C", "最近使用", "s0", "s1", "全部明星", "s2", "s3", "s4", "F"), layout(5, 2, banner));
    }

    @Test
    public void ringAdapterFooterStates() {
        List<RingList.DataBeanX.RingBean> rings = new Gson().fromJson("[{\"id\":1},{\"id\":2}]",
                new TypeToken<List<RingList.DataBeanX.RingBean>>() {}.getType());
        // The adapter starts with an empty list.
        RingAdapter adapter = new RingAdapter(app(), null, 0, new ArrayList<RingList.DataBeanX.RingBean>());
        assertEquals(0, adapter.getItemCount());   // nothing, not even the footer
        adapter.setList(rings);
        // With two rings the footer sits at position 2 and stays GONE.
        assertEquals(View.GONE, bound(adapter, 2).getVisibility());   // the footer hides up to 6 rings
        // Each setList appends, so 2 + 3 × 2 = 8 rings and the footer moves to index 8.
        for (int i = 0; i < 3; i++) adapter.setList(rings);
        String[] seen = {"loading", "none", "end"};   // states 1 loading, 2 complete, 3 all loaded
        for (int state = 1; state <= 3; state++) {
            adapter.setLoadState(state);
            View foot = bound(adapter, 8);
            assertEquals(View.VISIBLE, foot.getVisibility());
            // The footer's state is read off which views show: the animation means loading, the
            // end layout means end, neither means none.
            assertEquals(seen[state - 1], foot.findViewById(R.id.imv_foot_view_animation).getVisibility() == View.VISIBLE
                    ? "loading" : foot.findViewById(R.id.foot_view_layout).getVisibility() == View.VISIBLE ? "end" : "none");
        }
    }

    @Test
    public void ringListPresenterReportsFailureWhenServerIsDown() throws Exception {
        // Only the view's reports are checked; port 1 makes the request fail.
        Lists v = new Lists();
        proxyTo(1);
        new RingListPresenter(app(), v).getRingList(1, "林小雨");
        // next() waits up to 10 s; if nothing arrives it returns null and the assertion fails.
        assertEquals("failure", v.next());
    }

    // ---- helpers ----

    /** Collects what the ring presenter reports (on OkHttp's thread). */
    private static class Lists implements RingListContract.View {
        /**
         * A blocking queue, because the presenter reports from OkHttp's thread while the test
         * thread waits.
         */
        final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            return got.poll(10, TimeUnit.SECONDS);
        }

        public void getRingListSuccess(List<RingList.DataBeanX.RingBean> list) {
            got.add("success");
        }

        public void getRingListFailure(String msg) { got.add("failure"); }

        /**
         * Progress calls are ignored; only success and failure go into the queue.
         */
        public void showProgress() { }

        public void hideProgress() { }
    }

    /** The rows of a StarAdapter as bound: C carousel, label text, star name, F footer. */
    private static List<String> layout(int stars, int recent, List<CarouselBanner.DataBean> banner) {
        List<StarList.DataBeanX.StarBean> list = new ArrayList<>();
        for (int i = 0; i < stars; i++) {
            list.add(new StarList.DataBeanX.StarBean());
            list.get(i).setName("s" + i);
        }
        // The first `recent` entries of the list become the recent section.
        StarAdapter adapter = new StarAdapter(app(), -1, recent, list);
        // A null banner list means no carousel row, as the results above show.
        adapter.setCarouselData(banner);
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) rows.add(label(bound(adapter, p)));
        return rows;
    }

    /** The view the adapter makes and binds for a position. */
    private static View bound(RecyclerView.Adapter adapter, int position) {
        // A throwaway RecyclerView with a layout manager serves as the parent; a holder of the
        // position's view type is created, then bound.
        RecyclerView parent = new RecyclerView(app());
        parent.setLayoutManager(new LinearLayoutManager(app()));
        RecyclerView.ViewHolder h = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(h, position);
        return h.itemView;
    }

    private static String label(View row) {
        // A row is identified by the ids it holds: banner means C, footer layout means F,
        // otherwise the label text or the star name.
        return row.findViewById(R.id.banner) != null ? "C" : row.findViewById(R.id.foot_view_layout) != null ? "F"
                : text(row, row.findViewById(R.id.tv_star_label) != null ? R.id.tv_star_label : R.id.tv_item_star_name);
    }

    private static boolean marked(RecyclerView rv, int position) {
        // The mark is the selected state of the side background image.
        return row(rv, position).findViewById(R.id.imv_item_side_bg).isSelected();
    }

    /** A load-more while the server is down ends with the footer no longer loading; then back to the top. */
    private void failedLoadMore(RecyclerView rv) throws Exception {
        proxyTo(1);
        assertTrue(scrollToEnd(rv));
        // The footer index is taken before the failed attempt; a failed load adds no rows.
        int footer = rv.getAdapter().getItemCount() - 1;
        // The wait ends once the loading animation is gone, meaning the failure has been handled.
        assertTrue(until(() -> row(rv, footer).findViewById(R.id.imv_foot_view_animation).getVisibility() == View.GONE));
        proxyTo(server.getPort());
        // Going back to the top means the next scrollToEnd really scrolls to the end again.
        rv.scrollToPosition(0);
        idle(50);
    }

    /** The first n rows the star list shows. */
    private static List<String> rows(RecyclerView rv, int n) {
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < n; p++) rows.add(label(row(rv, p)));
        return rows;
    }

    private static View row(RecyclerView rv, int position) {
        // RecyclerView keeps holders only for laid-out positions; without this scroll,
        // findViewHolderForAdapterPosition could return null.
        rv.scrollToPosition(position);
        idle(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the list to its end; true once the footer shows loading (the next page follows 1 s later). */
    private static boolean scrollToEnd(RecyclerView rv) throws Exception {
        // The last index is the footer, whose loading animation shows that a load-more has begun.
        int last = rv.getAdapter().getItemCount() - 1;
        rv.smoothScrollToPosition(last);
        return until(() -> rv.findViewHolderForAdapterPosition(last) != null && rv.findViewHolderForAdapterPosition(last)
                .itemView.findViewById(R.id.imv_foot_view_animation).getVisibility() == View.VISIBLE);
    }

    /** A result as the system hands it over, through a Parcel: each delivery gets its own alarm object. */
    private static Intent parceled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The Parcel is rewound so the copy is read from the start of what was written.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The Parcel goes back to its pool once the copy has been made.
        p.recycle();
        return copy;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerview_star_list);
    }

    private static AlarmClock alarm(AddAlarmClockActivity add) {
        // The private field is read by reflection; tests change this object to shape what the add
        // screen sends.
        return ReflectionHelpers.getField(add, "alarmClock");
    }

    private static File ringFile(String url) {
        // Calls the private getRingFile, so the test uses the same path the download code uses.
        return ReflectionHelpers.callStaticMethod(DownloadRingUtils.class, "getRingFile",
                ClassParameter.from(Context.class, app()), ClassParameter.from(String.class, url));
    }

    private static void used(int starId, String name, long usedTime) {
        UsedStarRing u = new UsedStarRing();
        u.setStarId(starId);
        u.setName(name);
        u.setUsedTime(usedTime);
        // Stored as a used-star record, which the star page lists under 最近使用.
        UsedStarRingOperate.getInstance().saveUsedStarRing(u);
    }

    private static boolean until(Callable<Boolean> condition) throws Exception {
        // Every wait in this class goes through here with the same argument to waitFor.
        return waitFor(condition, 100);
    }
}
