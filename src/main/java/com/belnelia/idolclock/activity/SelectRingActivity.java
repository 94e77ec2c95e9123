/*
 * Shows a paged list of ringtones for the star name passed in the launching intent and returns the
 * tapped ringtone's details to the caller as an activity result. initView reads the extras, builds
 * the RecyclerView around RingAdapter and asks RingListPresenter for page 1; pull-to-refresh, the
 * failure view and endless scrolling ask for pages again. The presenter answers through
 * getRingListSuccess or getRingListFailure, which both move onto the UI thread and use the shared
 * pageNum and isRefresh to decide whether a page replaces the list, extends it or is rolled back.
 * Storage permission is requested on create through the generated dispatcher.
 */
package com.belnelia.idolclock.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.adapter.RingAdapter;
import com.belnelia.idolclock.data.RingList;
import com.belnelia.idolclock.interfaces.RingListContract;
import com.belnelia.idolclock.listener.EndlessRecyclerOnScrollListener;
import com.belnelia.idolclock.presenter.RingListPresenter;
import com.belnelia.idolclock.util.RingHelper;
import com.belnelia.idolclock.util.ToastUtils;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.RequestPermissionDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation pairs with SelectRingActivityPermissionsDispatcher, which calls the annotated
 * methods below directly, so they must stay package-visible.
 */
@RuntimePermissions
public class SelectRingActivity extends BaseActivity implements RingListContract.View {
    private RecyclerView recyclerview_ring_list;

    private RingAdapter mAdapter;

    /**
     * The same instance is handed to RingAdapter; getRingListSuccess appends to it, and
     * getRingListFailure checks its size to decide between the failure view and a rollback.
     */
    private List<RingList.DataBeanX.RingBean> mRingBeanList = new ArrayList<>();
    private LinearLayout load_failure_layout;
    private RingListContract.Presenter mPresenter;
    /**
     * pageNum is the 1-based page last requested; ringID comes from the extras and stays 0 when no
     * "starName" extra is given.
     */
    private int pageNum = 1,ringID;
    private TextView tv_load_failure;
    private RequestPermissionDialog requestPermissionDialog;
    /**
     * starName is sent with every page request and background is passed back unchanged in the
     * result; both stay empty when the extras lack "starName".
     */
    private String starName = "",background ="";
    private SwipeRefreshLayout swipe_refresh_ring_layout;
    private RingHelper helper;
    /**
     * Set only by pull-to-refresh, so the next page-1 success replaces the list instead of
     * appending to it, then cleared.
     */
    private boolean isRefresh = false;
    /**
     * One timer delays every load-more request; it is cancelled in onDestroy.
     */
    private Timer timer = new Timer();


    @Override
    protected void initData() {

    }

    @Override
    protected String getToolBarTitle() {
        return "选择铃声";
    }

    @Override
    protected String getRightBtnTitle() {
        return null;
    }

    @Override
    protected void rightBtnOnClick() {

    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        helper = new RingHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ring);
        // Runs localCache at once if both storage permissions are held, otherwise shows the
        // rationale or asks the system.
        SelectRingActivityPermissionsDispatcher.localCacheWithPermissionCheck(SelectRingActivity.this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择铃声页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择铃声页面");
    }

    /**
     * Called once the permissions are granted; its body is empty, so granting has no further
     * effect on this screen.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void localCache() {

    }
    @Override
    protected void onToolBarClick(){
        // Tapping the toolbar scrolls the list back to the top; the null check covers a tap before
        // initView has set the view.
        if(recyclerview_ring_list != null)recyclerview_ring_list.smoothScrollToPosition(0);
    }
    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        // Every extra is read only when "starName" is present; background is read in the same
        // branch, and getString gives null if that key is absent.
        if (bundle != null){
            if (bundle.containsKey("starName")){
                this.starName = bundle.getString("starName");
                this.ringID = bundle.getInt("ringID");
                this.background = bundle.getString("background");

            }

        }
        load_failure_layout = (LinearLayout) findViewById(R.id.load_failure_layout);
        tv_load_failure = (TextView) findViewById(R.id.tv_load_failure);

        swipe_refresh_ring_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_ring_layout);
        swipe_refresh_ring_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and flags isRefresh so the reply replaces the list;
                // the spinner is hidden at once, not when the reply arrives.
                isRefresh = true;
                pageNum = 1;
                mPresenter.getRingList(pageNum, starName);
                swipe_refresh_ring_layout.setRefreshing(false);

            }

        });
        recyclerview_ring_list = (RecyclerView) findViewById(R.id.recyclerview_ring_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_ring_list.setLayoutManager(layoutManager);
        // The adapter receives the helper, the ringID from the extras and the shared list.
        mAdapter = new RingAdapter(this,helper,ringID, mRingBeanList);
        mAdapter.setOnItemClickListener(new RingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, RingList.DataBeanX.RingBean data) {
                // A quick second tap is ignored, so only one result is set before finish.
                if (!Utils.isFastDoubleClick()) {
                    MobclickAgent.onEvent(SelectRingActivity.this, "chooseRingtone_event", data.getRingtonename());
                    // The caller reads these keys from the result; background is echoed from the
                    // extras, not taken from the tapped item.
                    Intent mIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("tonePath", data.getRingtonePath());
                    bundle.putString("ringHeader", data.getHeadPath());
                    bundle.putString("ringtonename", data.getRingtonename());
                    bundle.putInt("ringID", data.getId());
                    bundle.putString("background",background);
                    bundle.putString("ringSourceName",data.getNickname());
                    bundle.putInt("ringSole",data.getIsset_sole());
                    mIntent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                }
            }
        });
        recyclerview_ring_list.setAdapter(mAdapter);
        mPresenter = new RingListPresenter(this, this);
        // First load: pageNum is 1 and isRefresh is false, so the page is appended to the empty
        // list.
        mPresenter.getRingList(pageNum, starName);


        recyclerview_ring_list.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // show the loading footer, then request the next page after a short delay
                mAdapter.setLoadState(mAdapter.LOADING);
                // TimerTask runs on the timer's own thread, so the page bump and presenter call
                // are posted back to the UI thread after the 1000 ms delay.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page number is raised only when the delayed request fires,
                                // and getRingListFailure lowers it again if that page fails.
                                pageNum++;
                                mPresenter.getRingList(pageNum, starName);
                            }
                        });
                    }
                }, 1000);
            }
        });
        load_failure_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the failure view restarts at page 1 without setting isRefresh; that
                // view only shows while the list is empty, so appending gives the same result.
                if (mPresenter != null) {
                    pageNum = 1;
                    mPresenter.getRingList(pageNum, starName);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher turns the answer into localCache, onLocalCacheNeverAskAgain or
        // onLocalCacheDenied.
        SelectRingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }



    @Override
    public void getRingListSuccess(final List<RingList.DataBeanX.RingBean> ringBeanList) {
        // Presenter callbacks are posted to the UI thread because they touch views and the shared
        // list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ringBeanList !=null && ringBeanList.size()>0){
                    load_failure_layout.setVisibility(View.GONE);
                    swipe_refresh_ring_layout.setVisibility(View.VISIBLE);
                    // Example: after three pages, a pull-to-refresh reply for page 1 clears the
                    // list and calls setList; a load-more reply for page 4 is instead appended
                    // after the first three pages.
                    if( pageNum == 1 && isRefresh){
                        isRefresh = false;
                        if (mRingBeanList != null && mRingBeanList.size()>0 ) mRingBeanList.clear();
                        mAdapter.setList(ringBeanList);
                    }else{
                        mRingBeanList.addAll(ringBeanList);
                    }
                    // Blocks the UI thread for 100 ms before the footer switches to
                    // LOADING_COMPLETE.
                    SystemClock.sleep(100);
                    mAdapter.setLoadState(mAdapter.LOADING_COMPLETE);
                }else{
                    // A null or empty page sets LOADING_END and leaves the list and visibility
                    // unchanged.
                    mAdapter.setLoadState(mAdapter.LOADING_END);
                }
            }
        });

    }

    @Override
    public void getRingListFailure(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failure view appears only when nothing has loaded yet. If items are already
                // shown, they stay visible and msg is not displayed; a failed later page is asked
                // for again by the next load-more.
                if (mRingBeanList == null || mRingBeanList.size() == 0) {
                    load_failure_layout.setVisibility(View.VISIBLE);
                    swipe_refresh_ring_layout.setVisibility(View.GONE);
                } else {
                    // Example: load-more raised pageNum from 2 to 3 and page 3 fails, so pageNum
                    // goes back to 2 and the next load-more asks for 3 again; when nothing has
                    // loaded, pageNum is left as is.
                    if (pageNum > 1) pageNum--;
                    mAdapter.setLoadState(mAdapter.LOADING_COMPLETE);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No load-more request is made once the screen is gone.
        timer.cancel();
        // Releases the helper that was created in onCreate and shared with the adapter.
        if (helper != null) {
            helper.release();
        }
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showLocalCacheRationale(final PermissionRequest request) {
        // OK passes request.proceed to the system prompt; Cancel goes through request.cancel to
        // onLocalCacheDenied.
        new AlertDialog.Builder(this)
                .setMessage("申请读取存储权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.proceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.cancel();
                    }
                })
                .show();
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onLocalCacheDenied() {
        // Reached from a refused system prompt or from Cancel in the rationale dialog.
        ToastUtils.show("无法获得权限");
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onLocalCacheNeverAskAgain() {
        // One dialog is reused across calls and its listener is set again each time; OK opens this
        // app's system settings page, and onNoClick does nothing here.
        if (requestPermissionDialog == null) {
            requestPermissionDialog = new RequestPermissionDialog(SelectRingActivity.this);
        }
        requestPermissionDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                requestPermissionDialog.dismiss();
            }

            @Override
            public void onNoClick() {

            }

            @Override
            public String getMsg() {
                return "如果没有请求的权限，该应用程序可能无法正常功能。打开应用设置屏幕来修改应用程序权限。";
            }
        });
        // Not shown twice over itself, nor on an activity that is finishing.
        if (!requestPermissionDialog.isShowing() && !isFinishing()) {
            requestPermissionDialog.show();
        }
    }
}
