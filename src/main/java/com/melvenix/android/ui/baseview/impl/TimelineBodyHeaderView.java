/*
 * Shows the relay, comment and like counts as three tabs above a post's detail list, and lets the
 * page mark one tab as active. The holder first makes sure the header layout is in the container,
 * then caches the three tab texts and their marks. The constructor wires each tab's click to the
 * listener. getDataView only refreshes the counts, while showRelay, showComment and showLike only
 * change the highlighted tab, so the two kinds of call are independent of each other.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.domain.StatusCount;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.client.R;

/**
 * 动态详情中列表上方的标签：转发、评论和赞及其数量
 * （布局fag_timeline_body_header）。选中的标签会突出显示。
 */
public class TimelineBodyHeaderView extends BaseDataView<StatusCount, TimelineBodyHeaderView.HeaderHolder> {

    public interface HeaderListener {
        void onRelayClick();

        void onCommentClick();

        void onLikeClick();
    }

    static class HeaderHolder {
        TextView tvRelay;
        View vRelay;
        TextView tvComment;
        View vComment;
        TextView tvLike;
        View vLike;

        HeaderHolder(View convertView, int layoutId) {
            // Inflates the header layout into the container when the comment tab is not already
            // there, so the lookups below can find the tabs.
            TimelineLayouts.ensureContent(convertView, layoutId, R.id.timeline_body_header_tv_comment);
            tvRelay = convertView.findViewById(R.id.timeline_body_header_tv_relay);
            vRelay = convertView.findViewById(R.id.timeline_body_header_v_relay);
            tvComment = convertView.findViewById(R.id.timeline_body_header_tv_comment);
            vComment = convertView.findViewById(R.id.timeline_body_header_v_comment);
            tvLike = convertView.findViewById(R.id.timeline_body_header_tv_like);
            vLike = convertView.findViewById(R.id.timeline_body_header_v_like);
        }
    }

    /**
     * Reads viewHolder.itemViews right after super returns, so the holder must already be set by
     * then; a null listener leaves the tabs clickable but without effect.
     */
    public TimelineBodyHeaderView(Context ctx, View convertView, int currentLayoutId, final HeaderListener listener) {
        super(ctx, convertView, currentLayoutId);
        HeaderHolder h = viewHolder.itemViews;
        h.tvRelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRelayClick();
                }
            }
        });
        h.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick();
                }
            }
        });
        h.tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLikeClick();
                }
            }
        });
    }

    @Override
    public void initViewHolder(View convertView) {
        viewHolder.itemViews = new HeaderHolder(convertView, viewHolder.layoutId);
    }

    /**
     * A missing or empty count shows as 0: null or "" becomes "0", while "12" passes through
     * unchanged.
     */
    private String count(String value) {
        return value == null || value.length() == 0 ? "0" : value;
    }

    @Override
    public View getDataView(StatusCount count) {
        HeaderHolder h = viewHolder.itemViews;
        // Each count is formatted into its own string resource, and all three texts are set on
        // every call so a reused view never keeps older numbers.
        h.tvRelay.setText(ctx.getString(R.string.timeline_body_header_relay, count(count.getRelayCount())));
        h.tvComment.setText(ctx.getString(R.string.timeline_body_header_comment, count(count.getCommentCount())));
        h.tvLike.setText(ctx.getString(R.string.timeline_body_header_like, count(count.getLikeCount())));
        return convertView;
    }

    /**
     * Highlights the given tab and shows only its mark; the other two get the normal color and
     * INVISIBLE marks, which still take up their space in the layout.
     */
    private void select(TextView selected) {
        HeaderHolder h = viewHolder.itemViews;
        TextView[] tabs = {h.tvRelay, h.tvComment, h.tvLike};
        View[] marks = {h.vRelay, h.vComment, h.vLike};
        for (int i = 0; i < tabs.length; i++) {
            // Tabs are compared by reference, so a view that is not one of the three tabs would
            // turn all of them off.
            boolean on = tabs[i] == selected;
            tabs[i].setTextColor(ctx.getResources().getColor(
                    on ? R.color.timeline_types_text_selected : R.color.timeline_types_text_normal));
            marks[i].setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void showRelay() {
        select(viewHolder.itemViews.tvRelay);
    }

    public void showComment() {
        select(viewHolder.itemViews.tvComment);
    }

    public void showLike() {
        select(viewHolder.itemViews.tvLike);
    }
}
