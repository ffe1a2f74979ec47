/*
 * Caches the views of a post forwarded from a linked app: its own text, a separator, the forwarded
 * text, a photo and the source label.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 从关联应用转发来的消息的视图（布局fag_timeline_item_extra）。
 */
public class TimelineItemExtraHolderItem {

    public TextView tvContent;
    public View lvSeparator;
    public TextView tvForwardedContent;
    public ImageView ivPhoto;
    public TextView tvFrom;

    public TimelineItemExtraHolderItem(View convertView) {
        // Always uses the fixed extra layout, and inflates it into convertView when the content
        // text view is not yet there, so the lookups below also work on an empty container.
        TimelineLayouts.ensureContent(convertView, R.layout.fag_timeline_item_extra, R.id.timeline_item_extra_tv_content);
        tvContent = convertView.findViewById(R.id.timeline_item_extra_tv_content);
        lvSeparator = convertView.findViewById(R.id.timeline_item_extra_v_separator);
        tvForwardedContent = convertView.findViewById(R.id.timeline_item_extra_tv_forwarded);
        ivPhoto = convertView.findViewById(R.id.timeline_item_extra_iv_photo);
        tvFrom = convertView.findViewById(R.id.timeline_item_extra_tv_from);
    }
}
