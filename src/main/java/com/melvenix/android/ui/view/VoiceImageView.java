/*
 * Draws its image clipped to a bottom band whose height is setPercentage's value as a share of the
 * view height.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 录音音量图：只从底部画出图片的 percentage%，音量越大显示越满。
 */
public class VoiceImageView extends ImageView {

	private int mPercentage;

	public VoiceImageView(Context context) {
		super(context);
	}

	public VoiceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 0-100 */
	public void setPercentage(int percentage) {
		// Clamped so out-of-range input stays drawable: 150 becomes 100 and -5 becomes 0.
		mPercentage = Math.max(0, Math.min(100, percentage));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		// Integer math: height 200 at 30 gives top 140, so only rows 140 to 200 show.
		int top = height - height * mPercentage / 100;
		canvas.save();
		canvas.clipRect(0, top, getWidth(), height);
		super.onDraw(canvas);
		canvas.restore();
	}
}
