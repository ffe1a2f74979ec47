/*
 * Lists address candidates for picking a location: the first entry is drawn as a single area line
 * and every later entry as a place row with a feature name and formatted address. The public
 * index, set through setCurrent, marks which row shows the selection tick. It starts at 0, so the
 * first row is ticked until changed. setCurrent and setDataSet do not refresh the list by
 * themselves.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

public class SelectLocationAddressAdapter extends BaseAdapter {
	private Context ctx;
	private List<Address> mAddress;
	LayoutInflater mInflater;
	
	
	/**
	 * Position of the ticked row; a value outside the list range leaves every row unticked.
	 */
	public int index = 0;
	
	public SelectLocationAddressAdapter(Context ctx,List<Address> mAddress) {
		this.ctx = ctx;
		this.mAddress = mAddress;
		
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * 如果mAddress为null,则返回的数量为0
	 */
	public int getCount() {
		return mAddress == null ? 0 : mAddress.size();
	}

	/*
	 * 获得索引对应的地址
	 */
	public Address getItem(int position) {
		return mAddress.get(position);
	}

	/*
	 * 返回当前项的索引
	 */
	public long getItemId(int position) {
		return position;
	}

	public static class ContactViewHolder {
		public TextView featureName;

		public TextView addressName;

		public TextView areaName;

		public String id;
		public LinearLayout layoutArea;
		public ImageView iv_loc;

		public LinearLayout layoutPOI;

		public ImageView selected;
		public ImageView annex_more;


	}
	
	public void setDataSet(List<Address> dataSet) {
		this.mAddress = dataSet;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
				convertView = mInflater.inflate(R.layout.select_location_item, null);
		}

		ContactViewHolder holder = (ContactViewHolder)convertView.getTag();
		
		if(holder == null) {
		   holder = new ContactViewHolder();
		   holder.featureName = (TextView) convertView.findViewById(R.id.tv_feature);
		   holder.addressName = (TextView) convertView.findViewById(R.id.tv_address);
		   holder.areaName = (TextView) convertView.findViewById(R.id.tv_area);
		   holder.iv_loc = (ImageView) convertView.findViewById(R.id.iv_loc);
		   holder.layoutArea = (LinearLayout) convertView.findViewById(R.id.layout_area);
		   holder.layoutPOI = (LinearLayout) convertView.findViewById(R.id.layout_poi);
		   holder.selected = (ImageView) convertView.findViewById(R.id.select_area);
		}
		// INVISIBLE rather than GONE keeps the tick's space in unticked rows.
		if (index == position) {
			holder.selected.setVisibility(View.VISIBLE);
		}else {
			holder.selected.setVisibility(View.INVISIBLE);
		}
		holder.iv_loc.setVisibility(View.GONE);
		
		Address addr = getItem(position);
		
		// A null address leaves the row's text as the recycled view last had it.
		if(addr != null) {
			// Position alone picks the layout: row 0 shows only the area layout, rows 1 and up
			// show the place layout.
			if(position > 0) {
				holder.iv_loc.setImageResource(R.drawable.location_1);
				holder.layoutPOI.setVisibility(View.VISIBLE);
				holder.layoutArea.setVisibility(View.GONE);
				holder.featureName.setText(addr.getFeatureName());
				holder.addressName.setText(Utils.formatAddress(addr));
				// Any "[]" is stripped from the feature name and the address; a null feature name
				// becomes an empty string.
				holder.featureName.setText(addr.getFeatureName() != null ? addr.getFeatureName().replace("[]", "") : "");
				holder.addressName.setText(Utils.formatAddress(addr).replace("[]", ""));
			} else {
				holder.iv_loc.setImageResource(R.drawable.location_3);
				holder.layoutPOI.setVisibility(View.GONE);
				holder.layoutArea.setVisibility(View.VISIBLE);
				// The area line is the whole formatted address with "[]" removed.
				holder.areaName.setText(addr != null ? Utils.formatAddress(addr).replace("[]", "") : "");
			}
			
			
		}

		
		
		return convertView;
	}
	
	public void setCurrent(int index) {
		this.index = index;
	}
}
