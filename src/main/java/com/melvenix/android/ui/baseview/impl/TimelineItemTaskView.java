/*
 * Shows a task posted in a post. The title comes from msgExtra. When a task id is present and the
 * context is an Activity, it also shows a detail hint and makes a click on the whole card open the
 * task discussion.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.domain.Status;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

/**
 * 动态中发布的任务（类型为TaskNew的msgExtra，布局fag_timeline_item_task）：任务标题，
 * 以及进入任务讨论的链接（msgExtra.refId为任务id）。
 */
public class TimelineItemTaskView extends BaseDataView<Status, TimelineItemTaskView.TaskHolder> {

    static class TaskHolder {
        TextView tvTitle;
        TextView tvDetail;

        TaskHolder(View convertView, int layoutId) {
            // Inflates the task layout into the container if its title view is missing.
            TimelineLayouts.ensureContent(convertView, layoutId, R.id.timeline_item_task_tv_title);
            tvTitle = convertView.findViewById(R.id.timeline_item_task_tv_title);
            tvDetail = convertView.findViewById(R.id.timeline_item_task_tv_detail);
        }
    }

    public TimelineItemTaskView(Context ctx, View convertView, int currentLayoutId) {
        super(ctx, convertView, currentLayoutId);
    }

    @Override
    public void initViewHolder(View convertView) {
        viewHolder.itemViews = new TaskHolder(convertView, viewHolder.layoutId);
    }

    @Override
    public View getDataView(final Status status) {
        TaskHolder h = viewHolder.itemViews;
        // A missing msgExtra shows an empty title and leaves no task id, which hides the link.
        h.tvTitle.setText(status.msgExtra == null ? "" : status.msgExtra.title);
        final String taskId = status.msgExtra == null ? null : status.msgExtra.refId;
        // The card is clickable only with a non-empty refId and an Activity context, because the
        // discussion screen is opened with an Activity. For example, a refId of "" hides the
        // detail and clears the click listener.
        boolean canOpen = taskId != null && taskId.length() > 0 && ctx instanceof Activity;
        h.tvDetail.setVisibility(canOpen ? View.VISIBLE : View.GONE);
        // The listener is reset on every bind, to null when the task cannot be opened, so a reused
        // view does not keep the previous post's task link.
        convertView.setOnClickListener(!canOpen ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.isCanOperator()) {
                    ActivityIntentTools.gotoDiscussTaskActivity((Activity) ctx, taskId);
                }
            }
        });
        return convertView;
    }
}
