/*
 * Backs a grid menu whose items can be reordered. Each item shows a selected or normal icon, a
 * label, and an unread badge. Selection lives in each item's itemSelected flag plus
 * currentMenuSelection: -1 means scan the flags, -2 means select item 0 when it is next drawn, and
 * any other value is the index. onChange moves an item and hides its target cell, and setItemHide
 * redraws the grid. When isNeedSave is true, the item order is written to SAVE_FILE_NAME on a
 * background task.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.GridMenuItem;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.MutilClickGesture;
import com.melvenix.android.util.FileSaveManager;
import com.melvenix.client.R;

import java.util.Collections;
import java.util.List;

public class GVMenuAdapter extends BaseAdapter{

	// 菜单项集合
	private List<GridMenuItem> datas;
	private Context ctx;
	private MutilClickGesture mGesture;
	private LayoutInflater mInflater;
	/**
	 * The position drawn invisible, used while an item is being moved; -1 means none.
	 */
	private int mHidePosition = -1;
	private int currentMenuSelection = -1;

	private boolean isNeedSave = true;
	
	/**
	 * The same file name is used both to save the list and to load it.
	 */
	public final static String SAVE_FILE_NAME = "GridMenuItem.sortlist";

	public GVMenuAdapter(Context aCtx, List<GridMenuItem> aDatas) {
		this.ctx = aCtx;
		mInflater = LayoutInflater.from(ctx);
		this.datas = aDatas;
	}
	
	public void setMutilClickGesture(MutilClickGesture muti){
		mGesture = muti;
	}
	
	public void setIsNeedSave(boolean aIsNeedSave){
		isNeedSave = aIsNeedSave;
	}

	@Override
	public int getCount() {
		// 总共有多少条目
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		GridMenuItem item = datas.get(position);

		// A new view is inflated on every call and convertView is ignored. So the llDetails tag is
		// always empty, a new BadgeView is built each time, and no old listener or invisibility
		// carries over.
		View v = mInflater.inflate(R.layout.act_footer_menu_item, null);
		ImageView icon = (ImageView) v.findViewById(R.id.footer_menu_item_icon);
		TextView text = (TextView) v.findViewById(R.id.footer_menu_item_text);
		
		
		// In the -2 state, drawing position 0 sets only item 0's flag. Other items' flags are left
		// as they are.
		if (currentMenuSelection == -2) {
			if (position == 0) {
				currentMenuSelection = 0;
				item.itemSelected = true;
			}
		}

		icon.setImageResource(item.itemSelected ? item.iconDownRid : item.iconNormalRid);
		text.setTextColor(item.itemSelected ? ctx.getResources().getColor(R.color.timeline_types_text_selected) : ctx.getResources().getColor(R.color.timeline_types_text_normal));
		text.setText(item.itemStrRid);

		View llDetails = v.findViewById(R.id.footer_menu_item_ll_details);
		BadgeView badgeView = (BadgeView) llDetails.getTag();
		if (null == badgeView) {
			badgeView = new BadgeView(ctx, llDetails);
			badgeView.setBadgePosition(2);
			llDetails.setTag(badgeView);
		}
		
		if (item.unReadCount > 0) {
			// Counts above 99 show as "N", so 120 shows "N" and 7 shows "7".
			badgeView.setText(item.unReadCount > 99 ? "N" : String.valueOf(item.unReadCount));
			// Unread type 2 shows a plain badge, type 0 shows the big dot drawable, and any other
			// type shows the icon only.
			if (item.unReadType == 2) {
				badgeView.show();
			} else if (item.unReadType == 0) {
				badgeView.show(R.drawable.common_tip_dot_big);
			} else {
				badgeView.showOnlyIcon(true, 0, 3);
			}
			
		} else {
			badgeView.hide();
		}
		
		if(position ==  mHidePosition){
			v.setVisibility(View.INVISIBLE);
		}
		
		// 原始位置为0的菜单项把触摸事件交给手势处理
		if (item.orgPosition == 0 && mGesture != null) {
			v.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Returning the gesture's result lets it consume the event before the grid
					// handles it.
					return mGesture.onTouchEvent(event);
				}
			});
		}

		return v;
	}

	public void removeCurrentSelection() {
		currentMenuSelection = -2;
	}

	/**
	 * For -1 or -2, this returns the first flagged item and falls back to 0 if none is flagged.
	 * Otherwise it returns the stored index.
	 */
	public int getCurrentSelection() {
		if (currentMenuSelection == -1 || currentMenuSelection == -2) {
			for (int i = 0; i < datas.size(); i++) {
				GridMenuItem item = datas.get(i);
				if (item.itemSelected)
					return i;
			}
		} else
			return currentMenuSelection;
		return 0;
	}

	/**
	 * Returns 0 when nothing matches, which looks the same as a match at index 0.
	 */
	public int getPositionByStrRid(int aItemStrId) {
		for (int i = 0; i < datas.size(); i++) {
			GridMenuItem item = datas.get(i);
			if (aItemStrId == item.itemStrRid)
				return i;
		}
		return 0;
	}

	/**
	 * Only the item at index is updated, so an index out of range changes nothing. The grid is
	 * then redrawn with no hidden cell.
	 */
	public void setItemUnreadCount(final int index, final  long count, final int aUreadType){

		for (int i = 0; i < this.getCount(); i++) {
			GridMenuItem item = (GridMenuItem) this.getItem(i);
			if (index == i) {
				item.unReadCount = count;
				item.unReadType = aUreadType;
			}
		}
		
		setItemHide(-1);
	}

	/**
	 * Flags only the item at downPosition, or none if it is out of range. It then redraws and
	 * saves the new state.
	 */
	public void setSelectedIconRes(int downPosition) {
		currentMenuSelection = downPosition;
		for (int i = 0; i < this.getCount(); i++) {
			GridMenuItem item = (GridMenuItem) this.getItem(i);
			item.itemSelected = downPosition == i;
		}
		setItemHide(-1);
		saveListDatas();
	}
	
	/**
	 * Moves one item by swapping it step by step. For example, from=1 and to=3 swaps (1,2) then
	 * (2,3): the old item 1 lands at 3 and items 2 and 3 shift down to 1 and 2. Selection is reset
	 * to -1 so it is rescanned from the flags, which move with their items. Position to is hidden.
	 */
	public void onChange(int from,int to){
		currentMenuSelection = -1;
		GridMenuItem temp = datas.get(from);
		if(from<to){
			for(int i=from; i<to; i++){
			  Collections.swap(datas, i, i+1);
			}
		}else if(from>to){
			for(int i=from; i>to; i--){
			  Collections.swap(datas, i, i-1);
			}
		}
		datas.set(to, temp);
		
		setItemHide(to);
	}
	
	public List<GridMenuItem> getLocalListDatas(){
		// The deserialized object is cast without a check. Returns null when saving is turned off.
		return isNeedSave ? (List<GridMenuItem>) FileSaveManager.getInfosFromFile(ctx, SAVE_FILE_NAME) : null;
	}
	
   /**
 	* 将列表数据保存到本地
 	**/
	public void saveListDatas(){
		// A null or empty list is never written.
		if (isNeedSave && datas != null && datas.size() > 0) {
			
			TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<List<GridMenuItem>>() {
				
				@Override
				public void success(List<GridMenuItem> data) {
	
				}
				
				@Override
				public void run(List<GridMenuItem> data) throws AbsException {
					// Runs on the background task and writes whatever datas holds at that moment,
					// so edits made before the task runs are included.
					FileSaveManager.saveInfosToFile(ctx, SAVE_FILE_NAME, datas);
				}
				
				@Override
				public void fail(List<GridMenuItem> data, AbsException exception) {
	
				}
			});
		}
	}
	
	/**
	 * Pass -1 to hide no cell. Every call triggers a redraw.
	 */
	public void setItemHide(int position) {
		mHidePosition = position;
		notifyDataSetChanged();
	}

}
