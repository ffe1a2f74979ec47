/*
 * Wraps an input row in a LinearLayout that draws a thin line along its bottom edge and switches
 * that line's colour and up to two icons between a focused and an unfocused look. After inflation
 * it picks out its EditText and ImageView children and registers itself as the EditText's focus
 * listener, so focus changes on the field, or on the layout itself, go through setStatus.
 * setStatus records the status, applies whichever drawable ids were configured for it, and sets
 * the colour that both drawing methods read.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.client.R;

public class LineLinearLayout extends LinearLayout implements
		View.OnFocusChangeListener {

	public static final int STATUS_FOCUSED = 1;
	public static final int STATUS_UNFOCUSED = 2;
	/**
	 * Starts unfocused, so the first setStatus call in init paints the line in normalColor.
	 */
	private int status = STATUS_UNFOCUSED;
	private Paint mPaint;

	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private EditText mEditText;

	/**
	 * -1 marks a drawable as not configured, and setStatus then leaves that icon's image as it is.
	 */
	private int focusedLeftDrawableId = -1;
	private int focusedRightDrawableId = -1;
	private int unfocusedLeftDrawableId = -1;
	private int unfocusedRightDrawableId = -1;

	private int normalColor;
	private int focusColor;
	private int color;

	private Context mContext;
	
	private boolean hasFocus = false;
	
    /**
     * Field initialisers run before the constructor body; both values are recomputed on every draw
     * before they are used.
     */
    int x = getScrollX();
    int w = getMeasuredWidth();

	public LineLinearLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public LineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public LineLinearLayout(Context context, AttributeSet attrs, int defStryle) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View v = getChildAt(i);
				// With several EditText children the last one is kept; of the ImageViews, the
				// first becomes the left icon, the second the right, and any others are ignored.
				if (v instanceof EditText) {
					mEditText = (EditText) v;
				} else if (v instanceof ImageView) {
					if (mLeftIcon == null) {
						mLeftIcon = (ImageView) v;
					} else if (mRightIcon == null) {
						mRightIcon = (ImageView) v;
					}
				}
			}
		}
		// Must run after the loop, because the listener is attached to the mEditText found there.
		addListeners();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(2);
		normalColor = mContext.getResources().getColor(R.color.dividing_line);
		focusColor = mContext.getResources().getColor(R.color.btn_normal);
		color = normalColor;
		// Runs before inflation has set the icons, so at this point only the colour takes effect.
		setStatus(status);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(color);
		x = getScrollX();
        w = getMeasuredWidth();
		// Adding the scroll offset x makes the line reach the right edge of the visible area when
		// the layout is scrolled, and y = getHeight() - 1 is the last pixel row.
		canvas.drawLine(0,getHeight()-1,w+x,getHeight()-1, mPaint);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mPaint.setColor(color);
		x = getScrollX();
        w = getMeasuredWidth();
		// Drawing again after the children keeps the line on top of any child that covers the
		// bottom row.
		canvas.drawLine(0,getHeight()-1,w+x,getHeight()-1, mPaint);
	}

	public void setStatus(int status) {
		this.status = status;
		// Any value other than STATUS_FOCUSED is treated as unfocused.
		if (status == STATUS_FOCUSED) {
			if (mLeftIcon != null && focusedLeftDrawableId != -1) {
				mLeftIcon.setImageResource(focusedLeftDrawableId);
			}
			if (mRightIcon != null && focusedRightDrawableId != -1) {
				mRightIcon.setImageResource(focusedRightDrawableId);
			}
			setColor(focusColor);
		} else {
			if (mLeftIcon != null && unfocusedLeftDrawableId != -1) {
				mLeftIcon.setImageResource(unfocusedLeftDrawableId);
			}
			if (mRightIcon != null && unfocusedRightDrawableId != -1) {
				mRightIcon.setImageResource(unfocusedRightDrawableId);
			}
			setColor(normalColor);
		}
		postInvalidate();
	}

	public void setLeftDrawable(int focusedDrawableId, int unfocusedDrawableId) {
		this.focusedLeftDrawableId = focusedDrawableId;
		this.unfocusedLeftDrawableId = unfocusedDrawableId;
		// Reapplies the current status so the new icon shows at once rather than on the next focus
		// change.
		setStatus(status);
	}

	public void setRightDrawable(int focusedDrawableId, int unfocusedDdawableId) {
		this.focusedRightDrawableId = focusedDrawableId;
		this.unfocusedRightDrawableId = unfocusedDdawableId;
		setStatus(status);
	}

	private void addListeners() {
		try {
			if (mEditText != null) {
				// Replaces any focus listener already set on the EditText.
				mEditText.setOnFocusChangeListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		this.hasFocus = focused;
		if (focused) {
			setStatus(STATUS_FOCUSED);
		} else {
			setStatus(STATUS_UNFOCUSED);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			setStatus(STATUS_FOCUSED);
		} else {
			setStatus(STATUS_UNFOCUSED);
		}
	}	

}
