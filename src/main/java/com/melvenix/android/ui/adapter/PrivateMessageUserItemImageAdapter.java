/*
 * Supplies the cells of a grid of user avatars with names, where a null user or one without an id
 * is drawn as an add button. Cells are inflated once, get side padding from getGridViewSpacing,
 * and are then reused through the holder in the view tag. Binding happens only when the parent's
 * child count matches the requested position.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

public class PrivateMessageUserItemImageAdapter extends BaseAdapter{

	public String type = "";
	
	private Context  	   ctx;
	private List<User> mDatas;
	
	public PrivateMessageUserItemImageAdapter(Context aCtx, List<User> aDatas)
	{
		ctx    = aCtx;
		mDatas = aDatas;
	}

	public int getCount() {
		// A null list yields zero cells.
		return mDatas == null ? 0 : mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View               view          = null;
		Private_Detail_UserViewHolder holder = null;

		if(convertView == null)
		{
			view   = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.private_message_user_image_header_item, null);
			holder = new Private_Detail_UserViewHolder();
			holder.root = view.findViewById(R.id.root);
			
			holder.portrait    = (ImageView)view.findViewById(R.id.portrait);
			holder.screen_name = (TextView)view.findViewById(R.id.screen_name);
			
			// Padding is set only on inflation, so a recycled cell keeps the value computed when
			// it was created.
			int sapce = getGridViewSpacing();
			holder.root.setPadding(sapce, 0, sapce, 0);				

			view.setTag(holder);
		}
		else
		{
			view  = convertView;
			holder = (Private_Detail_UserViewHolder)view.getTag();
		}

		// For any other call the returned view is not rebound and keeps whatever it last showed.
		if(parent.getChildCount() == position)
		{
			// A null entry or one without id is shown as the "add" button
			if(mDatas.get(position) != null)
			{
				// == Avatar
				holder.screen_name.setVisibility(View.VISIBLE);
				holder.screen_name.setText(mDatas.get(position).screenName);
			
				if(!Utils.isEmptyString(mDatas.get(position).id))
				{
					// The holder records the id of the user this cell shows.
					holder.id         = mDatas.get(position).id;
					String portraitUrl = mDatas.get(position).profileImageUrl;
					// A user without an image URL gets the default portrait and no load.
					if (StringUtils.hasText(portraitUrl)) {
						ImageLoaderUtils.displayImage(portraitUrl,
								holder.portrait, R.drawable.common_img_userpic_normal);
					} else {
						holder.portrait.setImageResource(R.drawable.common_img_userpic_normal);
					}
				}
				else
				{
					holder.screen_name.setVisibility(View.GONE);
					holder.portrait.setImageResource(R.drawable.status_btn_add_normal);
				}				
			}
			else
			{
				holder.screen_name.setVisibility(View.GONE);
				holder.portrait.setImageResource(R.drawable.status_btn_add_normal);				
			}
		}

		return view;
	}

	public void setDataSet(List<User> aDataSet)
	{
		mDatas = aDataSet;
	}
	
	public class Private_Detail_UserViewHolder
	{
		public View          root;
		public String        id;
		public ImageView     portrait;
		public TextView      screen_name;	
	}
	
    /**
     * Takes one fifth of the screen width minus dp2pix(30), subtracts dp2pix(55), and halves the
     * rest; width falls back to 480 when no display size is available. Example: width 1080,
     * dp2pix(30) = 90 and dp2pix(55) = 165 give ((1080 - 90) / 5 - 165) / 2 = (198 - 165) / 2 = 16
     * with integer division.
     */
    private int getGridViewSpacing() 
    {
    	int   sWidth = 480;
    	int[] display = AndroidUtils.Screen.getDisplay();
    	
    	if(display != null && display.length > 0)
    		sWidth = display[0];
    	
    	return ( (sWidth - AndroidUtils.Screen.dp2pix(30)) / 5 - AndroidUtils.Screen.dp2pix(55) ) / 2;
    }	
}
