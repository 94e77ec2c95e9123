/*
 * Shows a two-button prompt from the dialog_ad_remind layout and forwards each button press to an
 * optional caller-supplied listener. The listener is read at click time, so it can be set before
 * or after show. The No button dismisses the dialog itself before notifying, while the OK button
 * leaves dismissal to the listener.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.R;

public class AdRemindDialog extends Dialog {


    private Context context;
    private TextView      tv_dialog_ad_remind_ok;
    private TextView      tv_dialog_ad_remind_no;

    public interface OnClickListener {
        void onOkClick();

        void onNoClick();
    }

    private OnClickListener onClickListener;

    /**
     * Delegates to the two-argument constructor with the shared RemindDialogStyle theme.
     */
    public AdRemindDialog(Context context) {
        this(context, R.style.RemindDialogStyle);
        this.context = context;

    }

    public AdRemindDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_remind);
        initView();
    }

    private void initView() {


        tv_dialog_ad_remind_ok = findViewById(R.id.tv_dialog_ad_remind_ok);
        tv_dialog_ad_remind_no = findViewById(R.id.tv_dialog_ad_remind_no);

        tv_dialog_ad_remind_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onOkClick();
                }
            }
        });

        tv_dialog_ad_remind_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the dialog closes even when no listener is
                // set.
                dismiss();

                if (onClickListener != null) {
                    onClickListener.onNoClick();
                }
            }
        });
    }

    /**
     * Passing null clears the listener; clicks then do nothing except the No button's dismiss.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
