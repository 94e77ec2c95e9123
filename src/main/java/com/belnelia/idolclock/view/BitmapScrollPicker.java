/*
 * Supplies ScrollPickerView's per-row drawing for bitmap items, reusing one paint and one
 * rectangle for every row.
 */
package com.belnelia.idolclock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

/**
 * 图片滚轮：每项一张图，居中画出（放不下时等比缩小），离中心越远越淡
 */
public class BitmapScrollPicker extends ScrollPickerView<Bitmap> {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF mRect = new RectF();

    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawItem(Canvas canvas, List<Bitmap> data, int position, float top, int itemHeight, float distance) {
        Bitmap bitmap = data.get(position);
        // Never enlarges an image. A 400x100 bitmap in a 200 px wide view with 100 px rows scales
        // by 0.5 to 200x50, drawn at left 0 and 25 px below the row top.
        float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) itemHeight / bitmap.getHeight()));
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2f;
        float y = top + (itemHeight - height) / 2f;
        mRect.set(left, y, left + width, y + height);
        // Alpha falls linearly from 255 at the centre to 76 at one row away or more; half a row
        // away gives 165.
        mPaint.setAlpha((int) (255 * (1 - 0.7f * Math.min(1f, Math.abs(distance)))));
        canvas.drawBitmap(bitmap, null, mRect, mPaint);
    }
}
