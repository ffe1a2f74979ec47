/*
 * Renders one status in a list below a timeline post: avatar, author and a relative creation time
 * in the header, with the body delegated to a newly built TimelineItemDetailsView. The isGroup
 * flag, the in-comment flag and an optional OfficeService are passed down to that details view.
 * getCreateTimeText turns the creation timestamp into just-now, minutes-ago, today/yesterday or
 * date text.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.domain.Status;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimelineBodyBottomListItemView extends BaseDataView<Status, TimelineBodyBottomListItemHolderItem>{
	private boolean isGroup;
	TimelineItemDetailsView mTimelineItemDetailsView;
	// 标识是否在微博的评论列表内
	private boolean ifInTimelineBodyBottomListComment = false;
	public OfficeService mService;
	
	/**
	 * Can be called before or after binding: the service is kept for later getDataView calls and
	 * is also pushed to the details view from the latest bind, if there is one.
	 */
	public void setOfficeService(OfficeService service) {
		mService = service;
		if (mTimelineItemDetailsView != null) {
			mTimelineItemDetailsView.setOfficeService(mService);
		}
	}
	
	public TimelineBodyBottomListItemView(Context ctx, View convertView,
			int currentLayoutId, boolean isGroup) {
		super(ctx, convertView, currentLayoutId);
		this.isGroup = isGroup;
	}
	
	public void setIfInTimelineBodyBottomListComment(boolean ifInTimelineBodyBottomListComment) {
		this.ifInTimelineBodyBottomListComment = ifInTimelineBodyBottomListComment;
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineBodyBottomListItemHolderItem(convertView);
	}

	@Override
	public View getDataView(final Status status) {
		ImageLoaderUtils.displayImage(status.user.profileImageUrl, 
			viewHolder.itemViews.ivAvatar, R.drawable.common_img_userpic_normal);
		viewHolder.itemViews.tvAuthor.setText(status.getUser().getScreenName());
		viewHolder.itemViews.tvTime.setText(getCreateTimeText(viewHolder.itemViews.tvAuthor.getContext(), status));
	
		// The avatar and the author name both open the same user page for the status author.
		viewHolder.itemViews.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入联系人详情页
				ActivityIntentTools.gotoUserInfoActivity(ctx, status.user);
			}
		});
		viewHolder.itemViews.tvAuthor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入联系人详情页
				ActivityIntentTools.gotoUserInfoActivity(ctx, status.user);
			}
		});
		
		/******** 微博主体内容详情布局调用 ********/
		View parentView = viewHolder.itemViews.llDetails.getChildAt(0); 
		
		viewHolder.itemViews.llDetails.setVisibility(View.VISIBLE);
		// A new details view object is built on every bind; when llDetails already holds a child,
		// that child is passed in as its convertView and bound in place.
		mTimelineItemDetailsView = new TimelineItemDetailsView(ctx, 
			parentView, R.layout.fag_timeline_item_details,false, isGroup, null);
		mTimelineItemDetailsView.setIfInTimelineList(false);
		mTimelineItemDetailsView.setIfInTimelineBodyBottomList(true);
		mTimelineItemDetailsView.setIfInTimelineBodyBottomListComment(ifInTimelineBodyBottomListComment);
		if (mService != null) {
			mTimelineItemDetailsView.setOfficeService(mService);
		}
		View contentView = mTimelineItemDetailsView.getDataView(status);
		
		// The content view is added only when llDetails had no child; otherwise the content was
		// already bound into that existing child.
		if(parentView == null)
			viewHolder.itemViews.llDetails.addView(contentView);
		
		return convertView;
	}
	
	public String getStringById(Context context, int id) {
		return context.getResources().getString(id).toString();
	}
	
	// 将创建时间处理成相对时间或日期的样式
    private String getCreateTimeText(Context context, Status status) {
		// varytime is the age in milliseconds. The creation day and the current day are also
		// turned into yyyyMMdd integers, which only the branches for items older than an hour use.
		long currenttime = System.currentTimeMillis();
        long createtime = status.getCreatedAt().getTime();
        String str = null;
        long varytime = currenttime - createtime;
        String createdata = new SimpleDateFormat("yyyyMMdd").format(status.getCreatedAt());
        String currentdata = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int createIntdata = Integer.parseInt(createdata);
        int currentIntdata = Integer.parseInt(currentdata);
        // Under an hour, age is shown in whole minutes: 150000 ms gives 150000/1000/60 = 2, shown
        // as 2 plus the minutes-before text. Anything under a minute, including a future
        // createdAt, gives the just-moment text.
        if (varytime < 60 * 60 * 1000) {
            long time = varytime / 1000 / 60;
            if (time <= 0)
                str = getStringById(context, R.string.just_moment);
            else
                str = time + getStringById(context, R.string.minites_before);
        } else if (varytime >= 60 * 60 * 1000 && varytime < 24 * 60 * 60 * 1000) {
            // yyyyMMdd 相减：跨日、跨月、跨年时的差值都算作昨天
            int varydata=currentIntdata-createIntdata;
            // Between one and 24 hours old, only the listed day differences get the yesterday
            // label. Any other difference gets today, and both labels append HH:mm.
            if(varydata==1 || varydata==8870 || varydata==70 || varydata==71 
                    || varydata==72 || varydata==73)
                str =getStringById(context, R.string.yesterday)+new SimpleDateFormat("HH:mm").format(status.getCreatedAt());
            else
                str =getStringById(context, R.string.today)+new SimpleDateFormat("HH:mm").format(status.getCreatedAt());
        } else {
            // For items a day or more old, a yyyyMMdd difference from 1 to 1130 drops the year
            // (MM-dd HH:mm); any other difference shows yyyy-MM-dd HH:mm.
            if ((currentIntdata - createIntdata) >= 1 && (currentIntdata - createIntdata) <= 1130)
                str = new SimpleDateFormat("MM-dd HH:mm").format(status.getCreatedAt());
            else
                str = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(status.getCreatedAt());
        }
        return str;
    }

}
