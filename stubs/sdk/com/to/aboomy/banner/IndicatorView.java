// Stand-in for the carousel library's IndicatorView: a small working replacement, written from the app's callers.
package com.to.aboomy.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 轮播图的指示点：一页一个圆点，当前页用选中颜色
 */
public class IndicatorView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndicatorColor = Color.GRAY;
    private int mIndicatorSelectorColor = Color.WHITE;
    private float mRadius;
    private float mSpacing;
    private int mCount;
    private int mCurrent;

    public IndicatorView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 6 * density;
    }

    public IndicatorView setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
        return this;
    }

    public IndicatorView setIndicatorSelectorColor(int color) {
        mIndicatorSelectorColor = color;
        invalidate();
        return this;
    }

    // Banner 调用：页数变化
    void setCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    // Banner 调用：当前页变化
    void setCurrent(int current) {
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mCount > 0 ? (int) Math.ceil(mCount * 2 * mRadius + (mCount - 1) * mSpacing) : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize((int) Math.ceil(2 * mRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? mIndicatorSelectorColor : mIndicatorColor);
            canvas.drawCircle(mRadius + i * (2 * mRadius + mSpacing), cy, mRadius, mPaint);
        }
    }
}
