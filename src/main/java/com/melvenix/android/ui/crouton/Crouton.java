/*
 * Keeps a static FIFO queue and at most one displayed crouton, shared across all activities.
 * show() adds to the queue and starts a display only when nothing is showing. displayNext takes
 * entries until one can be added to its activity. hide removes the shown crouton and moves on to
 * the next, or drops a queued one. A timed crouton posts its own hide on a main-looper handler
 * after its duration plus the slide-in time.
 */
package com.melvenix.android.ui.crouton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 界面顶部（或指定容器顶部）滑出的提示条。同一时间只显示一条，其余排队；
 * 按 {@link Configuration} 的时长自动收起，时长为 -1 时一直显示到 {@link #hide(Crouton)}。
 */
public class Crouton {

	private static final long ANIMATION_DURATION = 250;
	/**
	 * Croutons waiting to be shown, in the order show() was called; the list is not synchronized.
	 */
	private static final LinkedList<Crouton> QUEUE = new LinkedList<Crouton>();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	/**
	 * The single crouton currently on screen, or null.
	 */
	private static Crouton sDisplayed;

	private final Activity activity;
	private final CharSequence text;
	private final Style style;
	private final View customView;
	private final int viewGroupResId;
	private Configuration configuration = Configuration.DEFAULT;
	private View view;

	/**
	 * Posted for timed croutons; removeView cancels it.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide(Crouton.this);
		}
	};

	private Crouton(Activity activity, CharSequence text, Style style, View customView, int viewGroupResId) {
		this.activity = activity;
		this.text = text;
		this.style = style;
		this.customView = customView;
		this.viewGroupResId = viewGroupResId;
	}

	/** 显示在 Activity 内容区顶部的文字提示 */
	public static Crouton makeText(Activity activity, CharSequence text, Style style) {
		return new Crouton(activity, text, style, null, 0);
	}

	/** 显示在 id 为 viewGroupResId 的容器中的文字提示 */
	public static Crouton makeText(Activity activity, CharSequence text, Style style, int viewGroupResId) {
		return new Crouton(activity, text, style, null, viewGroupResId);
	}

	/** 显示在 id 为 viewGroupResId 的容器中的自定义 View */
	public static Crouton make(Activity activity, View customView, int viewGroupResId) {
		return new Crouton(activity, null, null, customView, viewGroupResId);
	}

	public Crouton setConfiguration(Configuration configuration) {
		this.configuration = configuration == null ? Configuration.DEFAULT : configuration;
		return this;
	}

	public void show() {
		// Calling show again while a crouton is displayed or queued is ignored, so it appears only
		// once.
		if (sDisplayed == this || QUEUE.contains(this)) {
			return;
		}
		QUEUE.add(this);
		// If another crouton is on screen, this one waits until that one is hidden.
		if (sDisplayed == null) {
			displayNext();
		}
	}

	public static void hide(Crouton crouton) {
		if (crouton == null) {
			return;
		}
		// Hiding the shown crouton removes its view and at once shows the next one. Hiding a
		// queued one only drops it, and hiding one that is neither does nothing.
		if (sDisplayed == crouton) {
			crouton.removeView();
			sDisplayed = null;
			displayNext();
		} else {
			QUEUE.remove(crouton);
		}
	}

	/** 移除该界面所有正在显示和排队中的提示 */
	public static void clearCroutonsForActivity(Activity activity) {
		// Queued entries are removed first, so hiding the shown one below cannot bring up another
		// crouton from the same activity.
		Iterator<Crouton> it = QUEUE.iterator();
		while (it.hasNext()) {
			if (it.next().activity == activity) {
				it.remove();
			}
		}
		if (sDisplayed != null && sDisplayed.activity == activity) {
			hide(sDisplayed);
		}
	}

	private static void displayNext() {
		while (!QUEUE.isEmpty()) {
			Crouton next = QUEUE.poll();
			// Entries whose activity is null, finishing, or has no usable parent view are
			// discarded and the loop tries the next one, so one dead activity does not stall the
			// queue.
			if (next.activity != null && !next.activity.isFinishing() && next.addView()) {
				sDisplayed = next;
				// Example: the default 3000 ms duration hides after 3250 ms, counting the 250 ms
				// slide-in; -1 or 0 posts nothing.
				if (next.configuration.durationInMilliseconds > 0) {
					HANDLER.postDelayed(next.hideRunnable,
							next.configuration.durationInMilliseconds + ANIMATION_DURATION);
				}
				return;
			}
		}
	}

	private boolean addView() {
		ViewGroup parent = null;
		// Uses the requested container when it exists and is a ViewGroup, and otherwise falls back
		// to the activity's content view.
		if (viewGroupResId != 0) {
			View v = activity.findViewById(viewGroupResId);
			if (v instanceof ViewGroup) {
				parent = (ViewGroup) v;
			}
		}
		if (parent == null) {
			parent = activity.findViewById(android.R.id.content);
		}
		if (parent == null) {
			return false;
		}
		view = customView != null ? customView : createTextView();
		// A custom view that is still attached elsewhere is detached first, since a view can have
		// only one parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// In a FrameLayout the view is added last, so it draws over the content; in any other
		// container it is inserted as the first child.
		if (parent instanceof FrameLayout) {
			parent.addView(view, lp); // 盖在内容上面
		} else {
			parent.addView(view, 0, lp);
		}
		// Slides in from one own height above its place down to its place.
		TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(ANIMATION_DURATION);
		view.startAnimation(in);
		return true;
	}

	private void removeView() {
		// Cancels the pending automatic hide so it cannot fire after a manual hide.
		HANDLER.removeCallbacks(hideRunnable);
		if (view != null && view.getParent() instanceof ViewGroup) {
			view.clearAnimation();
			((ViewGroup) view.getParent()).removeView(view);
		}
		view = null;
	}

	private TextView createTextView() {
		TextView tv = new TextView(activity);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Padding is 10 dp converted to pixels on the sides, with half of that at the top and
		// bottom; for example, density 2 gives 20 px and 10 px.
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding / 2, padding, padding / 2);
		tv.setText(text);
		if (style != null) {
			// Resource colors take precedence. Without a background resource the raw
			// backgroundColorValue is used, and without a text color resource a fixed default
			// color is used.
			tv.setBackgroundColor(style.backgroundColorResId != 0
					? activity.getResources().getColor(style.backgroundColorResId) : style.backgroundColorValue);
			tv.setTextColor(style.textColorResId != 0
					? activity.getResources().getColor(style.textColorResId) : 0xFFFFFFFF);
			tv.setGravity(style.gravity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
			// A shadow in a fixed color is drawn only for a positive radius.
			if (style.textShadowRadius > 0) {
				tv.setShadowLayer(style.textShadowRadius, style.textShadowDx, style.textShadowDy, 0xFF444444);
			}
			// The height stays wrap-content unless a height dimension resource is given.
			if (style.heightDimensionResId != 0) {
				height = activity.getResources().getDimensionPixelSize(style.heightDimensionResId);
			}
		}
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return tv;
	}
}
