/*
 * Draws a ring sized to the largest square inside the padding: a light track circle first, then an
 * accent arc whose sweep is progress over max. setMax and setProgress store the value and
 * invalidate, so the next onDraw picks it up.
 */
package com.belnelia.idolclock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上画出进度弧，从顶部顺时针
 */
public class CircleProgressBar extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the side and at least 2 px. The oval is inset by half a stroke
        // so the line stays inside the square: a 100 px square gives a 10 px stroke and an oval
        // from 5 to 95.
        float stroke = Math.max(size / 10f, 2f);
        float left = getPaddingLeft() + (width - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        mPaint.setStrokeWidth(stroke);

        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        if (mMax > 0 && mProgress > 0) {
            mPaint.setColor(Color.parseColor("#FF4081"));
            // Progress above max is capped at a full circle. 30 of 100 sweeps 108 degrees
            // clockwise from -90, the top. A max of zero or less, or progress of zero or less,
            // leaves only the track.
            canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
        }
    }
}
