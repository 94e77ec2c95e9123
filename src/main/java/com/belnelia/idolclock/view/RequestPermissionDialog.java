/*
 * Shows a permission-request prompt from the dialog_request_permission layout, with OK and No
 * buttons routed to an optional listener and a clickable privacy-agreement link appended to the
 * tips text. initView builds the link, wires the buttons, then settles the tips text: a non-empty
 * getMsg() from the listener replaces it, and a value from setContentTips replaces that in turn.
 * Because setText discards the appended link, the link survives only when neither source supplies
 * text. getMsg is read only inside initView, so the listener must be set before the first show for
 * its message to appear.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.activity.WebViewActivity;

public class RequestPermissionDialog extends Dialog {


    private TextView tv_dialog_request_permission_ok;
    private TextView tv_request_permission_content_tips;
    private TextView tv_dialog_request_permission_no;
    private Context context;
    private String contentTips;

    public interface OnClickListener {
        void onOkClick();

        void onNoClick();

        String getMsg();
    }

    private OnClickListener onClickListener;

    public RequestPermissionDialog(Context context) {
        this(context, R.style.RemindDialogStyle);
        this.context = context;

    }

    public RequestPermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_request_permission);
        initView();
    }

    private void initView() {

        tv_request_permission_content_tips = findViewById(R.id.tv_request_permission_content_tips);
        // The span covers the whole string, so every character of it, not just the bracketed
        // title, is clickable.
        String msg = "查看《隐私协议》";
        SpannableString stringSpan = new SpannableString(msg);
        NoLineClickSpan noLineClickSpan = new NoLineClickSpan(tv_request_permission_content_tips);
        noLineClickSpan.setClickAction(new ClickAction() {
            @Override
            public void action() {
                // Opens WebViewActivity with the extra "type" set to 2, started from the dialog's
                // context.
                Intent intent = new Intent(context,
                        WebViewActivity.class);
                intent.putExtra("type", 2);
                context.startActivity(intent);

            }
        });
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start join the link but keeps text
        // added after its end outside it.
        stringSpan.setSpan(noLineClickSpan, 0, msg.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Appended after the layout's own text on a new line, so the link follows the existing
        // tips.
        tv_request_permission_content_tips.append("\n");
        tv_request_permission_content_tips.append(stringSpan);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        tv_request_permission_content_tips.setMovementMethod(LinkMovementMethod
                        .getInstance());

        tv_dialog_request_permission_ok = findViewById(R.id.tv_dialog_request_permission_ok);


        tv_dialog_request_permission_no = findViewById(R.id.tv_dialog_request_permission_no);

        // OK leaves the dialog open; closing it is up to the listener.
        tv_dialog_request_permission_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onOkClick();
                }
            }
        });

        tv_dialog_request_permission_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (onClickListener != null) {
                    onClickListener.onNoClick();
                }
            }
        });

        // A null or empty message keeps the layout text together with the link.
        if (onClickListener!=null){
            String listenerMsg = onClickListener.getMsg();

            if (!TextUtils.isEmpty(listenerMsg)){
                tv_request_permission_content_tips.setText(listenerMsg);
            }
        }
        // Applied last so a setContentTips value wins over getMsg; null means no override.
        if (contentTips != null) {
            tv_request_permission_content_tips.setText(contentTips);
        }

    }

    /**
     * Replaces the text, link included; tips given before onCreate are applied there.
     */
    public void setContentTips(String tips){
        contentTips = tips;
        if(tv_request_permission_content_tips != null){
            tv_request_permission_content_tips.setText(tips);
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callback that separates the span's styling from what a click does.
     */
    interface ClickAction {
        void action();
    }

    /**
     * ClickableSpan drawn in blue without underline; it keeps the TextView only to invalidate it
     * after restyling.
     */
    private class NoLineClickSpan extends ClickableSpan {
        private ClickAction clickAction;
        TextView mTextView;

        public NoLineClickSpan(TextView textView) {
            mTextView = textView;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE); // 链接色
            ds.setUnderlineText(false); // 去下划线
            mTextView.invalidate();
        }

        @Override
        public void onClick(View view) {
            // A span with no action set ignores clicks.
            if (null != clickAction) {
                clickAction.action();
            }
        }

        public void setClickAction(ClickAction clickAction) {
            this.clickAction = clickAction;
        }
    }
}
