/*
 * Lays out children like RelativeLayout and, when enabled, paints a watermark over them with the
 * company and user names. It uses a paint from WaterMarkDrawCanvasUtils and a reused path. The
 * width measured on each pass is cached and handed to the drawing call.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melvenix.android.util.WaterMarkDrawCanvasUtils;

/**
 * 可在内容上绘制水印（公司名、用户名）的RelativeLayout，同WaterMarkLayout
 */
public class WaterMarkRelativeLayout extends RelativeLayout {

	private final Paint paint;
	private final Path path = new Path();
	private int windowWidth = 0;
	private boolean isShowWaterMark = false;
	private String waterMarkUserName;
	private String waterMarkCompanyName;

	public WaterMarkRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = WaterMarkDrawCanvasUtils.initWaterMarkPain(context);
	}

	/**
	 * The setters here only store values and do not invalidate, so changes show on the next
	 * redraw.
	 */
	public void setIsShowWaterMark(boolean isShowWaterMark) {
		this.isShowWaterMark = isShowWaterMark;
	}

	public void setWaterMarkCompanyName(String waterMarkCompanyName) {
		this.waterMarkCompanyName = waterMarkCompanyName;
	}

	public void setWaterMarkUserName(String waterMarkUserName) {
		this.waterMarkUserName = waterMarkUserName;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Kept from the latest measure pass; it stays 0 until the first measure.
		windowWidth = getMeasuredWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first so the watermark lands on top of them.
		super.dispatchDraw(canvas);
		if (isShowWaterMark) {
			WaterMarkDrawCanvasUtils.DrawWaterMark(getContext(), canvas, paint, path, waterMarkCompanyName,
					waterMarkUserName, windowWidth, 0);
		}
	}
}
