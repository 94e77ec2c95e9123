/*
 * Shows a reminder about whether alarms can ring, based on two device checks: whether system
 * notifications are enabled for the app and whether the ringer is in silent mode. initView fills
 * the status texts when the dialog is first shown, and refreshStatus repeats the same checks
 * later. The No button stores IS_SHOW false plus Utils.getTimesmorning() in the "AiDou"
 * preferences; OK only closes the dialog. Every button dismisses the dialog, and only the No and
 * OK buttons then notify the optional listener.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.Utils;

public class RemindDialog extends Dialog {

    /**
     * Preference keys written by the No button; they are public, so other classes can read the
     * same entries by the same names.
     */
    public static final String IS_SHOW = "IS_SHOW";
    public static final String HIDE_TIME = "HIDE_TIME";
    private            Context      mContext;
    private TextView tv_open_system_notification;
    private TextView tv_dialog_remind_no;
    private TextView tv_dialog_remind_ok;
    private TextView tv_open_system_notification_tips;
    private TextView tv_slient_mode_tips;
    private TextView tv_background_tips;

    public interface OnClickListener {
        void onOkClick();

        void onNoClick();
    }

    private OnClickListener onClickListener;

    /**
     * Delegates with RemindDialogStyle; the stored context is used for the device checks and for
     * opening notification settings.
     */
    public RemindDialog(Context context) {
        this(context, R.style.RemindDialogStyle);
        this.mContext = context;

    }

    public RemindDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remind);

        initView();
    }

    /**
     * Called once, from onCreate, so the status texts show the device state at first show until
     * refreshStatus updates them.
     */
    private void initView() {

        tv_open_system_notification = findViewById(R.id.tv_open_system_notification);
        tv_dialog_remind_no = findViewById(R.id.tv_dialog_remind_no);
        tv_dialog_remind_ok = findViewById(R.id.tv_dialog_remind_ok);
        tv_open_system_notification_tips = findViewById(R.id.tv_open_system_notification_tips);
        tv_slient_mode_tips = findViewById(R.id.tv_slient_mode_tips);
        tv_background_tips = findViewById(R.id.tv_background_tips);


        //去开启通知判断
        if (Utils.isNotificationEnabled(mContext)){
            tv_open_system_notification.setText("已开启");
            tv_open_system_notification_tips.setText("检测到已开启系统通知权限，可以正常响铃");
            // With permission on, the button is disabled so its click listener cannot fire; the
            // else branch re-enables it because refreshStatus may flip the state either way.
            tv_open_system_notification.setClickable(false);
            tv_open_system_notification.setEnabled(false);
        }else {
            tv_open_system_notification.setText("去开启");
            tv_open_system_notification_tips.setText("检测到未开启系统通知权限，将无法响铃，请去系统通知管理打开权限");
            tv_open_system_notification.setClickable(true);
            tv_open_system_notification.setEnabled(true);
        }

        //静音模式判断
        if (Utils.getRingerMode(mContext) == AudioManager.RINGER_MODE_SILENT){
            // Only RINGER_MODE_SILENT counts as unable to ring; vibrate and normal modes both get
            // the can-ring message.
            tv_slient_mode_tips.setText("检测到手机为静音模式，将无法响铃，请关闭静音开关");
        }else {
            tv_slient_mode_tips.setText("检测到手机为非静音模式，可以正常响铃");
        }

        tv_open_system_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system notification settings and closes without notifying the
                // listener; showing this same instance again does not rerun initView, so
                // refreshStatus is what updates the texts.
                Utils.gotoSetNotification(mContext);
                dismiss();
            }
        });

        tv_dialog_remind_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不在提醒

                    SharedPreferencesHelper sharedPreferencesHelper;
                    // A new helper is made per click; the two puts record the opt-out flag
                    // together with the current Utils.getTimesmorning() value.
                    sharedPreferencesHelper = new SharedPreferencesHelper(mContext,"AiDou");
                    sharedPreferencesHelper.put(IS_SHOW,false);
                    sharedPreferencesHelper.put(HIDE_TIME,Utils.getTimesmorning());



                dismiss();

                if (onClickListener != null) {
                    onClickListener.onNoClick();
                }
            }
        });

        tv_dialog_remind_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //知道了
                dismiss();

                if (onClickListener != null) {
                    onClickListener.onOkClick();
                }
            }
        });

    }

    /**
     * Re-runs both checks against the given context and rewrites the texts. A null context returns
     * at once, and each section is skipped while its views are still null, which is the case
     * before the first show because onCreate has not yet called findViewById.
     */
    public void refreshStatus(Context context) {
        if (context == null) {
            return;
        }

        if (tv_open_system_notification != null && tv_open_system_notification_tips != null && tv_open_system_notification != null) {
            //去开启通知判断
            if (Utils.isNotificationEnabled(context)) {
                tv_open_system_notification.setText("已开启");
                tv_open_system_notification_tips.setText("检测到已开启系统通知权限，可以正常响铃");
                tv_open_system_notification.setClickable(false);
                tv_open_system_notification.setEnabled(false);
            } else {
                tv_open_system_notification.setText("去开启");
                tv_open_system_notification_tips.setText("检测到未开启系统通知权限，将无法响铃，请去系统通知管理打开权限");
                tv_open_system_notification.setClickable(true);
                tv_open_system_notification.setEnabled(true);
            }
        }

        if (tv_slient_mode_tips != null) {
            //静音模式判断
            if (Utils.getRingerMode(context) == AudioManager.RINGER_MODE_SILENT) {
                tv_slient_mode_tips.setText("检测到手机为静音模式，将无法响铃，请关闭静音开关");
            } else {
                tv_slient_mode_tips.setText("检测到手机为非静音模式，可以正常响铃");
            }
        }


    }

    /**
     * Read at click time, so it may be set before or after show.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
