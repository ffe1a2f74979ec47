package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.domain.Status;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Footer of a status: forward, comment and like with their counts (layout fag_timeline_item_footer).
 * Under a forwarded status in the detail page (fag_timeline_body_child_footer) it only shows the
 * counts and opens that status.
 */
public class TimelineItemFooterView extends BaseDataView<Status, TimelineItemFooterView.FooterHolder> {

    public interface TimelineItemFooterListener {
        /** the status was liked / unliked; likeCount is its new like count */
        void onLikeClicked(String likeCount);
    }

    /** statuses liked from this phone in this session (the status json does not tell) */
    private static final Set<String> sLikedIds = Collections.synchronizedSet(new HashSet<String>());

    static class FooterHolder {
        View llRelay;
        TextView tvRelay;
        View llComment;
        TextView tvComment;
        View llLike;
        TextView tvLike;

        FooterHolder(View convertView, int layoutId) {
            TimelineLayouts.ensureContent(convertView, layoutId, R.id.timeline_item_footer_tv_comment);
            llRelay = convertView.findViewById(R.id.timeline_item_footer_ll_relay);
            tvRelay = (TextView) convertView.findViewById(R.id.timeline_item_footer_tv_relay);
            llComment = convertView.findViewById(R.id.timeline_item_footer_ll_comment);
            tvComment = (TextView) convertView.findViewById(R.id.timeline_item_footer_tv_comment);
            llLike = convertView.findViewById(R.id.timeline_item_footer_ll_like);
            tvLike = (TextView) convertView.findViewById(R.id.timeline_item_footer_tv_like);
        }
    }

    private final AbstractDataHelper<Status> mDataHelper;
    private boolean ifFromGroup;
    private boolean ifInTimelineList = true;
    private boolean ifInTimelineBodyChild;
    private TimelineItemFooterListener mListener;

    public TimelineItemFooterView(Context ctx, View convertView, int currentLayoutId,
                                  AbstractDataHelper<Status> dataHelper) {
        super(ctx, convertView, currentLayoutId);
        mDataHelper = dataHelper;
    }

    /** statuses of a group cannot be forwarded */
    public void setIfFromGroup(boolean ifFromGroup) {
        this.ifFromGroup = ifFromGroup;
    }

    public void setIfInTimelineList(boolean ifInTimelineList) {
        this.ifInTimelineList = ifInTimelineList;
    }

    /** footer of the forwarded status shown inside a status detail */
    public void setIfInTimilineBodyChild(boolean ifInTimelineBodyChild) {
        this.ifInTimelineBodyChild = ifInTimelineBodyChild;
    }

    public void setTimelineItemFooterListener(TimelineItemFooterListener listener) {
        mListener = listener;
    }

    @Override
    public void initViewHolder(View convertView) {
        viewHolder.itemViews = new FooterHolder(convertView, viewHolder.layoutId);
    }

    private static String countText(Context ctx, int labelId, String count) {
        if (count == null || count.length() == 0 || "0".equals(count)) {
            return ctx.getString(labelId);
        }
        return ctx.getString(labelId) + " " + count;
    }

    @Override
    public View getDataView(final Status status) {
        final FooterHolder h = viewHolder.itemViews;
        h.tvRelay.setText(countText(ctx, R.string.forward, status.postCount));
        h.tvComment.setText(countText(ctx, R.string.timeline_menu_comment, status.replyCount));
        h.tvLike.setText(countText(ctx, R.string.timeline_like, status.likeCount));
        h.tvLike.setSelected(sLikedIds.contains(status.id));

        if (ifInTimelineBodyChild) {
            // counts of the forwarded status; a tap opens it
            h.llLike.setVisibility(View.GONE);
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status.isCanOperator()) {
                        ActivityIntentTools.gotoTimelineBodyActivity(ctx, status, 0, null);
                    }
                }
            };
            h.llRelay.setOnClickListener(open);
            h.llComment.setOnClickListener(open);
            return convertView;
        }

        h.llRelay.setVisibility(ifFromGroup ? View.GONE : View.VISIBLE);
        h.llRelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.isCanOperator()) {
                    gotoRelay(status);
                }
            }
        });
        h.llComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.isCanOperator()) {
                    gotoComment(status);
                }
            }
        });
        h.llLike.setVisibility(View.VISIBLE);
        h.llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.isCanOperator()) {
                    like(status, h);
                }
            }
        });
        return convertView;
    }

    private void startStatusNew(Bundle bundle, int requestCode) {
        if (ctx instanceof Activity) {
            ActivityIntentTools.gotoActivityForResultWithBundle((Activity) ctx, StatusNewActivity.class, bundle,
                    requestCode);
        } else {
            Intent intent = new Intent(ctx, StatusNewActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    private void gotoComment(Status status) {
        Bundle bundle = new Bundle();
        bundle.putInt(StatusNewActivity.STATUS_MODE_KEY, StatusNewActivity.STATUS_MODE_REPLY);
        bundle.putString(StatusNewActivity.STATUS_STATUSID_KEY, status.id);
        bundle.putString(StatusNewActivity.STATUS_GROUPID_KEY, status.groupId);
        bundle.putString(StatusNewActivity.STATUS_GROUPNAME_KEY, status.groupName);
        bundle.putString(StatusNewActivity.STATUS_PERSONNAME_KEY, status.getUser().getScreenName());
        if (ifInTimelineList) {
            // from the list: the compose page shows the status and its comments
            bundle.putBoolean("OpenbyFootView", true);
            bundle.putSerializable("TimelineStatus", status);
            if (mDataHelper != null) {
                bundle.putString("TimelineCategory", mDataHelper.getCategory());
            }
        }
        startStatusNew(bundle, Properties.requestCode_comment);
    }

    private void gotoRelay(Status status) {
        Bundle bundle = new Bundle();
        bundle.putInt(StatusNewActivity.STATUS_MODE_KEY, StatusNewActivity.STATUS_MODE_TRANSPOND);
        bundle.putString(StatusNewActivity.STATUS_STATUSID_KEY, status.id);
        Status origin = status.getRetweeted_status();
        if (origin != null) {
            bundle.putString(StatusNewActivity.STATUS_CONTENT_KEY,
                    "//@" + status.getUser().getScreenName() + ":" + status.text);
            bundle.putString(StatusNewActivity.STATUS_PERSONNAME_KEY, origin.getUser().getScreenName());
            bundle.putString(StatusNewActivity.STATUS_ORIGINCONTENT_KEY,
                    origin.getUser().getScreenName() + ":" + origin.getText());
        } else {
            bundle.putString(StatusNewActivity.STATUS_PERSONNAME_KEY, status.getUser().getScreenName());
            bundle.putString(StatusNewActivity.STATUS_ORIGINCONTENT_KEY,
                    status.getUser().getScreenName() + ":" + status.getText());
        }
        startStatusNew(bundle, Properties.requestCode_forward);
    }

    /** like, or unlike a status liked before */
    private void like(final Status status, final FooterHolder h) {
        final boolean liked = sLikedIds.contains(status.id);
        HttpClientKDCommonPostPacket packet = liked ? StatusBusinessPacket.destroyLike(status.id)
                : StatusBusinessPacket.createLike(status.id);
        h.llLike.setEnabled(false);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonPostPacket p) {
                        h.llLike.setEnabled(true);
                        int count;
                        try {
                            count = Integer.parseInt(status.likeCount);
                        } catch (NumberFormatException e) {
                            count = 0;
                        }
                        count = Math.max(0, count + (liked ? -1 : 1));
                        if (p.mJsonObject != null && p.mJsonObject.has("likes_count")) {
                            count = p.mJsonObject.optInt("likes_count", count);
                        }
                        if (liked) {
                            sLikedIds.remove(status.id);
                        } else {
                            sLikedIds.add(status.id);
                        }
                        status.likeCount = String.valueOf(count);
                        if (mDataHelper != null) {
                            mDataHelper.update(status);
                        }
                        getDataView(status);
                        if (mListener != null) {
                            mListener.onLikeClicked(status.likeCount);
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonPostPacket p, AbsException exception) {
                        h.llLike.setEnabled(true);
                        ToastUtils.showMessage(ctx, R.string.timeline_like_failed);
                    }
                });
    }
}
