/*
 * Keeps a fractional centre position over a list of items, draws the rows around it through the
 * subclass's drawItem, and moves it by touch. On down, any running animation stops. Each move
 * shifts the position by finger travel over the row height. Up or cancel picks a target, farther
 * on a fling, and hands it to settle, which snaps or animates there and calls the listener when it
 * lands. Data, selection and animation changes all redraw through invalidate.
 */
package com.belnelia.idolclock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：选中项居中，上下各露出一项。拖动或快速滑动后停在最近的一项，并回调 onSelected
 */
public abstract class ScrollPickerView<T> extends View {

    /**
     * The view height is split into this many rows, and the middle row is the selection.
     */
    private static final int VISIBLE_ITEM_COUNT = 3;

    private List<T> mData = new ArrayList<>();
    private float mPosition;          // 居中的位置（以项为单位，可带小数）
    private float mLastY;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;
    private OnSelectedListener mListener;
    private final int mMinFlingVelocity;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setData(List<T> data) {
        // Keeps the caller's list itself and leaves mPosition alone, so a position past the new
        // end stays until a drag clamps it.
        mData = data;
        invalidate();
    }

    public void setSelectedPosition(int position) {
        stopAnimator();
        // Jumps without clamping or animation and does not call the listener. Cancelling first
        // stops a running settle from overwriting this value when it ends.
        mPosition = position;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 在 top 起、高 itemHeight 的一行里画第 position 项；distance 为离中心几项（0 为选中处）
     */
    protected abstract void drawItem(Canvas canvas, List<T> data, int position, float top, int itemHeight, float distance);

    protected int getItemHeight() {
        // Integer division: a 151 px view gives 50 px rows.
        return getHeight() / VISIBLE_ITEM_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Without an exact size from the parent, the picker asks for 80 dp by 150 dp (three rows
        // of 50 dp); resolveSize caps this at an AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (VISIBLE_ITEM_COUNT * 50 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        float centerTop = (getHeight() - itemHeight) / 2f;
        // Draws from two rows above the centre to two below, one more on each side than fits, so
        // rows sliding in at the edges appear mid-scroll. Position 4.4 in ten items covers indices
        // 2 to 7, with item 4 drawn 0.4 rows above the centre. Empty data gives last = -1, so
        // nothing is drawn.
        int first = Math.max(0, (int) Math.floor(mPosition) - VISIBLE_ITEM_COUNT / 2 - 1);
        int last = Math.min(mData.size() - 1, (int) Math.ceil(mPosition) + VISIBLE_ITEM_COUNT / 2 + 1);
        for (int i = first; i <= last; i++) {
            float distance = i - mPosition;
            drawItem(canvas, mData, i, centerTop + distance * itemHeight, itemHeight, distance);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemHeight = getItemHeight();
        // Returning false on the down event means the view gets no more events of that gesture, so
        // an empty picker ignores touches.
        if (itemHeight <= 0 || mData.isEmpty()) {
            return false;
        }
        // One tracker per gesture, obtained on first use and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimator();
                mLastY = event.getY();
                // 不让外层 ScrollView 抢走竖直拖动
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down lowers the position, bringing earlier items to the
                // centre. With 100 px rows, dragging 150 px down from 5 gives 3.5. clamp keeps the
                // value between 0 and the last index.
                mPosition = clamp(mPosition - (event.getY() - mLastY) / itemHeight);
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float target = mPosition;
                // Velocity is in pixels per second. A cancel never flings and only settles at the
                // nearest row.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                // An upward fling of -2000 px/s with 100 px rows adds 2000 × 0.3 / 100 = 6 items
                // to the position, clamped to the list.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFlingVelocity) {
                    // 快速滑动：按松手速度再走约 0.3 秒的距离
                    target = clamp(mPosition - velocity * 0.3f / itemHeight);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Rounded to the nearest index, with halves going up: 3.5 settles at 4.
                settle(Math.round(target));
                break;
        }
        return true;
    }

    /**
     * 停到第 position 项；不足半项直接到位，更远的用动画滑过去
     */
    private void settle(final int position) {
        // Half a row or less is covered instantly and reported within this call.
        if (Math.abs(position - mPosition) <= 0.5f) {
            mPosition = position;
            invalidate();
            notifySelected(position);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mPosition, position);
        // 200 ms plus 40 ms per item travelled, at most 800 ms: six items take 440 ms, and fifteen
        // or more take 800.
        mAnimator.setDuration((long) Math.min(800, 200 + 40 * Math.abs(position - mPosition)));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact index in case the last animated value fell short, then
                // reports.
                mAnimator = null;
                mPosition = position;
                invalidate();
                notifySelected(position);
            }
        });
        mAnimator.start();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            // Listeners come off before cancel because cancel still calls onAnimationEnd. That
            // call would snap to the old target and report a selection the user abandoned.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void notifySelected(int position) {
        if (mListener != null) {
            mListener.onSelected(this, position);
        }
    }

    private float clamp(float position) {
        // With empty data the upper bound is -1, so the result is always 0.
        return Math.max(0, Math.min(mData.size() - 1, position));
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView view, int position);
    }
}
