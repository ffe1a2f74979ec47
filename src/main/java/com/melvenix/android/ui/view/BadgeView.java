/*
 * Draws a count or a dot badge over a corner of a target view. The constructor wraps the target in
 * a new FrameLayout, placed at the target's index with the target's layout params, and adds the
 * badge on top; the badge starts hidden. Position and margins are applied through the badge's
 * FrameLayout.LayoutParams. setText restores text sizing after dot mode has shrunk it.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：贴在目标 View 的某个角上显示数字或小红点。
 * 构造时把目标 View 放进一个同位置的 FrameLayout，角标叠在其上。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_BADGE_COLOR = 0xFFFF3B30;

	private final View mTarget;
	private int mBadgePosition = POSITION_TOP_RIGHT;
	/**
	 * Margins in pixels, used on all four sides; they stay 0 until showOnlyIcon sets them, and
	 * later show calls keep them.
	 */
	private int mMarginH;
	private int mMarginV;
	private GradientDrawable mDefaultBackground;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		setTextColor(0xFFFFFFFF);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		int padH = dp(5);
		setPadding(padH, 0, padH, 0);
		setMinWidth(dp(16));
		setMinHeight(dp(16));
		// Hidden until one of the show methods is called.
		setVisibility(View.GONE);
		attachToTarget();
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5, cast to 8.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 用 FrameLayout 替换目标在父容器中的位置，目标和角标都放进去 */
	private void attachToTarget() {
		// With no target, or a target not yet inside a ViewGroup, the badge is attached to nothing
		// and keeps its default position.
		if (mTarget == null) {
			return;
		}
		ViewParent parent = mTarget.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(mTarget);
		ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
		// Index and lp are read before removal so the container takes the target's exact place;
		// the target must be removed before it can be added to the container.
		group.removeView(mTarget);

		FrameLayout container = new FrameLayout(getContext());
		group.addView(container, index, lp);
		container.addView(mTarget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only now does the badge have FrameLayout params, so the gravity can be applied.
		applyPosition();
	}

	public void setBadgePosition(int position) {
		mBadgePosition = position;
		applyPosition();
	}

	private void applyPosition() {
		// There is nothing to position until attachToTarget has put the badge in its container;
		// the stored position is used once it has.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (mBadgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		// Unknown values fall back to top right, the same as POSITION_TOP_RIGHT.
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		lp.setMargins(mMarginH, mMarginV, mMarginH, mMarginV);
		setLayoutParams(lp);
	}

	private GradientDrawable defaultBackground() {
		// Created once and reused by every show().
		if (mDefaultBackground == null) {
			mDefaultBackground = new GradientDrawable();
			mDefaultBackground.setColor(DEFAULT_BADGE_COLOR);
			// A radius of 8dp on the 16dp minimum height makes the ends fully round.
			mDefaultBackground.setCornerRadius(dp(8));
		}
		return mDefaultBackground;
	}

	/** 以默认的红色圆角背景显示 */
	public void show() {
		setBackground(defaultBackground());
		setVisibility(View.VISIBLE);
	}

	/** 以指定图片作背景显示 */
	public void show(int backgroundResId) {
		setBackgroundResource(backgroundResId);
		setVisibility(View.VISIBLE);
	}

	/** 只显示小红点，不显示文字 */
	public void showOnlyIcon() {
		showOnlyIcon(false, 0, 0);
	}

	/**
	 * 只显示圆点，不显示文字
	 *
	 * @param small        小圆点（6dp），否则 10dp
	 * @param marginHDp    水平方向离目标边缘的距离（dp）
	 * @param marginVDp    垂直方向离目标边缘的距离（dp）
	 */
	public void showOnlyIcon(boolean small, int marginHDp, int marginVDp) {
		setText(null);
		// A small dot is 6dp, otherwise 10dp; padding is cleared so the minimum size equals the
		// dot size.
		int size = dp(small ? 6 : 10);
		setMinWidth(size);
		setMinHeight(size);
		setPadding(0, 0, 0, 0);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(DEFAULT_BADGE_COLOR);
		dot.setSize(size, size);
		setBackground(dot);
		mMarginH = dp(marginHDp);
		mMarginV = dp(marginVDp);
		applyPosition();
		setVisibility(View.VISIBLE);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// A minimum width below 16dp marks dot mode; non-empty text in that mode restores the 16dp
		// minimum and the 5dp side padding. Null or empty text leaves the dot sizing in place.
		if (text != null && text.length() > 0 && getMinWidth() < dp(16)) {
			// 从只显示圆点恢复为显示文字
			setMinWidth(dp(16));
			setMinHeight(dp(16));
			setPadding(dp(5), 0, dp(5), 0);
		}
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
