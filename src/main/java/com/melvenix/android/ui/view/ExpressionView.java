/*
 * Builds a paged emoticon picker inside views the activity already holds, and tracks the soft
 * keyboard so the picker and keyboard take turns. At construction it sizes the pager from the
 * screen width. It then resolves each emoticon name in ExpressionUtil.smileId to a drawable id by
 * reflection and creates one seven-column GridView per page of 20 emoticons, each ending in a
 * delete cell. A ViewPager and a row of dot images show the pages. A global layout listener
 * compares the root view's height with its first measured height to tell whether the keyboard is
 * up, and it reports changes through OnExpressionStatusChangeListener. Callers should call
 * recycle() to remove that listener.
 */
package com.melvenix.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.android.ui.adapter.MyPagerAdapter;
import com.melvenix.android.ui.adapter.SmileImageAdapter;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.GifExpressionUtil;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionView {

	/**
	 * Seven columns by three rows gives 21 cells: 20 emoticons plus the delete button.
	 */
	private final int mColumn = 7; // 每页显示表情的列数
	private final int mHorSpace = 0;// 水平间距
	private final int mVerSpace = 0;// 垂直间距
	private final int mItemPerPage = 21;
	private Activity actParentActivity;

	private LinearLayout lyParentLayout;
	private ViewPager mPager;// 滑动控件
	private View.OnClickListener mDeleteClickListener;
	private EditText mInputEditText;

	/**
	 * Emoticons per page; it is used both for the page count and for indexing smileId and
	 * smileText.
	 */
	private final int mSmilePerPage = 20;// 每页显示个数;

	private int mItemW = 0;// 表情缩放后的实际宽度
	private int mItemH = 0;// 表情缩放后的实际高度

	/**
	 * Set by createListView and read by initDotLayout, so the list must be built before the dots.
	 */
	private int mPages = 0;

	/**
	 * The root view height from the first layout pass that measures it non-zero, taken as the
	 * height with no keyboard.
	 */
	private int mRootViewOrgHeight = 0;
	/**
	 * Set by show() when no keyboard is up, so that the next layout pass at the original height
	 * shows the panel.
	 */
	private boolean mShowTip = false;

	private OnExpressionStatusChangeListener mOnExpressionStatusChangeListener;

	private View vRootView;

	/**
	 * Set when the delayed show runs, so that the layout pass its own visibility change causes is
	 * not reported as the keyboard closing.
	 */
	private boolean mCallBackTip = false;
	
	/**
	 * Set by show() while the keyboard is up, so that the next shrunken-height layout pass does
	 * not hide the panel just made visible.
	 */
	private boolean	isShowing = false;

	public interface OnExpressionStatusChangeListener {
		public void onChange(boolean isShow);

		public void onInputManagerChange(boolean isShow);
	}

	public void setOnExpressionStatusChangeListener(OnExpressionStatusChangeListener listener) {
		mOnExpressionStatusChangeListener = listener;
	}

	/**
	 * Allows 100 px of slack. For example, an original height of 1800 and a measured 1750 count as
	 * equal, while 1100 counts as the keyboard being open.
	 */
	private boolean isEqualsOrg() {
		return Math.abs(mRootViewOrgHeight - vRootView.getMeasuredHeight()) < 100;
	}

	/**
	 * Runs on every layout pass of the panel's tree and decides from the root height whether the
	 * keyboard is open.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (mRootViewOrgHeight == 0) {
				mRootViewOrgHeight = vRootView.getMeasuredHeight();
			}
			// Nothing is decided until a non-zero original height has been captured.
			if (mRootViewOrgHeight > 0) {
				if (isEqualsOrg()) {
					// A show() request is pending, so the panel appears 120 ms later and the
					// listener hears both that the panel is shown and onInputManagerChange(true).
					if (mShowTip) {
						mShowTip = false;
						lyParentLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								mCallBackTip = true;
								lyParentLayout.setVisibility(View.VISIBLE);
								if (mOnExpressionStatusChangeListener != null) {
									mOnExpressionStatusChangeListener.onChange(true);
									mOnExpressionStatusChangeListener.onInputManagerChange(true);
								}
							}
						}, 120);
					} else if (!mCallBackTip) {
						// A real return to full height with the panel hidden is reported as
						// onInputManagerChange(false).
						if (mOnExpressionStatusChangeListener != null && !isShow()) {
							mOnExpressionStatusChangeListener.onInputManagerChange(false);
						}
					} else {
						// Swallows the one layout pass caused by the delayed show, then resumes
						// normal reporting.
						mCallBackTip = false;
					}
					
				} else {
					// The height differs, so the keyboard is taken as open. The panel is hidden
					// unless show() just opened it during this same keyboard state.
					if(!isShowing){
						lyParentLayout.setVisibility(View.GONE);
					}else{
						isShowing = false;
					}
					if (mOnExpressionStatusChangeListener != null) {
						mOnExpressionStatusChangeListener.onChange(false);
					}
					if (mOnExpressionStatusChangeListener != null) {
						mOnExpressionStatusChangeListener.onInputManagerChange(true);
					}
				}
			}
		}
	};

	public ExpressionView(Activity activity, EditText editText, View rootView, int parentLayoutHeight) {
		actParentActivity = activity;

		lyParentLayout = (LinearLayout) activity.findViewById(R.id.status_new_expression_item_layout);
		mPager = (ViewPager) activity.findViewById(R.id.status_new_expression_item_vPager);

		mInputEditText = editText;
		initLayout(parentLayoutHeight);
		// The root view is stored before the listener is registered, because the listener reads
		// it.
		vRootView = rootView;
		ViewTreeObserver vto = lyParentLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	public ExpressionView(Activity activity, EditText editText, View rootView) {
		this(activity, editText, rootView, 0);
	}

	/**
	 * The API level check picks the removal method name the platform offers for that level.
	 */
	@SuppressLint("NewApi")
	public void recycle() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
			lyParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
		} else {
			lyParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
		}
	}

	/**
	 * The mItemW guard makes this run once. Example: a 1080 px screen with no pager padding gives
	 * a grid width of 1080 and cells of 1080 / 7 = 154 px, so the pager is 3 × 154 = 462 px tall.
	 */
	private void initLayout(int parentLayoutHeight) {
		if (mItemW == 0) {
			int screenWidth = actParentActivity.getResources().getDisplayMetrics().widthPixels;
			if (parentLayoutHeight > 0) {
				// A positive height fixes the panel's height; zero leaves the layout's own size.
				lyParentLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, parentLayoutHeight));
			}
			int gridWidth = screenWidth - mPager.getPaddingLeft() - mPager.getPaddingRight();
			int quW = (gridWidth + mHorSpace);
			mItemW = quW / mColumn;
			mItemH = mItemW;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, mItemH * /* row个数 */3
					+ mPager.getPaddingTop() + mPager.getPaddingBottom());
			mPager.setLayoutParams(params);

			initPager(createListView());
			initDotLayout();

			// The first page's dot is highlighted, because the dots are created with no image.
			loadImageDot(0);
		}
	}

	public void setDeleteOnClickListener(View.OnClickListener clickListener) {
		this.mDeleteClickListener = clickListener;
	}

	public boolean isShow() {
		return lyParentLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * If the root height differs from the original, the keyboard is taken as up and the panel
	 * shows at once. Otherwise showing waits for the layout listener. An already visible panel is
	 * left alone.
	 */
	public void show() {
		if (!isShow()) {
			if (mRootViewOrgHeight != vRootView.getMeasuredHeight()) {
				isShowing = true;
				lyParentLayout.setVisibility(View.VISIBLE);
				if (mOnExpressionStatusChangeListener != null) {
					mOnExpressionStatusChangeListener.onChange(true);
				}
			} else {
				mShowTip = true;
			}
		}
	}

	/**
	 * Hides at once and always reports onChange(false), even when the panel was already hidden.
	 */
	public void hide() {
		lyParentLayout.setVisibility(View.GONE);
		if (mOnExpressionStatusChangeListener != null) {
			mOnExpressionStatusChangeListener.onChange(false);
		}
	}

	private ArrayList<View> createListView() {
		List<Map<String, Object>> emotionsList = getEmotions();
		// Rounds up so that a partial last page gets its own grid. For example, 45 resolved
		// emoticons give 3 pages.
		mPages = (int) Math.ceil(emotionsList.size() / (float) mSmilePerPage);
		ArrayList<View> listViews = new ArrayList<View>();
		for (int i = 0; i < mPages; i++) {
			GridView view = createGridView(i, mInputEditText);
			view.setHorizontalSpacing(mHorSpace);
			view.setVerticalSpacing(mVerSpace);
			view.setNumColumns(mColumn);
			listViews.add(view);
		}
		return listViews;
	}

	private void initPager(ArrayList<View> listViews) {
		mPager.setAdapter(new MyPagerAdapter(actParentActivity, listViews));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int pagerNum) {
				loadImageDot(pagerNum);
			}
		});
		// Page 0 is selected explicitly; the page listener then keeps the dots in step on later
		// swipes.
		mPager.setCurrentItem(0);
	}

	/**
	 * Highlights the dot at pagerNum and dims all the others. An index past the dot count leaves
	 * every dot dimmed.
	 */
	public void loadImageDot(int pagerNum) {
		LinearLayout point = (LinearLayout) actParentActivity.findViewById(R.id.status_new_expression_item_imageDot);
		for (int i = 0; i < point.getChildCount(); i++) {
			if (i == pagerNum) {
				((ImageView) point.getChildAt(i)).setImageResource(R.drawable.common_img_pagedot_normal);
			} else {
				((ImageView) point.getChildAt(i)).setImageResource(R.drawable.common_img_pagedot_disable);
			}
		}
	}

	private void initDotLayout() {
		// 初始化Image滚动条
		LinearLayout point = (LinearLayout) actParentActivity.findViewById(R.id.status_new_expression_item_imageDot);
		point.removeAllViews();
		// Each dot is a square the size of the normal dot drawable's intrinsic width, with half
		// that width as margin on each side.
		int w = actParentActivity.getResources().getDrawable(R.drawable.common_img_pagedot_normal).getIntrinsicWidth();
		ImageView[] status = new ImageView[mPages];
		for (int i = 0; i < mPages; i++) {
			status[i] = new ImageView(actParentActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
			params.setMargins(w / 2, 0, w / 2, 0);
			status[i].setLayoutParams(params);
			point.addView(status[i]);
		}
	}

	/**
	 * Looks up each name as a static field of R.drawable and stores its int id under the key
	 * "image". A name that fails to resolve is logged and skipped, so the list can be shorter than
	 * smileId.
	 */
	public static List<Map<String, Object>> getEmotions() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ExpressionUtil.smileId.length; i++) {
			try {
				int id = Integer.parseInt((R.drawable.class.getDeclaredField(ExpressionUtil.smileId[i])).get(null)
						.toString());
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", id);
				listItems.add(listItem);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return listItems;
	}

	/**
	 * Stores each GIF name string itself under "image", in list order, with no resource lookup.
	 */
	public static List<Map<String, Object>> getGifEmotions() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < GifExpressionUtil.mNamesList.size(); i++) {
			try {
				String id = GifExpressionUtil.mNamesList.get(i);
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", id);
				listItems.add(listItem);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return listItems;
	}

	private GridView createGridView(final int index, final EditText edit) {
		GridView view = new GridView(actParentActivity);

		int aryLen = mSmilePerPage;
		// On the last partial page the count is the remainder. With 45 names, page 2 gives 60 >
		// 45, so 45 % 20 = 5 emoticons.
		if ((index + 1) * aryLen > ExpressionUtil.smileId.length) {
			aryLen = ExpressionUtil.smileId.length % aryLen;
		}
		
		int []	imageIds = new int[aryLen + 1];//这里的“＋1”表示为表情布局中的最后一个删除按钮
		int id;
		for (int i = 0; i < aryLen; i++) {
			try {
				id = Integer.parseInt((R.drawable.class.getDeclaredField(ExpressionUtil.smileId[index * mSmilePerPage
						+ i])).get(null).toString());
				// A name that fails to resolve leaves 0 in its slot, while the delete cell keeps
				// its position.
				imageIds[i] = id;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		//为按钮设置删除图片
		imageIds[aryLen] = R.drawable.status_btn_delete_normal;
		
		SmileImageAdapter adapter = new SmileImageAdapter(actParentActivity, imageIds);
		adapter.setItemWH(mItemW, mItemH);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every cell but the last is an emoticon; the last cell goes to the delete
				// listener with the clicked view.
				if (position < parent.getAdapter().getCount() - 1) {
					// The text index uses the same page offset as the image lookup, so smileText
					// must line up with smileId.
					String zhongwen = ExpressionUtil.smileText[index * mSmilePerPage + position];
					StringBuffer sb = new StringBuffer(edit.getText().toString());
					// The text is inserted at the selection end, and the whole text is rebuilt so
					// bracketed tokens render as images.
					int start = edit.getSelectionEnd();
					sb.insert(start, zhongwen);
					SpannableString spannableString = ExpressionUtil.getExpressionString(actParentActivity,
							sb.toString(), "\\[\\S*?\\]");
					edit.setText(spannableString);
					// Puts the cursor right after the inserted text. Example: inserting a
					// 4-character token at offset 10 leaves the cursor at 14.
					edit.setSelection(zhongwen.length() + start);
				} else if (mDeleteClickListener != null) {
					mDeleteClickListener.onClick(view);
				}
			}
		});
		return view;
	}
}
