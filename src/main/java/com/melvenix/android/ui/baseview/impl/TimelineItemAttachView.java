/*
 * Fills the attachment area of a post. getDataView clears the row list and rebuilds it on every
 * call, so the same container can be bound to a different post. Each row's click reports its
 * index, 0 to 2, and the summary line reports MORE_POSITION, all through a single listener that
 * may be null.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.util.List;

/**
 * 动态的附件（布局fag_timeline_item_attachs）：前三个显示图标、
 * 名称和大小，还有更多时再显示"more"一行。点击时把文件的位置
 * 传给listener，"more"一行则传MORE_POSITION。
 */
public class TimelineItemAttachView extends BaseDataView<List<Attachment>, TimelineItemAttachView.AttachHolder> {

    public interface AttachmentListener {
        void onAttachmentItemClick(int position);
    }

    /** "more"一行前列出的文件数 */
    public static final int MORE_POSITION = 3;

    static class AttachHolder {
        LinearLayout llList;
        TextView tvMore;

        AttachHolder(View convertView, int layoutId) {
            // Inflates the attachments layout into the container when its list view is missing.
            TimelineLayouts.ensureContent(convertView, layoutId, R.id.timeline_item_attachs_ll_list);
            llList = convertView.findViewById(R.id.timeline_item_attachs_ll_list);
            tvMore = convertView.findViewById(R.id.timeline_item_attachs_tv_more);
        }
    }

    private final AttachmentListener mListener;

    public TimelineItemAttachView(Context ctx, View convertView, int currentLayoutId, AttachmentListener listener) {
        super(ctx, convertView, currentLayoutId);
        mListener = listener;
    }

    @Override
    public void initViewHolder(View convertView) {
        viewHolder.itemViews = new AttachHolder(convertView, viewHolder.layoutId);
    }

    /**
     * Builds a click listener that captures the position; with a null listener, clicks do nothing.
     */
    private View.OnClickListener click(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAttachmentItemClick(position);
                }
            }
        };
    }

    @Override
    public View getDataView(List<Attachment> attachments) {
        AttachHolder h = viewHolder.itemViews;
        // Rows from an earlier binding are dropped first; without this, a reused view would pile
        // up rows.
        h.llList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Example: 5 attachments give 3 rows plus a visible summary line, 2 give 2 rows and a
        // hidden summary, and an empty list shows neither.
        int shown = Math.min(attachments.size(), MORE_POSITION);
        for (int i = 0; i < shown; i++) {
            Attachment attachment = attachments.get(i);
            // The list is passed as parent only for layout parameters and the row is not attached,
            // because addView below attaches it.
            View row = inflater.inflate(R.layout.fag_timeline_item_attach_row, h.llList, false);
            // A null file name shows as empty text. The icon is chosen from the text after the
            // last dot, so "report.pdf" gives "pdf", and a name with no dot passes an empty
            // extension.
            String name = attachment.getFileName() == null ? "" : attachment.getFileName();
            int dot = name.lastIndexOf('.');
            ((ImageView) row.findViewById(R.id.timeline_item_attach_row_iv_icon)).setImageResource(
                    StatusUtil.getFileIcon(dot >= 0 ? name.substring(dot + 1) : "", false));
            ((TextView) row.findViewById(R.id.timeline_item_attach_row_tv_name)).setText(name);
            ((TextView) row.findViewById(R.id.timeline_item_attach_row_tv_size)).setText(
                    VerifyTools.getStringBySize(attachment.getFileSize()));
            row.setOnClickListener(click(i));
            h.llList.addView(row);
        }
        if (attachments.size() > MORE_POSITION) {
            h.tvMore.setVisibility(View.VISIBLE);
            // The summary is formatted with the total attachment count, not with the number left
            // over after the first three.
            h.tvMore.setText(ctx.getString(R.string.timeline_attach_more, attachments.size()));
            h.tvMore.setOnClickListener(click(MORE_POSITION));
        } else {
            h.tvMore.setVisibility(View.GONE);
        }
        return convertView;
    }
}
