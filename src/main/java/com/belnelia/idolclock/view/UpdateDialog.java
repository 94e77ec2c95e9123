/*
 * Builds the update prompt from R.layout.dialog_update when the dialog is first created, and wires
 * its two text buttons to an OnClickListener the caller supplies.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.R;

/**
 * 版本更新对话框。"立即更新"不关闭对话框，由监听处理；"暂不更新"先关闭再回调。
 */
public class UpdateDialog extends Dialog {

    public interface OnClickListener {
        void onOkClick();

        void onNoClick();
    }

    private OnClickListener onClickListener;

    public UpdateDialog(Context context) {
        super(context, R.style.RemindDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // The views exist only after setContentView, so the lookup and wiring happen here rather
        // than in the constructor.
        TextView tv_dialog_update_ok = findViewById(R.id.tv_dialog_update_ok);
        TextView tv_dialog_update_no = findViewById(R.id.tv_dialog_update_no);
        tv_dialog_update_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set before or after show. With
                // none set, the update tap does nothing and the decline tap only dismisses.
                if (onClickListener != null) {
                    onClickListener.onOkClick();
                }
            }
        });
        tv_dialog_update_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onNoClick();
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
