/*
 * Watches the activity's content view on every global layout pass and infers whether the soft
 * keyboard is up from how much of the window is covered at the bottom. isShow keeps the last
 * state, so the listener is called only on a change and not on each layout.
 */
package com.belnelia.idolclock.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出和收起：可见区域比窗口矮四分之一以上即视为键盘弹出
 */
public class KeyboardUtil {

    private KeyboardChangeListener keyboardChangeListener;
    private boolean isShow = false;

    public interface KeyboardChangeListener {
        void onKeyboardShow(int height);

        void onKeyboardHide();
    }

    public KeyboardUtil(Activity activity) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                int windowHeight = contentView.getRootView().getHeight();
                // Root view height minus the bottom of the visible frame. A 1920 px window with a
                // visible bottom at 1100 gives 820, which is above 1920/4 = 480, so the keyboard
                // counts as shown.
                int keyboardHeight = windowHeight - rect.bottom;
                if (keyboardHeight > windowHeight / 4) {
                    // A change seen before a listener is set still flips isShow, so the first
                    // callback a listener receives is for the opposite change.
                    if (!isShow) {
                        isShow = true;
                        if (keyboardChangeListener != null) {
                            keyboardChangeListener.onKeyboardShow(keyboardHeight);
                        }
                    }
                } else if (isShow) {
                    isShow = false;
                    if (keyboardChangeListener != null) {
                        keyboardChangeListener.onKeyboardHide();
                    }
                }
            }
        });
    }

    public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
        this.keyboardChangeListener = listener;
    }
}
