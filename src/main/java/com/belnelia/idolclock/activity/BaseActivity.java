/*
 * Base for toolbar screens: it wraps each subclass layout under a shared toolbar, fills that
 * toolbar from abstract hooks, and offers a progress dialog, a storage permission check, keyboard
 * handling and a fixed font scale. onCreate creates the dialog and calls initData, while the
 * subclass's setContentView builds the toolbar and ends with initView, so only initView can rely
 * on toolbar views. Storage requests flow from checkSelfPermission through
 * onRequestPermissionsResult to a dialog that leads to system settings.
 */
package com.belnelia.idolclock.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.util.StatusbarUtils;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.ProgressDialog;

public abstract class BaseActivity extends UMAnalyticsBaseActivity {

    private LinearLayout base_root_layout;
    private FrameLayout base_activity_content;
    protected ImageView imv_toolbar_goback;
    protected TextView tv_toolbar_title;
    protected TextView tv_toolbar_right;
    private View toolBar;
    protected ProgressDialog progressDialog;
    /**
     * Optional; when set, the back arrow calls it instead of finishing. It is read at click time,
     * so it can be set at any point.
     */
    private BaseActionListener baseActionListener;
    /**
     * Request code for the storage permission; onRequestPermissionsResult reacts only to results
     * carrying this value.
     */
    protected int PERMISSION_CODE = 100;  /*申请权限的回调code*/

    interface BaseActionListener {
        void leftAction();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusbarUtils.setWhiteStatus(this);
        progressDialog = new ProgressDialog(this);
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates activity_base without a parent and places the subclass layout inside its
        // content frame, so every screen gets the toolbar above its own views.
        base_root_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        base_activity_content = base_root_layout.findViewById(R.id.base_activity_content);
        getLayoutInflater().inflate(layoutResID, base_activity_content, true);
        // The wrapped tree must be installed before initBaseView runs, because findViewById only
        // sees views attached to the window.
        super.setContentView(base_root_layout);
        initBaseView();
    }

    private void initBaseView() {
        imv_toolbar_goback = (ImageView) findViewById(R.id.imv_toolbar_goback);
        imv_toolbar_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseActionListener != null) {
                    baseActionListener.leftAction();
                } else {
                    finish();
                }
            }
        });
        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getToolBarTitle());

        toolBar = findViewById(R.id.layout_toolbar);
        toolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolBarClick();
            }
        });

        tv_toolbar_right = (TextView) findViewById(R.id.tv_toolbar_right);
        // An empty title leaves the label's layout text in place; visibility is set separately
        // below, where GONE also frees the space the button would take.
        if (!TextUtils.isEmpty(getRightBtnTitle())) {
            tv_toolbar_right.setText(getRightBtnTitle());
        }
        if (isVisibilityRightBtn()) {     /*是否显示右上角按钮*/
            tv_toolbar_right.setVisibility(View.VISIBLE);
        } else {
            tv_toolbar_right.setVisibility(View.GONE);
        }
        tv_toolbar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that Utils.isFastDoubleClick reports as too close to the previous
                // one, so rightBtnOnClick does not run twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                rightBtnOnClick();
            }
        });
        initView();
    }

    protected void showProgressDialog() {
        // Skips showing when the dialog is already visible or the activity is finishing, so a
        // leaving screen does not open a new dialog window.
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        // A finishing activity still closes its dialog; only a destroyed one, whose windows are
        // gone, leaves it alone.
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    protected View getRightBtn() {
        return tv_toolbar_right;
    }

    /**
     * Asks only for WRITE_EXTERNAL_STORAGE and does nothing when it is granted. After an earlier
     * denial the system reports that a rationale is due, so the settings dialog is shown instead
     * of a new system prompt.
     */
    public void checkSelfPermission() {
        if (!checkHasSDCardPermission()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // also leads to the settings dialog.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showRationaleDialog();
            }
        }
    }

    public boolean checkHasSDCardPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void showRationaleDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("重要提醒");
        alertBuilder.setMessage("为保证您正常的使用，您需要开启相应的权限");
        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertBuilder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goAppDetailSettingIntent();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Opens the system details page for this app through a package URI built from the package
     * name, where the user can grant the permission by hand.
     */
    private void goAppDetailSettingIntent() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    public void showKeyboard(EditText v) {
        if (v != null) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, and the event is always passed on to super
        // afterwards, so views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // When Utils.isShouldHideKeyboard accepts the focused view and this touch, the
            // keyboard is hidden with that view's window token and an EditText's cursor is hidden.
            if (Utils.isShouldHideKeyboard(v, ev)) {
                Utils.hideKeyboard(this, v.getWindowToken());
                if (v != null && v instanceof EditText) {
                    ((EditText) v).setCursorVisible(false);  /*失去焦点时光标隐藏*/
                }
            } else {
                if (v != null && v instanceof EditText) {
                    ((EditText) v).setCursorVisible(true); /*获取焦点时光标展示*/
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                float fontScale = configuration.fontScale;
                // Resets any system font scale to 1 on every call; a user setting of 1.3, for
                // example, does not enlarge this app's text, so layouts keep their designed sizes.
                if (fontScale != 1) {
                    configuration.fontScale = 1;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }
        return resources;
    }

    /*相关可重写的空方法*/
    protected void onToolBarClick() {
        /*toolbar的点击事件*/
    }

    /**
     * Text for the toolbar title, read once while the toolbar is built.
     */
    protected abstract String getToolBarTitle();

    /**
     * True shows the right toolbar button; false removes it from the layout.
     */
    protected abstract boolean isVisibilityRightBtn();

    protected abstract String getRightBtnTitle();

    protected abstract void rightBtnOnClick();

    /**
     * Called from onCreate, apart from the view setup that ends in initView, so it must not depend
     * on toolbar views.
     */
    protected abstract void initData();

    protected abstract void initView();

    public void setBaseActionListener(BaseActionListener aBaseActionListener) {
        this.baseActionListener = aBaseActionListener;
    }

}
