/*
 * Ring-shaped progress indicator: onMeasure asks for a 48dp square unless the parent imposes a
 * size, and onDraw strokes a faint full circle and then a white arc from twelve o'clock whose
 * sweep is progress/max of 360 degrees.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（图片下载进度）：灰色底环上按 progress/max 画出进度弧。
 */
public class CircleProgress extends View {

    private int mMax = 100;
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        // Clamped to 0..mMax so the sweep in onDraw stays between 0 and 360 degrees; for example
        // setProgress(150) with max 100 draws a full ring.
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 3 * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        // Inset by the stroke width so the stroke is not clipped, then centred along the longer
        // side; on a 200x100 view the square is 100 wide and is shifted 50 pixels right.
        mOval.set(stroke, stroke, size - stroke, size - stroke);
        mOval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0x55FFFFFF);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
    }
}
