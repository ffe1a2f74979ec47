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

    public TimelineItemHolderItem(View convertView) {
        portrait = (ImageView) convertView.findViewById(R.id.timeline_item_iv_portrait);
        tvAuthor = (TextView) convertView.findViewById(R.id.timeline_item_tv_author);
        iconV = (ImageView) convertView.findViewById(R.id.timeline_item_iv_v);
        tvTime = (TextView) convertView.findViewById(R.id.timeline_item_tv_time);
        tvFrom = (TextView) convertView.findViewById(R.id.timeline_item_tv_from);
        iconDownList = (ImageView) convertView.findViewById(R.id.timeline_item_iv_down);
        layoutAll = (LinearLayout) convertView.findViewById(R.id.timeline_item_ll_all);
        diverFooter = convertView.findViewById(R.id.timeline_item_v_diver_footer);
        llFooter = (LinearLayout) convertView.findViewById(R.id.timeline_item_ll_footer);
    }
}
