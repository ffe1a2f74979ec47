/*
 * Lays out adapter views as a grid of equal square cells inside a given vertical LinearLayout,
 * with one horizontal LinearLayout per row holding up to mColumn cells. The cell width is unknown
 * until the parent is measured, so a one-shot global-layout listener computes it from the parent's
 * width, padding and spacing, then builds the grid. Each rebuild, whether triggered by that
 * listener, setAdapter or the adapter's data-change observer, reuses the existing row layouts and
 * cells as convertViews. recycle unregisters the observer and clears and drops the parent layout.
 */
package com.melvenix.android.ui.view;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class MultiGridView {

	private int gravity = Gravity.CENTER_VERTICAL;     
	
	private LinearLayout lyParentLinearLayout;
	private int mColumn = 4;// 每行列数(行数不限制)
	private int mHorSpace = 10;// 水平间隔
	private int mVerSpace = 10;// 垂直间隔

	/**
	 * -1 means not yet computed; the global-layout listener fills it in, or setmItemWidth sets it
	 * directly.
	 */
	private int mItemWidth = -1;// item 宽度
	
	private BaseAdapter mAdapter;
	private View.OnClickListener mClickListener;
	boolean isOpenByFootView;
	
	public MultiGridView(LinearLayout showLayout) {
		lyParentLinearLayout = showLayout;
		lyParentLinearLayout.removeAllViews();
		lyParentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// This form reports the computed width to any ItemWidthValueListener and leaves the layout
		// visible.
		getMultiItemColumnWidth(true, false);
	}
	
	
	public MultiGridView(LinearLayout showLayout, boolean isOpenByFootView) {
		this.isOpenByFootView = isOpenByFootView;
		lyParentLinearLayout = showLayout;
		lyParentLinearLayout.removeAllViews();
		lyParentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// This form never calls the width listener and, when isOpenByFootView is true, hides the
		// parent once the first grid has been built.
		getMultiItemColumnWidth(false, isOpenByFootView);
	}
	
	// Computes the item width once the parent layout has been measured
	private void getMultiItemColumnWidth(final boolean notifyItemWidth, final boolean hideAfterLayout) {
		ViewTreeObserver viewTree = lyParentLinearLayout.getViewTreeObserver();
		viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				if(lyParentLinearLayout == null){
					return;
				}
				if(mItemWidth<=0){
					// Example: width 460, padding 10 on each side, 4 columns and spacing 10 give
					// (460 - 30 - 20) / 4 = 102, with integer division dropping any remainder.
					int itemWidth = (lyParentLinearLayout.getMeasuredWidth() - (mColumn - 1) * mHorSpace - lyParentLinearLayout.getPaddingLeft() - lyParentLinearLayout.getPaddingRight()) / mColumn;
					// Zero or less means the parent has no usable width yet; the listener stays
					// registered and tries again on the next layout pass.
					if(itemWidth <= 0){
						return;
					}
					// Either branch detaches this listener, so the width is computed and the first
					// grid built only once.
					if(Build.VERSION.SDK_INT ==Build.VERSION_CODES.JELLY_BEAN){
						lyParentLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}else{
						lyParentLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					mItemWidth = itemWidth;
					// Called before initView, so the callback gets the width before any cell is
					// laid out.
					if(notifyItemWidth && itemWidthValueListener!=null){
						itemWidthValueListener.itemWidthCallBack(mItemWidth);
					}
				
					initView();
					if (hideAfterLayout) {
						setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	public interface ItemWidthValueListener{
		public void itemWidthCallBack(int itemWidth);   
	}
	
	private ItemWidthValueListener itemWidthValueListener;
	public void addItemWidthListener(ItemWidthValueListener listener){
		 itemWidthValueListener = listener;
	}
	
	
	public void setVisibility(int visibility){
		lyParentLinearLayout.setVisibility(visibility);
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		mClickListener = clickListener;
	}

	public void setColumn(int column) {
		// Clamped to at least 1 because mColumn divides both the width and the item count.
		mColumn = Math.max(1, column);
	}
	
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	
	public void setmVerSpace(int mVerSpace) {
		this.mVerSpace = mVerSpace;
	}
	
	public void recycle() {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);			
			mAdapter = null;			
		}
		if (lyParentLinearLayout != null) {
			lyParentLinearLayout.removeAllViews();
			lyParentLinearLayout = null;
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		// Passing the current adapter again does nothing, so the observer is never registered
		// twice and no rebuild happens.
		if (mAdapter != adapter) {
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
			}
			mAdapter = adapter;
			if (mAdapter != null) {
				mAdapter.registerDataSetObserver(mDataSetObserver);
			}
			initView();
		}
	}

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			// Any data change rebuilds the whole grid.
			initView();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	};

	@SuppressWarnings("deprecation")
	private LinearLayout createLinearLayout(LinearLayout ll) {
		if (ll == null) {
			ll = new LinearLayout(lyParentLinearLayout.getContext());
		}
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		return ll;
	}

	public void initView() {
		// Nothing is built until both an adapter and a positive cell width exist, so whichever
		// arrives last triggers the build.
		if (mAdapter == null || mItemWidth <= 0) {
			return;
		}
		LinkedList<LinearLayout> mRowsLayouts = new LinkedList<LinearLayout>();
		LinkedList<View> mRecycleViews = new LinkedList<View>();
		int i = 0;
		// Only LinearLayout children are treated as rows; their cells are detached into
		// mRecycleViews so they can be handed back to the adapter.
		for (i = 0; i < lyParentLinearLayout.getChildCount(); i++) {
			View view = lyParentLinearLayout.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout tLayout = (LinearLayout) view;
				mRowsLayouts.add(tLayout);
				for (int j = 0; j < tLayout.getChildCount(); j++) {
					mRecycleViews.add(tLayout.getChildAt(j));
				}
				tLayout.removeAllViews();
			}
		}
		lyParentLinearLayout.removeAllViews();
		LinearLayout tempLayout = null;
		ViewGroup.LayoutParams vParams;
		LinearLayout.LayoutParams lParams;
		// Example: 10 items in 4 columns give ceil(2.5) = 3 rows.
		int sumRow = (int) Math.ceil((float) mAdapter.getCount() / mColumn);
		int row = -1;
		for (i = 0; i < mAdapter.getCount(); i++) {
			// poll returns null once the recycled views run out, so the adapter then gets no
			// convertView; null is passed as the parent.
			View view = mAdapter.getView(i, mRecycleViews.poll(), null);
			view.setClickable(true);
			view.setOnClickListener(mClickListener);
			vParams = view.getLayoutParams();
			if (vParams != null && vParams instanceof LinearLayout.LayoutParams) {
				lParams = (LinearLayout.LayoutParams) vParams;
				// Cells are forced square, mItemWidth on each side.
				lParams.width = mItemWidth;
				lParams.height = mItemWidth;
			} else {
				lParams = new LinearLayout.LayoutParams(mItemWidth, mItemWidth);
				view.setLayoutParams(lParams);
			}
			// The first cell of each row starts a new row layout, reusing an old one if any is
			// left, and gets no left margin; later cells are spaced by mHorSpace.
			if (i % mColumn != 0) {
				lParams.leftMargin = mHorSpace;
			} else {
				row++;
				lParams.leftMargin = 0;
				tempLayout = createLinearLayout(mRowsLayouts.poll());
				lyParentLinearLayout.addView(tempLayout);
			}
			// Every row except the last gets mVerSpace below it, so with 3 rows only rows 0 and 1
			// have a bottom gap.
			if (row != sumRow - 1) {
				lParams.bottomMargin = mVerSpace;
			} else {
				lParams.bottomMargin = 0;
			}
			
			tempLayout.addView(view);
		}

		mRowsLayouts.clear();
		mRecycleViews.clear();
	}

	public void setmItemWidth(int mItemWidth) {
		// A positive width set here lets initView build without waiting for layout and makes the
		// global-layout listener skip its own computation.
		this.mItemWidth = mItemWidth;
	}

}
