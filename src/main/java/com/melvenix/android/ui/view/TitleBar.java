/*
 * Builds a title bar with a left button, a centered title, a right button, a pop-up menu button to
 * the left of it, and a bottom divider. Each button shows either an icon with a small word below
 * it or plain text. The background and all text colors are set together, and the status bar can
 * take the bar's color and later get its own color back. The stored background color and the saved
 * status bar color are the state these methods share.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.client.R;

/**
 * 标题栏：左按钮（默认返回）、居中标题、右按钮、右侧弹出菜单按钮。
 * 按钮可显示图标（setXxxBtnIcon）或文字（setXxxBtnText），由 Activity 作为 ActionBar 的自定义 View 使用。
 */
public class TitleBar extends RelativeLayout {

	private static final int DEFAULT_BG_COLOR = 0xFFFFFFFF;
	private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	private static final int DIVIDER_COLOR = 0xFFDDDDDD;

	private TextView mLeftBtn;
	private TextView mTitle;
	private TextView mRightBtn;
	private TextView mPopUpBtn;
	private View mDivider;
	private StatusPopUpWindow mPopUpWindow;

	/**
	 * This is also the color setSystemStatusBg gives the status bar, so set the bar color first.
	 */
	private int mBgColor = DEFAULT_BG_COLOR;
	/** 状态栏原来的颜色，setSystemStatusBg 之前保存，clearSystemStatusBg 时恢复 */
	private Integer mOrgStatusBarColor;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The background starts white, with dark text.
		setBackgroundColor(mBgColor);

		mLeftBtn = createButton(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(mLeftBtn, lp);

		mRightBtn = createButton(context);
		// The right button needs an id before the pop-up button can be placed LEFT_OF it.
		mRightBtn.setId(View.generateViewId());
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(mRightBtn, lp);

		mPopUpBtn = createButton(context);
		// The pop-up button stays hidden until setPopUpBtnStatus shows it.
		mPopUpBtn.setVisibility(View.GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(LEFT_OF, mRightBtn.getId());
		addView(mPopUpBtn, lp);

		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTextColor(DEFAULT_TEXT_COLOR);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(android.text.TextUtils.TruncateAt.END);
		mTitle.setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		// Reserves 80dp on each side for the buttons; longer titles end with an ellipsis.
		lp.leftMargin = lp.rightMargin = dp(80);
		addView(mTitle, lp);

		mDivider = new View(context);
		mDivider.setBackgroundColor(DIVIDER_COLOR);
		// One pixel high, not one dp.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(mDivider, lp);
	}

	private TextView createButton(Context context) {
		TextView btn = new TextView(context);
		btn.setGravity(Gravity.CENTER);
		btn.setMinWidth(dp(48));
		btn.setPadding(dp(12), 0, dp(12), 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btn.setTextColor(DEFAULT_TEXT_COLOR);
		btn.setSingleLine(true);
		return btn;
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 作为 ActionBar 自定义 View 时占满整个宽度
		ViewParent parent = getParent();
		// As the custom view of a Toolbar, the Toolbar's content insets are set to 0 so the bar
		// spans the full width.
		if (parent instanceof Toolbar) {
			((Toolbar) parent).setContentInsetsAbsolute(0, 0);
		}
	}

	/** 只有图标的按钮在图标下配一个词：{图标资源, 文字资源} */
	private static final int[][] ICON_WORDS = {
			{R.drawable.selector_common_btn_back, R.string.btn_back},
			{R.drawable.selector_common_btn_create, R.string.create},
			{R.drawable.selector_common_btn_duoren, R.string.title_btn_members},
			{R.drawable.selector_common_btn_eidt, R.string.footer_menu_weibo},
			{R.drawable.selector_common_btn_file, R.string.files},
			{R.drawable.selector_common_btn_filter, R.string.title_btn_filter},
			{R.drawable.selector_common_btn_invite, R.string.invite},
			{R.drawable.selector_common_btn_more, R.string.title_btn_more},
			{R.drawable.selector_common_btn_refresh, R.string.timeline_menu_refresh},
			{R.drawable.btn_common_share, R.string.share},
			{R.drawable.common_btn_more_press, R.string.title_btn_more},
			{R.drawable.selector_nav_btn_more, R.string.title_btn_more},
			{R.drawable.selector_nav_white_btn_more, R.string.title_btn_more}};

	/**
	 * The word comes from ICON_WORDS. The loop does not stop at a match, so the last matching row
	 * wins, and an icon missing from the table shows no word. The text size drops to 11sp for the
	 * word under the icon.
	 */
	private void showIcon(TextView btn, int resId) {
		btn.setText(null);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		for (int[] iconWord : ICON_WORDS) {
			if (iconWord[0] == resId) {
				btn.setText(iconWord[1]);
			}
		}
		// The icon is drawn on top; the 6dp top padding leaves a gap above it.
		btn.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
		// 上方的图标从顶部内边距处画起，留出一点空隙
		btn.setPadding(btn.getPaddingLeft(), dp(6), btn.getPaddingRight(), 0);
	}

	private void showText(TextView btn, CharSequence text) {
		// Undoes showIcon: 16sp text, no top padding and no drawables, so a button can switch
		// between icon and text.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btn.setPadding(btn.getPaddingLeft(), 0, btn.getPaddingRight(), 0);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		btn.setText(text);
	}

	public void setTopTitle(String title) {
		mTitle.setText(title);
	}

	public void setTopTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setTitleClickListener(OnClickListener listener) {
		mTitle.setOnClickListener(listener);
	}

	public void setLeftBtnIcon(int resId) {
		showIcon(mLeftBtn, resId);
	}

	public void setLeftBtnText(int resId) {
		showText(mLeftBtn, getResources().getString(resId));
	}

	public void setTopLeftClickListener(OnClickListener listener) {
		mLeftBtn.setOnClickListener(listener);
	}

	public TextView getTopRightBtn() {
		return mRightBtn;
	}

	public void setRightBtnIcon(int resId) {
		showIcon(mRightBtn, resId);
	}

	public void setRightBtnText(String text) {
		showText(mRightBtn, text);
	}

	public void setRightBtnText(int resId) {
		showText(mRightBtn, getResources().getString(resId));
	}

	public void setRightBtnStatus(int visibility) {
		mRightBtn.setVisibility(visibility);
	}

	public void setRightBtnEnable(boolean enable) {
		mRightBtn.setEnabled(enable);
		// A disabled button is shown at 40% opacity.
		mRightBtn.setAlpha(enable ? 1f : 0.4f);
	}

	public void setTopRightClickListener(OnClickListener listener) {
		mRightBtn.setOnClickListener(listener);
	}

	public View getPopUpBtn() {
		return mPopUpBtn;
	}

	public void setPopUpBtnIcon(int resId) {
		showIcon(mPopUpBtn, resId);
	}

	public void setPopUpBtnStatus(int visibility) {
		mPopUpBtn.setVisibility(visibility);
	}

	public void setTopPopClickListener(OnClickListener listener) {
		mPopUpBtn.setOnClickListener(listener);
	}

	/** 右侧弹出按钮对应的菜单 */
	public StatusPopUpWindow getPopUpWindow() {
		// Created on first use and reused after that.
		if (mPopUpWindow == null) {
			mPopUpWindow = new StatusPopUpWindow(getContext());
		}
		return mPopUpWindow;
	}

	/**
	 * 设置标题栏背景色及风格
	 *
	 * @param colorResId   背景颜色资源
	 * @param showDivider  是否显示底部分割线
	 * @param lightContent 标题和按钮文字是否用白色（深色背景）
	 */
	public void setTitleBgColorAndStyle(int colorResId, boolean showDivider, boolean lightContent) {
		mDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
		// getColor turns the resource id into a color value before it is stored.
		setTitleBgColor(getResources().getColor(colorResId), lightContent);
	}

	/**
	 * 设置标题栏背景色（颜色值）
	 *
	 * @param lightContent 标题和按钮文字是否用白色（深色背景）
	 */
	public void setTitleBgColor(int color, boolean lightContent) {
		mBgColor = color;
		setBackgroundColor(mBgColor);
		// lightContent gives white to the title and to every button; otherwise they get the
		// default dark text.
		int textColor = lightContent ? 0xFFFFFFFF : DEFAULT_TEXT_COLOR;
		mTitle.setTextColor(textColor);
		mLeftBtn.setTextColor(textColor);
		mRightBtn.setTextColor(textColor);
		mPopUpBtn.setTextColor(textColor);
	}

	/** 系统状态栏使用标题栏的背景色 */
	public void setSystemStatusBg(Activity activity) {
		// Status bar colors need Lollipop; on older versions, or with a null activity, nothing
		// happens.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || activity == null) {
			return;
		}
		Window window = activity.getWindow();
		// Saved only on the first call, so repeated calls keep the real original instead of the
		// title bar color.
		if (mOrgStatusBarColor == null) {
			mOrgStatusBarColor = window.getStatusBarColor();
		}
		// Translucent status must be off and system bar backgrounds must be drawn for
		// setStatusBarColor to show.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(mBgColor);
	}

	/** 恢复 setSystemStatusBg 之前的状态栏颜色 */
	public void clearSystemStatusBg(Activity activity) {
		// Does nothing unless setSystemStatusBg has saved a color.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || activity == null
				|| mOrgStatusBarColor == null) {
			return;
		}
		activity.getWindow().setStatusBarColor(mOrgStatusBarColor);
		// Cleared so that the next setSystemStatusBg saves the current color again.
		mOrgStatusBarColor = null;
	}
}
