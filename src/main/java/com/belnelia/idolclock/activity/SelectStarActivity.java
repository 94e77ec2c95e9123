/*
 * Shows a paged list of stars for an alarm that is being edited, lets the user pick one, then
 * opens a ring-selection screen and returns the completed alarm to the caller. initView reads the
 * alarm from the intent extras, wires pull-to-refresh, load-more and the retry tap, and asks the
 * star-list and carousel presenters for data. Their callbacks come back through the two contract
 * views and are moved onto the main thread before touching views. Recently used stars kept in
 * local storage are put into the same list by loadLastUsedStarRing and refreshed from network
 * pages with the same id. When the ring screen returns OK, onActivityResult fills in the alarm,
 * builds a UsedStarRing from the tapped star and finishes with RESULT_OK.
 */
package com.belnelia.idolclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.adapter.StarAdapter;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.CarouselBanner;
import com.belnelia.idolclock.data.StarList;
import com.belnelia.idolclock.data.UsedStarRing;
import com.belnelia.idolclock.database.UsedStarRingOperate;
import com.belnelia.idolclock.interfaces.CarouselBannerContract;
import com.belnelia.idolclock.interfaces.StarListContract;
import com.belnelia.idolclock.listener.EndlessRecyclerOnScrollListener;
import com.belnelia.idolclock.presenter.CarouselBannerPresenter;
import com.belnelia.idolclock.presenter.StarListPresenter;
import com.belnelia.idolclock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 选择明星界面
 */
public class SelectStarActivity extends BaseActivity implements StarListContract.View, CarouselBannerContract.View {
    private LinearLayout load_failure_layout;
    private TextView tv_load_failure;
    private SwipeRefreshLayout swipe_refresh_star_layout;
    private RecyclerView recyclerview_star_list;
    /**
     * Rows handed to the adapter when it is built: entries from loadLastUsedStarRing, followed by
     * pages appended from the server.
     */
    private List<StarList.DataBeanX.StarBean> mStarBeanList = new ArrayList<>();   //数据
    /**
     * Every page received since the last pull-to-refresh; loadLastUsedStarRing matches stored
     * entries against it by id.
     */
    private List<StarList.DataBeanX.StarBean> netWorkStarRingList = new ArrayList<>();   //网络数据用于更新上次使用的铃声
    private StarListContract.Presenter mPresenter;
    private CarouselBannerContract.Presenter mCarouselBannerPresenter;
    private StarAdapter mAdapter;
    /**
     * Page last requested, starting at 1. Load-more raises it, refresh and retry set it back to 1,
     * and a failed later page lowers it again.
     */
    private int pageNum = 1;
    private AlarmClock alarmClock;
    /**
     * Both ids are -1 until an alarm is passed in; starID also changes to the tapped star.
     */
    private int starID = -1;
    private int ringID = -1;
    private String starName;
    /**
     * Set only by pull-to-refresh, so that the next non-empty page-1 result replaces the list
     * instead of appending. The retry tap resets pageNum but leaves this false, so its result is
     * appended.
     */
    private boolean isRefresh = false;  //下拉刷新
    /**
     * One Timer serves every load-more for the life of the screen.
     */
    private Timer timer = new Timer();
    /**
     * Last tapped star, read again when the ring screen returns.
     */
    private StarList.DataBeanX.StarBean selectedStar;
    /**
     * Number of stored recently used entries. The adapter only receives the value this field holds
     * when it is built.
     */
    private int lastUsedNum = 0;

    @Override
    public void showProgress() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_star);
        // Storage permission is requested only when it is not already held.
        if (!checkHasSDCardPermission()) {
            checkSelfPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择明星页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择明星页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No load-more request is made once the screen is gone.
        timer.cancel();
    }

    @Override
    protected void rightBtnOnClick() {
        startActivity(new Intent(this, UploadRingActivity.class));
    }

    @Override
    protected void onToolBarClick() {
        if (recyclerview_star_list != null) {
            recyclerview_star_list.smoothScrollToPosition(0);
        }
    }

    @Override
    protected String getToolBarTitle() {
        return "选择明星";
    }


    @Override
    protected boolean isVisibilityRightBtn() {
        return true;
    }

    @Override
    protected String getRightBtnTitle() {
        return "上传";
    }

    @Override
    protected void initView() {
        final Bundle bundle = getIntent().getExtras();
        // The alarm arrives as a Parcelable under "alarm". Without it alarmClock stays null, and
        // tapping a star only records selectedStar.
        if (bundle != null && bundle.containsKey("alarm")) alarmClock = bundle.getParcelable("alarm");

        if (null != alarmClock) {
            // These ids must be read before the adapter is built, because starID is passed to its
            // constructor.
            starID = alarmClock.getStarID();
            ringID = alarmClock.getRingID();
        }
        load_failure_layout = findViewById(R.id.load_failure_layout);
        tv_load_failure = findViewById(R.id.tv_load_failure);

        swipe_refresh_star_layout = findViewById(R.id.swipe_refresh_star_layout);
        // Pull-to-refresh requests page 1 and the carousel again; it does nothing until the
        // presenter exists.
        swipe_refresh_star_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPresenter != null) {
                    isRefresh = true;
                    pageNum = 1;
                    mPresenter.getStarList(pageNum);
                    mCarouselBannerPresenter.getCarouselBanner();
                }
            }
        });

        recyclerview_star_list = findViewById(R.id.recyclerview_star_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerview_star_list.setLayoutManager(layoutManager);
        // The adapter receives the current starID and lastUsedNum values together with the same
        // mStarBeanList instance this screen appends to.
        mAdapter = new StarAdapter(this, starID, lastUsedNum, mStarBeanList);
        mAdapter.setOnItemClickListener(new StarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StarList.DataBeanX.StarBean starBean) {
                // Taps that come too quickly after the previous one are ignored, so the ring
                // screen is not opened twice.
                if (!Utils.isFastDoubleClick()) {
                    selectedStar = starBean;
                    if (alarmClock != null) {
                        starID = starBean.getId();
                        starName = starBean.getName();
                        alarmClock.setStarName(starBean.getName());
                        // When the star has no background of its own, its default background is
                        // used; source name at the next check falls back the same way.
                        if (!TextUtils.isEmpty(starBean.getBackground())) {
                            alarmClock.setStarBackground(starBean.getBackground());
                        } else {
                            alarmClock.setStarBackground(starBean.getDefault_background());
                        }
                        // Only an isset_sole of exactly 1 marks the alarm as sole; any other value
                        // clears it.
                        if (starBean.getIsset_sole() == 1) {
                            alarmClock.setSole(true);
                        } else {
                            alarmClock.setSole(false);
                        }
                        if (!TextUtils.isEmpty(starBean.getSource_name())) {
                            alarmClock.setRingSourceName(starBean.getSource_name());
                        } else {
                            alarmClock.setRingSourceName(starBean.getDefault_source_name());
                        }

                        MobclickAgent.onEvent(SelectStarActivity.this, "chooseStar_event", starBean.getName());

                        // The ring screen receives the star name, the alarm's current ring id and
                        // the star's own background, which may be empty even when the alarm got
                        // the default one.
                        Intent intent = new Intent();
                        intent.setClass(SelectStarActivity.this, SelectRingActivity.class);
                        intent.putExtra("starName", starBean.getName());
                        intent.putExtra("ringID", alarmClock.getRingID());
                        intent.putExtra("background", starBean.getBackground());

                        //跳转到选择铃声界面
                        startActivityForResult(intent, 0);
                    }

                }
            }
        });
        recyclerview_star_list.setAdapter(mAdapter);
        mPresenter = new StarListPresenter(this, this);
        // The first page is requested as soon as the views are wired.
        mPresenter.getStarList(pageNum);
        //轮播数据
        mCarouselBannerPresenter = new CarouselBannerPresenter(this, this);
        mCarouselBannerPresenter.getCarouselBanner();

        recyclerview_star_list.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The footer switches to loading at once, although the request itself is delayed.
                mAdapter.setLoadState(mAdapter.LOADING);
                // Each load-more schedules on the screen's Timer. After 1000 ms it posts the page
                // increment and request back to the main thread, so pageNum is only changed there.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SelectStarActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pageNum++;
                                mPresenter.getStarList(pageNum);
                            }
                        });
                    }
                }, 1000);
            }
        });
        // Tapping the failure layout retries page 1 and the carousel.
        load_failure_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    pageNum = 1;
                    mPresenter.getStarList(pageNum);
                    mCarouselBannerPresenter.getCarouselBanner();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // At this point netWorkStarRingList may still be empty, so the stored entries are used as
        // saved, without any network update.
        loadLastUsedStarRing();
    }

    @Override
    public void getStarListSuccess(final List<StarList.DataBeanX.StarBean> starBeanList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty page shows "all loaded". The list and the failure
                // layout stay as they were, even on page 1.
                if (starBeanList != null && starBeanList.size() > 0) {
                    load_failure_layout.setVisibility(View.GONE);
                    swipe_refresh_star_layout.setVisibility(View.VISIBLE);
                    // On pull-to-refresh both lists are emptied and the new page becomes the
                    // network list. Stored entries are then added again and matched against it,
                    // and the adapter is given the new page.
                    if (pageNum == 1 && isRefresh == true) {
                        isRefresh = false;
                        if (mStarBeanList != null && mStarBeanList.size() > 0) {
                            mStarBeanList.clear();
                        }
                        if (netWorkStarRingList != null && netWorkStarRingList.size() > 0) {
                            netWorkStarRingList.clear();
                        }
                        netWorkStarRingList.addAll(starBeanList);
                        loadLastUsedStarRing();
                        mAdapter.setList(starBeanList);
                    } else {
                        // Every other success appends the page to both lists without reading
                        // storage again.
                        mStarBeanList.addAll(starBeanList);
                        netWorkStarRingList.addAll(starBeanList);
                    }

                    // Sleeps 100 ms on the main thread before the footer is marked complete.
                    SystemClock.sleep(100);
                    mAdapter.setLoadState(mAdapter.LOADING_COMPLETE);
                } else {
                    mAdapter.setLoadState(mAdapter.LOADING_END);
                }
            }
        });
    }

    @Override
    public void getStarListFailure(String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failure layout replaces the list only while nothing is loaded. A failed
                // later page leaves the existing items on screen and is asked for again by the
                // next load-more.
                if (mStarBeanList == null || (mStarBeanList != null && mStarBeanList.size() == 0)) {
                    load_failure_layout.setVisibility(View.VISIBLE);
                    swipe_refresh_star_layout.setVisibility(View.GONE);
                } else {
                    // Example: page 3 fails with pageNum 3, which drops to 2, and the next
                    // load-more raises it back to 3.
                    if (pageNum > 1) pageNum--;
                    mAdapter.setLoadState(mAdapter.LOADING_COMPLETE);
                }
            }
        });
    }

    @Override
    public void getCarouselBannerSuccess(List<CarouselBanner.DataBean> bannerList) {

        // Banners whose isValid returns false are dropped on the calling thread; only the adapter
        // update is posted.
        final List<CarouselBanner.DataBean> validBannerList = new ArrayList<>();
        for (CarouselBanner.DataBean dataBean : bannerList) {
            if (dataBean.isValid()) {
                validBannerList.add(dataBean);
            }
        }
        // The carousel row shifts every position, so the list is told on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setCarouselData(validBannerList);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A carousel failure leaves whatever carousel data the adapter already has.
     */
    @Override
    public void getCarouselBannerFailure(String errorMsg) {

    }

    @Override
    public void hideProgress() {
        // Stops the pull-to-refresh spinner; the presenters call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_star_layout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The adapter is redrawn for every result, whether or not it is OK.
            if (null != mAdapter)
                mAdapter.notifyDataSetChanged();
            if (Activity.RESULT_OK == resultCode) {
                switch (requestCode) {
                    // Request code 0 is the one used when the ring screen is opened.
                    case 0:// 选择铃声页返回
                        // Any exception in this block, for example when the result carries no
                        // extras, is printed and the screen stays open.
                        Bundle bd = data.getExtras();
                        String tonePath = bd.getString("tonePath");
                        String ringHeader = bd.getString("ringHeader");
                        String background = bd.getString("background");
                        String ringName = bd.getString("ringtonename");
                        String ringSourceName = bd.getString("ringSourceName");
                        int ringSole = bd.getInt("ringSole");
                        ringID = bd.getInt("ringID");
                        // Star fields saved at tap time are combined here with the ring fields
                        // that the ring screen returned.
                        alarmClock.setStarID(starID);
                        alarmClock.setRingID(ringID);
                        alarmClock.setRingUrl(tonePath);
                        alarmClock.setStarName(starName);
                        if (ringSole == 1) {
                            alarmClock.setSole(true);
                        } else {
                            alarmClock.setSole(false);
                        }

                        if (null != selectedStar) {
                            // The avatar is the star's head image, or its default head when that
                            // is empty.
                            if (TextUtils.isEmpty(selectedStar.getHead())) {
                                alarmClock.setStarAvatar(selectedStar.getDefault_head());
                            } else {
                                alarmClock.setStarAvatar(selectedStar.getHead());
                            }
                        }

                        alarmClock.setRingUrl(tonePath);
                        alarmClock.setRingName(ringName);
                        alarmClock.setRingSourceName(ringSourceName);

                        Intent intent = new Intent();
                        Bundle dBundle = new Bundle();
                        // The caller gets the alarm under "object" and, when a star was tapped, a
                        // UsedStarRing copy of its fields under "selectedStar".
                        dBundle.putParcelable("object", alarmClock);
                        if (null != selectedStar) {
                            UsedStarRing usedStarRing = new UsedStarRing();
                            usedStarRing.setStarId(selectedStar.getId());
                            usedStarRing.setName(selectedStar.getName());
                            usedStarRing.setDefault_head(selectedStar.getDefault_head());
                            usedStarRing.setDefault_background(selectedStar.getDefault_background());
                            usedStarRing.setDefault_source_name(selectedStar.getDefault_source_name());
                            usedStarRing.setSet_head_id(selectedStar.getSet_head_id());
                            usedStarRing.setSet_background_id(selectedStar.getSet_background_id());
                            usedStarRing.setSource_name(selectedStar.getSource_name());
                            usedStarRing.setCreate_time(selectedStar.getCreate_time());
                            usedStarRing.setLasttime(selectedStar.getLasttime());
                            usedStarRing.setIsset_sole(selectedStar.getIsset_sole());
                            usedStarRing.setBackground(selectedStar.getBackground());
                            usedStarRing.setHead(selectedStar.getHead());
                            dBundle.putParcelable("selectedStar", usedStarRing);
                        }
                        intent.putExtras(dBundle);
                        setResult(Activity.RESULT_OK, intent);
                        // Finishing here returns straight to the caller, skipping this list.
                        this.finish();
                        break;

                }
            } else {
                // A non-OK return resets the highlighted star. Example: an alarm with star 5 and
                // ring 7 gives 5; no alarm, or either id -1, gives 0.
                if (alarmClock == null || (alarmClock != null && (alarmClock.getStarID() == -1 || ringID == -1))) {
                    starID = 0;
                } else starID = alarmClock.getStarID();
                mAdapter.setStarID(starID);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*加载上次使用的铃声*/
    private void loadLastUsedStarRing() {
        List<UsedStarRing> usedStarRingList = UsedStarRingOperate.getInstance().getLastUsedStarRing();
        if (usedStarRingList != null && usedStarRingList.size() > 0) {
            lastUsedNum = usedStarRingList.size();
            for (UsedStarRing usedStarRing : usedStarRingList) {
                StarList.DataBeanX.StarBean starBean = new StarList.DataBeanX.StarBean();
                starBean.setId(usedStarRing.getStarId());
                starBean.setName(usedStarRing.getName());
                starBean.setDefault_head(usedStarRing.getDefault_head());
                starBean.setDefault_background(usedStarRing.getDefault_background());
                starBean.setDefault_source_name(usedStarRing.getDefault_source_name());
                starBean.setSet_head_id(usedStarRing.getSet_head_id());
                starBean.setSet_background_id(usedStarRing.getSet_background_id());
                starBean.setSource_name(usedStarRing.getSource_name());
                starBean.setCreate_time(usedStarRing.getCreate_time());
                starBean.setLasttime(usedStarRing.getLasttime());
                starBean.setIsset_sole(usedStarRing.getIsset_sole());
                starBean.setBackground(usedStarRing.getBackground());
                starBean.setHead(usedStarRing.getHead());

                // 遍历网络数据找到同一ID的，更新明星数据
                if (netWorkStarRingList != null && netWorkStarRingList.size() > 0) {
                    for (StarList.DataBeanX.StarBean bean : netWorkStarRingList) {
                        if (starBean.getId() == bean.getId()) {
                            starBean.setName(bean.getName());
                            starBean.setDefault_head(bean.getDefault_head());
                            starBean.setDefault_background(bean.getDefault_background());
                            starBean.setDefault_source_name(bean.getDefault_source_name());
                            starBean.setSet_head_id(bean.getSet_head_id());
                            starBean.setSet_background_id(bean.getSet_background_id());
                            starBean.setSource_name(bean.getSource_name());
                            starBean.setCreate_time(bean.getCreate_time());
                            starBean.setLasttime(bean.getLasttime());
                            starBean.setIsset_sole(bean.getIsset_sole());
                            starBean.setBackground(bean.getBackground());
                            starBean.setHead(bean.getHead());

                            usedStarRing.setName(bean.getName());
                            usedStarRing.setDefault_head(bean.getDefault_head());
                            usedStarRing.setDefault_background(bean.getDefault_background());
                            usedStarRing.setDefault_source_name(bean.getDefault_source_name());
                            usedStarRing.setSet_head_id(bean.getSet_head_id());
                            usedStarRing.setSet_background_id(bean.getSet_background_id());
                            usedStarRing.setSource_name(bean.getSource_name());
                            usedStarRing.setCreate_time(bean.getCreate_time());
                            usedStarRing.setLasttime(bean.getLasttime());
                            usedStarRing.setIsset_sole(bean.getIsset_sole());
                            usedStarRing.setBackground(bean.getBackground());
                            usedStarRing.setHead(bean.getHead());

                            UsedStarRingOperate.getInstance().updateUsedStarRing(usedStarRing);
                        }

                    }
                }
                // The entry is added whether or not it matched a network bean.
                mStarBeanList.add(starBean);
            }

        }
    }
}
