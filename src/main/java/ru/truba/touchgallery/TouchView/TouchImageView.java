/*
 * Image view that always draws through its own Matrix and adds pinch zoom, double-tap zoom and
 * one-finger panning on top of a base placement. resetMatrix derives that placement from the view
 * size, the drawable's intrinsic size and the scale type saved in mFitType. It reruns whenever any
 * of these change and sets mScale back to 1. zoomTo and panning post onto the same matrix and then
 * call fixTranslation to recentre the image or close gaps, and canScrollHorizontally reports
 * whether a pan can still move.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动、双击放大/还原的图片。
 * 图片始终以矩阵绘制：setScaleType 给出的是未缩放时的摆放方式（CENTER 原大居中，CENTER_INSIDE 只缩小不放大，
 * CENTER_CROP 铺满，其余为适应控件居中）。单击触发 OnClickListener。
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private Matrix mMatrix;
    /**
     * The scale type callers asked for; the view itself is put back to MATRIX in init and in every
     * later setScaleType.
     */
    private ScaleType mFitType;
    /** 相对于未缩放摆放的放大倍数 */
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private final RectF mRect = new RectF();

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        // Calls the base method directly, because the override would record MATRIX as the fit
        // type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles around the tapped point: a zoomed image goes back to the base placement,
                // an unzoomed one goes to DOUBLE_TAP_SCALE.
                zoomTo(isZoomed() ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }
        });
        resetMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // 父类构造时也会调用，此时 mMatrix 尚未创建
        mFitType = scaleType;
        if (mMatrix != null) {
            super.setScaleType(ScaleType.MATRIX);
            resetMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** 是否处于放大状态 */
    public boolean isZoomed() {
        // A scale up to 1.01 counts as unzoomed, so a scale left just above 1 after pinching
        // neither pans nor reports that it can scroll.
        return mScale > 1.01f;
    }

    /** 按 mFitType 摆放图片，放大倍数回到 1 */
    private void resetMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        mScale = 1f;
        mMatrix.reset();
        // With no drawable, no laid-out size or no intrinsic size, the matrix stays identity;
        // onSizeChanged reruns this once a size exists.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            setImageMatrix(mMatrix);
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Example: a 1000x500 image in a 500x500 view gives fit 0.5. The default and CENTER_INSIDE
        // place it at 500x250, CENTER keeps 1.0, and CENTER_CROP takes the larger ratio 1.0 and
        // shifts it 250 pixels left.
        float fit = Math.min(vw / dw, vh / dh);
        float scale;
        if (mFitType == ScaleType.CENTER) {
            scale = 1f;
        } else if (mFitType == ScaleType.CENTER_INSIDE) {
            scale = Math.min(1f, fit);
        } else if (mFitType == ScaleType.CENTER_CROP) {
            scale = Math.max(vw / dw, vh / dh);
        } else {
            scale = fit;
        }
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, scale));
        // The lower clamp rebuilds the base placement instead of scaling, which also discards any
        // pan.
        if (target == 1f) {
            resetMatrix();
            return;
        }
        // Relative factor: going from zoom 2 to 2.5 posts 1.25 around the focus point.
        float factor = target / mScale;
        mScale = target;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /**
     * Returns the shared mRect, which is overwritten on each call.
     */
    private RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            mRect.setEmpty();
        } else {
            mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(mRect);
        }
        return mRect;
    }

    /** 图片比控件小的方向居中，比控件大的方向不露出空白 */
    private void fixTranslation() {
        RectF r = getImageRect();
        float dx = 0;
        float dy = 0;
        int vw = getWidth();
        int vh = getHeight();
        // Example on a 500-pixel-wide view: an image 1000 wide with left at 100 gets dx -100,
        // which pins its left edge. With left at -600 its right edge sits at 400, so dx is 100.
        if (r.width() <= vw) {
            dx = (vw - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < vw) {
            dx = vw - r.right;
        }
        if (r.height() <= vh) {
            dy = (vh - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < vh) {
            dy = vh - r.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed()) {
            return false;
        }
        RectF r = getImageRect();
        if (direction < 0) {
            // Half-pixel tolerance, so an edge lying on the view edge after float rounding counts
            // as unable to move further.
            return r.left < -0.5f;
        }
        return r.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // 抬起一个手指后以另一个手指继续拖动
            int remain = index == 0 ? 1 : 0;
            mLastX = event.getX(remain);
            mLastY = event.getY(remain);
            break;
        case MotionEvent.ACTION_MOVE:
            // Pans only with one finger, outside a pinch and while zoomed. The last position is
            // updated in every case, so a pan that starts later does not jump.
            if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress() && isZoomed()) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                fixTranslation();
                setImageMatrix(mMatrix);
            }
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        default:
            break;
        }
        return true;
    }
}
