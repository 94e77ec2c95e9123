/*
 * Extends ItemTouchHelper so that, on attach, it also routes touches to PlusItemSlideCallback and
 * closes rows when they are recycled. The constructor links the callback back to this helper,
 * which the callback needs on release.
 */
package com.belnelia.idolclock.slideswaphelper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * ItemTouchHelper 负责识别侧滑；另把 RecyclerView 上的触摸转给 PlusItemSlideCallback 让行跟随手指，
 * 行被回收时合上它的侧滑
 */
public class WItemTouchHelperPlus extends ItemTouchHelper {

    private PlusItemSlideCallback mCallback;

    public WItemTouchHelperPlus(PlusItemSlideCallback callback) {
        super(callback);
        mCallback = callback;
        callback.mHelper = this;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            // 先于 ItemTouchHelper 加入，才能收到每次按下
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    // Only downs are forwarded here; later events reach the callback through the
                    // OnTouchListener below.
                    if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        mCallback.onTouch(e);
                    }
                    // Returning false never claims the gesture, so RecyclerView scrolling and
                    // ItemTouchHelper still receive it.
                    return false;
                }
            });
            // ItemTouchHelper 接管后的移动和抬起
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mCallback.onTouch(event);
                    // Returning false lets RecyclerView's own touch handling run afterwards.
                    return false;
                }
            });
            // Replaces any RecyclerListener set earlier on this RecyclerView; the same holds for
            // the OnTouchListener above.
            recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
                    // Resets the slide view so a reused holder does not show another item's open
                    // state.
                    mCallback.close(holder);
                }
            });
        }
        super.attachToRecyclerView(recyclerView);
    }
}
