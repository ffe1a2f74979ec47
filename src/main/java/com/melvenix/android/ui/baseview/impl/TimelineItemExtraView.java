/*
 * Binds a MsgExtra to a card with sender and content, an optional forwarded block, a source label
 * and at most one picture. Tapping the picture opens MultiImagesFrameActivity with that picture's
 * original URL. ifInTimelineList picks thumbnail-size images for the list and middle-size images
 * elsewhere. A MsgExtra without properties hides the whole card.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvenix.android.domain.MsgExtra;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.utils.Picture;

import java.util.ArrayList;

public class TimelineItemExtraView extends BaseDataView<MsgExtra, TimelineItemExtraHolderItem> {
	/**
	 * Defaults to true, so callers outside the timeline list must clear it before getDataView to
	 * get the middle-size image.
	 */
	private boolean ifInTimelineList = true;
	
	public void setIfInTimelineList(boolean ifInTimelineList) {
		this.ifInTimelineList = ifInTimelineList;
	}
	
	public TimelineItemExtraView(Context ctx, View convertView, int currentLayoutId) {
		super(ctx, convertView, currentLayoutId);
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineItemExtraHolderItem(convertView);
	}

	@Override
	public View getDataView(final MsgExtra msgExtra) {
		if(msgExtra.properties != null) {
			String msg_content = msgExtra.properties.senderName + ": " + msgExtra.properties.content;
		   	viewHolder.itemViews.tvContent.setText(msg_content);
	        // The forwarded text and its separator are shown only when forwardedContent is
	        // non-empty; the forwarded text is still set below either way.
	        boolean hasForwarded = !Utils.isEmptyString(msgExtra.properties.forwardedContent);
	        viewHolder.itemViews.tvForwardedContent.setVisibility(hasForwarded ? View.VISIBLE : View.GONE);
	        viewHolder.itemViews.lvSeparator.setVisibility(hasForwarded ? View.VISIBLE : View.GONE);
	        
	        // Only the site SINA, ignoring case, shows the source label; any other value hides it,
	        // so a reused view drops an old label.
	        if(msgExtra.properties != null && msgExtra.properties.site.equalsIgnoreCase("SINA")) {
	        	viewHolder.itemViews.tvFrom.setVisibility(View.VISIBLE);
	        	viewHolder.itemViews.tvFrom.setText(R.string.come_from_sina_weibo);
	        }else {
	        	viewHolder.itemViews.tvFrom.setVisibility(View.GONE);
	        }
	        
	        viewHolder.itemViews.tvForwardedContent.setText(msgExtra.properties.forwardedSenderName + ": " + msgExtra.properties.forwardedContent);
	        
	        // The message's own picture takes priority; the forwarded picture is used only when
	        // middle is empty, and with neither the photo is hidden. Presence is judged by the
	        // middle URL even when the list loads the thumbnail.
	        if(!Utils.isEmptyString(msgExtra.properties.middle)) {
	        	viewHolder.itemViews.ivPhoto.setVisibility(View.VISIBLE);
				if(ifInTimelineList) {
					ImageLoaderUtils.displayImage(msgExtra.properties.thumbnail, 
						viewHolder.itemViews.ivPhoto, R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
				} else {
					ImageLoaderUtils.displayImage(msgExtra.properties.middle, 
						viewHolder.itemViews.ivPhoto, R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
				}
				
				// The listener captures this msgExtra, so after a rebind the click follows the
				// item bound last.
				viewHolder.itemViews.ivPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onImageClick(msgExtra.properties.original);
					}
				});
				
	        } else if(!Utils.isEmptyString(msgExtra.properties.forwardedMiddle)) {
	        	viewHolder.itemViews.ivPhoto.setVisibility(View.VISIBLE);
	         	if(ifInTimelineList) {
	         		ImageLoaderUtils.displayImage(msgExtra.properties.forwardedThumbnail, 
	        			viewHolder.itemViews.ivPhoto, R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
	         	} else {
	         		ImageLoaderUtils.displayImage(msgExtra.properties.forwardedMiddle, 
	        			viewHolder.itemViews.ivPhoto, R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
	         	}
	     
	         	viewHolder.itemViews.ivPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onImageClick(msgExtra.properties.forwardedOriginal);
					}
				});
	        } else {
	        	viewHolder.itemViews.ivPhoto.setVisibility(View.GONE);
	        }
		} else {
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Starts the picture viewer with a one-element Picture list at position 0; a null URL does
	 * nothing.
	 */
	private void onImageClick(String originalUrl) {
		if(originalUrl != null) {
			Intent intent = new Intent();
			intent.setClass(ctx, MultiImagesFrameActivity.class);
			intent.putExtra("click_positon", 0);
			ArrayList<Picture> pictures = new ArrayList<Picture>();
			Picture pic = new Picture();
			pic.original_pic = originalUrl;
			pictures.add(pic);
			intent.putExtra("pictures", pictures);
			ctx.startActivity(intent);
		}
	}

}
