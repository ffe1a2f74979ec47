/*
 * Caches the views of one post card, so a list adapter can fill a reused card without searching
 * again. These are the portrait, author, the iconV and iconDownList images, time and source, the
 * container for the post body, and the footer with its divider.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 动态卡片的各view（布局fag_timeline_item）：作者、时间、来源、详情容器
 * 及底部。
 */
public class TimelineItemHolderItem {

    public ImageView portrait;
    public TextView tvAuthor;
    public ImageView iconV;
    public TextView tvTime;
    public TextView tvFrom;
    public ImageView iconDownList;
    /** 放动态的TimelineItemDetailsView */
    public LinearLayout layoutAll;
    public View diverFooter;
    public LinearLayout llFooter;

    /**
     * Nothing is inflated here: ids absent from convertView leave their fields null, unlike the
     * timeline views that call TimelineLayouts.ensureContent.
     */
    public TimelineItemHolderItem(View convertView) {
        portrait = convertView.findViewById(R.id.timeline_item_iv_portrait);
        tvAuthor = convertView.findViewById(R.id.timeline_item_tv_author);
        iconV = convertView.findViewById(R.id.timeline_item_iv_v);
        tvTime = convertView.findViewById(R.id.timeline_item_tv_time);
        tvFrom = convertView.findViewById(R.id.timeline_item_tv_from);
        iconDownList = convertView.findViewById(R.id.timeline_item_iv_down);
        layoutAll = convertView.findViewById(R.id.timeline_item_ll_all);
        diverFooter = convertView.findViewById(R.id.timeline_item_v_diver_footer);
        llFooter = convertView.findViewById(R.id.timeline_item_ll_footer);
    }
}
