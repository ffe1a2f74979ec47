/*
 * Builds, fills and shows a caller card as a system overlay window above the call screen, with a
 * title, a photo and up to three text lines. All state is static, so a process has at most one
 * card. createFloatToast removes any card still shown and rebuilds the views. The add and set
 * methods fill them, showFloatToast attaches the card to the window manager, and a tap or
 * cancelFloatToast detaches it. Setters called before createFloatToast do nothing because the
 * views are still null.
 */
package com.dornemex.eas.eclite.support.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 来电/去电时浮在通话界面上的同事名片（标题、头像、姓名、部门、职务）。
 * 用法：createFloatToast，add*设置内容，showFloatToast显示，cancelFloatToast关闭。
 */
public class PhoneWindowManager {

	/**
	 * Public and static so callers can reach the photo view directly; it is replaced on each
	 * createFloatToast call and is null before the first one.
	 */
	public static ImageView imageView;

	private static WindowManager windowManager;
	private static LinearLayout floatView;
	private static TextView titleView, nameView, departmentView, jobView;
	/**
	 * True only while floatView is attached; it stops showFloatToast from adding the same view
	 * twice and stops cancelFloatToast from removing a view that was never added.
	 */
	private static boolean showing = false;

	private PhoneWindowManager() {
	}

	public static synchronized void createFloatToast(Context context) {
		// Removes a card that is still shown before the static fields are overwritten, since
		// afterwards the old view could no longer be reached for removal.
		cancelFloatToast();
		// The application context is used for the window service and every view, so the card holds
		// no reference to the caller's context.
		Context app = context.getApplicationContext();
		windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		floatView = new LinearLayout(app);
		floatView.setOrientation(LinearLayout.VERTICAL);
		floatView.setBackgroundColor(0xE0333333);
		int pad = dp(app, 12);
		floatView.setPadding(pad, pad, pad, pad);

		titleView = text(app, 13);
		floatView.addView(titleView);

		LinearLayout row = new LinearLayout(app);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(0, pad / 2, 0, 0);
		imageView = new ImageView(app);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int photo = dp(app, 56);
		row.addView(imageView, new LinearLayout.LayoutParams(photo, photo));
		LinearLayout info = new LinearLayout(app);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setPadding(pad, 0, 0, 0);
		nameView = text(app, 18);
		departmentView = text(app, 14);
		jobView = text(app, 14);
		info.addView(nameView);
		info.addView(departmentView);
		info.addView(jobView);
		row.addView(info);
		floatView.addView(row);
	}

	private static TextView text(Context context, int sp) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		// Every line starts hidden, so a field that is never set takes no space in the card.
		tv.setVisibility(View.GONE);
		return tv;
	}

	private static int dp(Context context, int dp) {
		// Rounds to the nearest pixel by adding 0.5 before truncation: 12 dp at density 2.625 is
		// 31.5, plus 0.5 gives 32.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static void setText(TextView tv, String text) {
		if (tv == null) {
			return;
		}
		tv.setText(text);
		// Null, empty or whitespace-only text hides the line; any other text shows it.
		tv.setVisibility(text == null || text.trim().length() == 0 ? View.GONE : View.VISIBLE);
	}

	public static void addTitleView(String title) {
		setText(titleView, title);
	}

	public static void addTextViewName(String name) {
		setText(nameView, name);
	}

	public static void addTextViewDepartment(String department) {
		setText(departmentView, department);
	}

	public static void addTextViewjob(String job) {
		setText(jobView, job);
	}

	public static void addImageView(Bitmap bitmap) {
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public static void setImageResource(int resId) {
		if (imageView != null) {
			imageView.setImageResource(resId);
		}
	}

	@SuppressWarnings("deprecation")
	public static synchronized void showFloatToast() {
		if (floatView == null || windowManager == null || showing) {
			return;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlay windows;
		// older releases use TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// The card takes no key focus and lets touches outside it reach the call screen
		// underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;
		// With gravity TOP, the card sits 120 dp below the top of the screen.
		params.y = dp(floatView.getContext(), 120);
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFloatToast();
			}
		});
		try {
			// addView throws when the overlay permission is missing; showing then stays false, so
			// cancelFloatToast will not try to remove the view.
			windowManager.addView(floatView, params);
			showing = true;
		} catch (RuntimeException e) {
			// 没有悬浮窗权限时不显示
		}
	}

	public static synchronized void cancelFloatToast() {
		if (showing && windowManager != null && floatView != null) {
			try {
				windowManager.removeView(floatView);
			} catch (RuntimeException e) {
				// 已被移除
			}
		}
		showing = false;
	}
}
