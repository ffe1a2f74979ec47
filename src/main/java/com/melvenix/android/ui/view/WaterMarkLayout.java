/*
 * LinearLayout that, once its children are drawn, can paint a text watermark over them through the
 * shared watermark drawing helper. Callers set the company name, user name, start height and the
 * show flag. The paint and path are made once in the constructor and reused on each draw. The
 * width captured in onMeasure is passed with the start height as the drawing area.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvenix.android.util.WaterMarkDrawCanvasUtils;

public class WaterMarkLayout extends LinearLayout {

	Paint paint;
	Path path;

	int windowHeigh = 0;
	int windowWidth = 0;
	private boolean isShowWaterMark = false;
	private String waterMarkUserName;
	private String waterMarkCompanyName;
	private int startHeight = 0;// 绘制水印初始高度

	public WaterMarkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = WaterMarkDrawCanvasUtils.initWaterMarkPain(context);
		if (path == null) {
			path = new Path();
		}
	}

	public void setStartHeight(int startHeight) {
		this.startHeight = startHeight;
	}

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
		windowHeigh = getMeasuredHeight();
		windowWidth = getMeasuredWidth();
	}

	/**
	 * The watermark is drawn after super.dispatchDraw so it lands on top of the children rather
	 * than under them.
	 */
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isShowWaterMark) {
			WaterMarkDrawCanvasUtils.DrawWaterMark(getContext(), canvas, paint,
					path, waterMarkCompanyName, waterMarkUserName, windowWidth,
					startHeight);
		}
	}
}
