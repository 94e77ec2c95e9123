/*
 * Builds a dialog in RemindDialogStyle whose only content is a ProgressBar created in code, with
 * no layout file.
 */
package com.belnelia.idolclock.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.belnelia.idolclock.R;

/**
 * 加载中对话框：只有一个转圈
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.RemindDialogStyle);
        setContentView(new ProgressBar(context));
    }
}
