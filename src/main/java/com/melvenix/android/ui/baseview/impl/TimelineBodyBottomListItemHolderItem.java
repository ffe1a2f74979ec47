/*
 * Looks up and keeps the avatar, author, time and details container of one row in the list under a
 * post, so a reused row can be refilled.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 动态下方评论/转发/赞列表中一行的视图（布局fag_timeline_body_bottom_item）。
 */
public class TimelineBodyBottomListItemHolderItem {

    public ImageView ivAvatar;
    public TextView tvAuthor;
    public TextView tvTime;
    /** 放置该行的TimelineItemDetailsView */
    public LinearLayout llDetails;

    /**
     * Fields stay null for ids that convertView does not contain; unlike the holders that call
     * TimelineLayouts.ensureContent, nothing is inflated here.
     */
    public TimelineBodyBottomListItemHolderItem(View convertView) {
        ivAvatar = convertView.findViewById(R.id.timeline_body_bottom_iv_avatar);
        tvAuthor = convertView.findViewById(R.id.timeline_body_bottom_tv_author);
        tvTime = convertView.findViewById(R.id.timeline_body_bottom_tv_time);
        llDetails = convertView.findViewById(R.id.timeline_body_bottom_ll_details);
    }
}
