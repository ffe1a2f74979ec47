/*
 * Binds a horizontal path of departments for switching between them. The list is drawn in reverse,
 * so the list's last element appears first and its first element appears at the end. The end
 * position is styled as the current, non-clickable entry unless it is the only one. Taps on other
 * entries are passed to an optional listener with the item, the adapter position and this adapter.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.LinkedList;

public class DepartmentListSwitchAdapter extends RecyclerView.Adapter<DepartmentListSwitchAdapter.ViewHolder> {


	/**
	 * Held by reference; any change by the owner shows after the adapter is notified.
	 */
	LinkedList<OrgInfo> departmentListSwitch = null;
	private Context context;
	public DepartmentListSwitchAdapter(Context context, LinkedList<OrgInfo> departmentListSwitch) {
		this.departmentListSwitch = departmentListSwitch ;
		this.context = context;
	}
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Styles are reset on every bind because a recycled view may still carry the end-item
		// styling.
		holder.background_img.setBackgroundResource(R.drawable.selector_navor_horizionlistview_item);
		holder.orgNameText.setTextColor(context.getResources().getColor(R.color.accent_fc5));
		holder.back_img.setVisibility(View.VISIBLE);
		// Reverses the order: with 3 items, position 0 reads index 2 and position 2 reads index 0.
		int po=getItemCount() - position-1;
		final OrgInfo item = departmentListSwitch.get(po);
		holder.background_img.setClickable(true);
		
		holder.orgNameText.setText(item.getName());
		holder.background_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onRecyclerItemClickListener !=null){
					// Passes the adapter position, not the reversed list index.
					onRecyclerItemClickListener.itemClick(item,position,DepartmentListSwitchAdapter.this);
				}
			}
		});

		// The end entry (list index 0) gets a white background, black text, no back arrow and no
		// clicks. setClickable(false) comes after setOnClickListener, which would otherwise make
		// the view clickable again. A single item skips this and stays clickable.
		if (position == getItemCount() - 1 && getItemCount()!= 1) {// 最后一项
			holder.background_img.setClickable(false);
			holder.background_img.setBackgroundColor(Color.WHITE);
			holder.orgNameText.setTextColor(Color.BLACK);
			holder.back_img.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return departmentListSwitch.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		View v= LayoutInflater.from(context).inflate(R.layout.department_switch_item, parent, false);
		return new ViewHolder(v) ;
	}

 /**
  * Null until set; taps are then ignored.
  */
 OnRecyclerItemClickListener onRecyclerItemClickListener;

  public void setOnItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
    this.onRecyclerItemClickListener = onRecyclerItemClickListener;
  }
	interface OnRecyclerItemClickListener{
		public void itemClick(OrgInfo item, int position, RecyclerView.Adapter adapter);
	}

	/**
	 * Caches the three child views of department_switch_item so binding does no lookups.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder{
		public LinearLayout background_img;
		public TextView orgNameText;
		public ImageView back_img;
		public ViewHolder(View itemView) {
			super(itemView);
			back_img = (ImageView) itemView.findViewById(R.id.back_img);
			background_img = (LinearLayout) itemView.findViewById(R.id.background_img);
			orgNameText = (TextView) itemView.findViewById(R.id.orgNameText);
		}
	}
}
