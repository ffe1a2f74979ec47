/*
 * Caches the views of a post's body, from the group label and text through images, attachments,
 * the about area, location and the forwarded-post footer. It also handles the expand and fold
 * button for long text. The toggle only reads and writes the public fields maxLines and
 * currentLine, and nothing else in this class assigns them.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.view.HighLightTextView;
import com.melvenix.android.ui.view.MultiImageView;
import com.melvenix.client.R;

/**
 * 动态正文的各view（布局fag_timeline_item_details）。长文本只显示前几行；
 * tvExpand在前几行与全文之间切换。
 */
public class TimelineItemDetailsHolderItem {

    /** 长文本显示的行数 */
    private static final int FOLDED_LINES = 6;

    public TextView tvGroup;
    public HighLightTextView tvContent;
    public TextView tvExpand;
    /** tvContent的行数是否已计算 */
    public boolean hasMesure;
    /** 全文的行数 */
    public int maxLines;
    /** 当前显示的行数 */
    public int currentLine;
    /** 放被转发的原动态 */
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
        tvGroup = convertView.findViewById(R.id.timeline_item_details_tv_group);
        tvContent = convertView.findViewById(R.id.timeline_item_details_tv_content);
        tvExpand = convertView.findViewById(R.id.timeline_item_details_tv_expand);
        layoutChild = convertView.findViewById(R.id.timeline_item_details_ll_child);
        layoutExtra = convertView.findViewById(R.id.timeline_item_details_ll_extra);
        layoutTask = convertView.findViewById(R.id.timeline_item_details_ll_task);
        multiImageView = convertView.findViewById(R.id.timeline_item_details_miv);
        layoutAttentment = convertView.findViewById(R.id.timeline_item_details_ll_attach);
        rlAbout = convertView.findViewById(R.id.timeline_item_details_rl_about);
        aboutIcon = convertView.findViewById(R.id.timeline_item_details_iv_about);
        aboutText = convertView.findViewById(R.id.timeline_item_details_tv_about);
        layoutLocation = convertView.findViewById(R.id.timeline_item_details_ll_location);
        tvLocation = convertView.findViewById(R.id.timeline_item_details_tv_location);
        ivMap = convertView.findViewById(R.id.timeline_item_details_iv_map);
        llBodyChildFooter = convertView.findViewById(R.id.timeline_item_details_ll_child_footer);

        // Each tap switches between all lines and FOLDED_LINES. Example: with maxLines 10 and
        // currentLine 6, a tap expands to 10 lines and the button shows the fold text; the next
        // tap sets 6 lines and the button shows the expand text.
        tvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When currentLine already equals or exceeds maxLines the tap folds, even for
                // short text: with maxLines 4, folding sets 6 lines, which still shows the whole
                // text.
                if (currentLine < maxLines) {
                    currentLine = maxLines;
                    tvExpand.setText(R.string.timeline_text_fold);
                } else {
                    currentLine = FOLDED_LINES;
                    tvExpand.setText(R.string.timeline_text_expand);
                }
                // Applied after both branches, so the text view always matches currentLine.
                tvContent.setMaxLines(currentLine);
            }
        });
    }
}
