/*
 * Supplies the cells of a function panel from an insertion-ordered map, one cell per entry, each
 * showing a text looked up as a string resource and an icon set as its background. Each cell gets
 * a BadgeView on its button when first inflated; a tap hides that badge and then passes the view
 * to the outer click listener through onClick. Cell content is found by walking the map up to the
 * requested position.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 *
 *         对话窗口功能项使用的数据适配器
 *
 */
public class SessionFunctionPagerAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private LinkedHashMap mHashMap;
	private Activity mActivity;
	private View.OnClickListener mOnClickListener;
	private ColorStateList mColorStateList;

	public SessionFunctionPagerAdapter(Activity ctx, LinkedHashMap<String, Integer> data,
			View.OnClickListener onClickListener) {
		this.mActivity = ctx;
		this.mInflater = LayoutInflater.from(ctx);
		this.mHashMap = data;
		this.mOnClickListener = onClickListener;
		int textColorNomarl = mActivity.getResources().getColor(R.color.session_message_function_text_normal);
		int textColorPres = mActivity.getResources().getColor(R.color.session_message_function_text_press);
		// Builds mColorStateList from the pressed and normal function text colors.
		this.mColorStateList = Utils.getColorStateList(textColorPres, textColorPres, textColorNomarl, textColorNomarl);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		FuncHolder holder;
		BadgeView badgeView;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.session_func_item, null);
			holder = new FuncHolder(view);
			// The badge is created once per inflated cell and kept in the button's tag, so a
			// recycled cell gets it back from there.
			badgeView = new BadgeView(mActivity, holder.ll_btn_item);
			badgeView.setBadgePosition(2);
			holder.ll_btn_item.setTag(badgeView);
			holder.ll_btn_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The badge is hidden before the outer listener runs.
					BadgeView badgeView = (BadgeView) v.getTag();
					if (badgeView != null) {
						badgeView.hide();
					}
					SessionFunctionPagerAdapter.this.onClick(v);
				}
			});
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FuncHolder) view.getTag();
			badgeView = (BadgeView) holder.ll_btn_item.getTag();
		}
		int index = 0;
		// Walks keys in insertion order until the index reaches position, so each bind costs up to
		// position steps; a position past the end leaves the cell showing what it last showed.
		for (Iterator it = mHashMap.keySet().iterator(); it.hasNext();) {
			int key = (Integer) it.next();
			if (index == position) {
				String text = mActivity.getResources().getString(key);
				holder.text.setText(text);
				holder.icon.setBackgroundResource((Integer) mHashMap.get(key));
				// The badge is tagged with this cell's key.
				badgeView.setTag(key);
				break;
			}
			index++;
		}
		return view;
	}

	@Override
	public int getCount() {
		return mHashMap.size();
	}

	private class FuncHolder {
		ImageView icon;
		TextView text;
		LinearLayout ll_btn_item;

		public FuncHolder(View view) {
			this.icon = (ImageView) view.findViewById(R.id.session_func_item_icon);
			this.text = (TextView) view.findViewById(R.id.session_func_item_text);
			this.ll_btn_item = (LinearLayout) view.findViewById(R.id.ll_btn_item);
		}

	}

	/**
	 * Forwards only when an outer listener is set; setOnClickListener can replace it at any time.
	 */
	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
	}
}
