package com.google.zxing.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer drawn over the camera preview of the scanner: darkened outside the scan box, the box
 * with its corners, a scan line moving down the box, and the hint text below. Subclasses give the
 * box (getPreviewFramingRect) and the colours; the view redraws every getInvaliteTime() ms.
 */
public abstract class QrCodeForegroundView extends View {

    /** scan type with a line moving down the box */
    public static final String SCAN_TYPE_ZXING = "zxing";

    private static final int CORNER_LENGTH_DP = 18;
    private static final int LINE_STEP_DP = 4;

    protected Resources resources;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private int mLineTop = -1;

    public QrCodeForegroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        mDensity = resources.getDisplayMetrics().density;
    }

    protected abstract int getMaskColor();

    /** colour of the mask while a result image is shown */
    protected abstract int getResultColor();

    /** colour of the corners */
    protected abstract int getFrameColor();

    /** colour of the box border and of the scan line */
    protected abstract int getFrameLineColor();

    protected abstract int getPointColor();

    protected abstract int getCornerWidth();

    /** the scan box in view (screen) coordinates */
    protected abstract Rect getPreviewFramingRect();

    protected abstract String getScanType();

    /** alpha (0-255) of the scan line */
    protected abstract int getOpaque();

    protected abstract boolean isSupportResultPoint();

    protected abstract int getScanTextColor();

    protected abstract String getScanText();

    /** x of the centre of the hint text */
    protected abstract int getScanTextLeft();

    protected abstract int getScanTextSize();

    protected abstract int getScanTextTop();

    /** ms between two frames of the animation */
    protected abstract long getInvaliteTime();

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getPreviewFramingRect();
        // With no box nothing is drawn and no redraw is scheduled, so the animation stops.
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getMaskColor());
        // Four strips around the box, with no overlap, so a translucent mask colour is not doubled
        // anywhere.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        // border
        mPaint.setColor(getFrameLineColor());
        // One-pixel border drawn just inside the box edges.
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 1, mPaint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + 1, frame.bottom, mPaint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right, frame.bottom, mPaint);

        // corners
        int corner = getCornerWidth();
        // 18dp in pixels: at density 3 this is 54.
        int length = (int) (CORNER_LENGTH_DP * mDensity);
        mPaint.setColor(getFrameColor());
        // Each corner is an L of two bars, length long and corner thick.
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + corner, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + length, mPaint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + corner, mPaint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + length, mPaint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + length, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + corner, frame.bottom, mPaint);
        canvas.drawRect(frame.right - length, frame.bottom - corner, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - corner, frame.bottom - length, frame.right, frame.bottom, mPaint);

        // hint
        String text = getScanText();
        if (text != null) {
            mPaint.setColor(getScanTextColor());
            mPaint.setTextSize(getScanTextSize());
            mPaint.setTextAlign(Paint.Align.CENTER);
            // With CENTER alignment x is the text's middle; y is the baseline.
            canvas.drawText(text, getScanTextLeft(), getScanTextTop(), mPaint);
        }

        if (SCAN_TYPE_ZXING.equals(getScanType())) {
            // mLineTop starts at -1, so the first draw puts the line at the top; it wraps back on
            // reaching the bottom corner.
            if (mLineTop < frame.top || mLineTop >= frame.bottom - corner) {
                mLineTop = frame.top + corner;
            } else {
                // 4dp per redraw: at density 3 the line moves 12 pixels.
                mLineTop += (int) (LINE_STEP_DP * mDensity);
            }
            mPaint.setColor(getFrameLineColor());
            mPaint.setAlpha(getOpaque());
            canvas.drawRect(frame.left + corner, mLineTop, frame.right - corner, mLineTop + 2 * mDensity, mPaint);
            // The paint is shared by every step, so later drawing must not inherit the line's
            // alpha.
            mPaint.setAlpha(0xFF);
        }
        // Schedules the next animation step for the box area only; the view keeps animating while
        // it is drawn.
        postInvalidateDelayed(getInvaliteTime(), frame.left, frame.top, frame.right, frame.bottom);
    }
}
