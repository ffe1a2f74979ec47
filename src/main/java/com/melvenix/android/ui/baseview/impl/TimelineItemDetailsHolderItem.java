package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.view.HighLightTextView;
import com.melvenix.android.ui.view.MultiImageView;
import com.melvenix.client.R;

/**
 * Views of the body of a status (layout fag_timeline_item_details). A long text shows its first
 * lines; tvExpand switches between those and the whole text.
 */
public class TimelineItemDetailsHolderItem {

    /** lines shown of a long text */
    private static final int FOLDED_LINES = 6;

    public TextView tvGroup;
    public HighLightTextView tvContent;
    public TextView tvExpand;
    /** whether the lines of tvContent have been counted */
    public boolean hasMesure;
    /** lines of the whole text */
    public int maxLines;
    /** lines shown now */
    public int currentLine;
    /** holds the forwarded status */
    public LinearLayout layoutChild;
    public LinearLayout layoutExtra;
    public LinearLayout layoutTask;
    public MultiImageView multiImageView;
    public LinearLayout layoutAttentment;
    public View rlAbout;
    public ImageView aboutIcon;
    public TextView aboutText;
    public View layoutLocation;
    public TextView tvLocation;
    public ImageView ivMap;
    public LinearLayout llBodyChildFooter;

    public TimelineItemDetailsHolderItem(View convertView) {
        tvGroup = (TextView) convertView.findViewById(R.id.timeline_item_details_tv_group);
        tvContent = (HighLightTextView) convertView.findViewById(R.id.timeline_item_details_tv_content);
        tvExpand = (TextView) convertView.findViewById(R.id.timeline_item_details_tv_expand);
        layoutChild = (LinearLayout) convertView.findViewById(R.id.timeline_item_details_ll_child);
        layoutExtra = (LinearLayout) convertView.findViewById(R.id.timeline_item_details_ll_extra);
        layoutTask = (LinearLayout) convertView.findViewById(R.id.timeline_item_details_ll_task);
        multiImageView = (MultiImageView) convertView.findViewById(R.id.timeline_item_details_miv);
        layoutAttentment = (LinearLayout) convertView.findViewById(R.id.timeline_item_details_ll_attach);
        rlAbout = convertView.findViewById(R.id.timeline_item_details_rl_about);
        aboutIcon = (ImageView) convertView.findViewById(R.id.timeline_item_details_iv_about);
        aboutText = (TextView) convertView.findViewById(R.id.timeline_item_details_tv_about);
        layoutLocation = convertView.findViewById(R.id.timeline_item_details_ll_location);
        tvLocation = (TextView) convertView.findViewById(R.id.timeline_item_details_tv_location);
        ivMap = (ImageView) convertView.findViewById(R.id.timeline_item_details_iv_map);
        llBodyChildFooter = (LinearLayout) convertView.findViewById(R.id.timeline_item_details_ll_child_footer);

        tvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLine < maxLines) {
                    currentLine = maxLines;
                    tvExpand.setText(R.string.timeline_text_fold);
                } else {
                    currentLine = FOLDED_LINES;
                    tvExpand.setText(R.string.timeline_text_expand);
                }
                tvContent.setMaxLines(currentLine);
            }
        });
    }
}
