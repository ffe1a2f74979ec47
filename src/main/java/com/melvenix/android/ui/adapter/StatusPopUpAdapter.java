/*
 * Lists the entries of a status pop-up, each row showing an icon and a title. A row whose item is
 * null or titled "header" instead shows the current user's name and portrait from UserPrefs,
 * taking the portrait only from the image loader's cache. Rows use the view-holder pattern, so
 * child views are looked up once per inflated row.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.impl.StatusPopWindowItem;
import com.melvenix.client.R;

import java.util.ArrayList;

/**
 * A custom adapter which shows an icon and a title for each action item;
 * the "header" item shows the current user's portrait and name.
 * 
 */
public class StatusPopUpAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<StatusPopWindowItem> mActionItems;
	private LayoutInflater mInflater;

	public StatusPopUpAdapter(Context context,
			ArrayList<StatusPopWindowItem> actionItems) {
		this.mContext = context;
		this.mActionItems = actionItems;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return mActionItems.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return mActionItems.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.status_pop_item, null);
        	
        	holder = new ViewHolder();
        	holder.tv = (TextView)convertView.findViewById(R.id.popup_username);
        	holder.im = (ImageView)convertView.findViewById(R.id.popup_portrait);
        	
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

		final StatusPopWindowItem action = (StatusPopWindowItem) mActionItems.get(position);
		// The header fills its text and image only when a round-cornered portrait bitmap is
		// already cached under the key built below; otherwise a recycled row keeps its old
		// content.
		if(action==null || action.mTitle.toString().equals("header")){
			User user = UserPrefs.getUser();
			// The cache key is the profile URL plus a fixed query suffix and "_roundcorner", which
			// must match the key the bitmap was stored under.
			String imageUrl = user.profileImageUrl + "&spec=180";
			final String tag = imageUrl + "_roundcorner";
            final Bitmap lastBitmap = ImageLoaderUtils.findBitmapByUri(tag);
            if (lastBitmap != null) {
            	holder.tv.setText(user.screenName);
            	holder.im.setImageBitmap(lastBitmap);
            }
		}
		else{
			// Other items show their own title and drawable.
			holder.tv.setText(action.mTitle);
			holder.im.setImageDrawable(action.mDrawable);
		}
		return convertView;
	}
	
	public static class ViewHolder{
		public TextView tv;
		public ImageView im;
	}
}
