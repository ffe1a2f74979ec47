/*
 * Binds the relay, comment and like controls under a post and runs their actions. getDataView sets
 * the count texts and the like state on each bind. In the forwarded-post footer it hides like, and
 * the other buttons open that post instead. Relay and comment open StatusNewActivity with a bundle
 * describing the post. Like sends a like or unlike request, and its reply updates the count, the
 * shared liked-id set, the data helper and, if the holder still shows the same post, the view. The
 * setters only affect later getDataView calls, so they are set before binding.
 */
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
 * 动态底部：转发、评论、点赞及其计数（布局fag_timeline_item_footer）。
 * 在详情页被转发的动态下方（fag_timeline_body_child_footer）只显示
 * 计数，点击打开该动态。
 */
public class TimelineItemFooterView extends BaseDataView<Status, TimelineItemFooterView.FooterHolder> {

    public interface TimelineItemFooterListener {
        /** 动态被点赞/取消点赞；likeCount为新的点赞数 */
        void onLikeClicked(String likeCount);
    }

    /** 本次运行中在本机点赞过的动态（动态json中没有此信息） */
    private static final Set<String> sLikedIds = Collections.synchronizedSet(new HashSet<String>());

    static class FooterHolder {
        View llRelay;
        TextView tvRelay;
        View llComment;
        TextView tvComment;
        View llLike;
        TextView tvLike;
        /**
         * The post this holder last showed; a like reply compares against it so a recycled row is
         * not redrawn with another post's data.
         */
        Status bound;

        FooterHolder(View convertView, int layoutId) {
            TimelineLayouts.ensureContent(convertView, layoutId, R.id.timeline_item_footer_tv_comment);
            llRelay = convertView.findViewById(R.id.timeline_item_footer_ll_relay);
            tvRelay = convertView.findViewById(R.id.timeline_item_footer_tv_relay);
            llComment = convertView.findViewById(R.id.timeline_item_footer_ll_comment);
            tvComment = convertView.findViewById(R.id.timeline_item_footer_tv_comment);
            llLike = convertView.findViewById(R.id.timeline_item_footer_ll_like);
            tvLike = convertView.findViewById(R.id.timeline_item_footer_tv_like);
        }
    }

    private final AbstractDataHelper<Status> mDataHelper;
    private boolean ifFromGroup;
    /**
     * Defaults to true; while true, the comment editor also receives the whole post and the data
     * helper's category.
     */
    private boolean ifInTimelineList = true;
    private boolean ifInTimelineBodyChild;
    private TimelineItemFooterListener mListener;

    public TimelineItemFooterView(Context ctx, View convertView, int currentLayoutId,
                                  AbstractDataHelper<Status> dataHelper) {
        super(ctx, convertView, currentLayoutId);
        mDataHelper = dataHelper;
    }

    /** 小组的动态不能转发 */
    public void setIfFromGroup(boolean ifFromGroup) {
        this.ifFromGroup = ifFromGroup;
    }

    public void setIfInTimelineList(boolean ifInTimelineList) {
        this.ifInTimelineList = ifInTimelineList;
    }

    /** 动态详情中被转发动态的底部 */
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

    /**
     * Shows only the label when the count is null, empty or "0", and otherwise the label, a space
     * and the count, such as the label followed by " 12"; the count string is used as is, without
     * parsing.
     */
    private static String countText(Context ctx, int labelId, String count) {
        if (count == null || count.length() == 0 || "0".equals(count)) {
            return ctx.getString(labelId);
        }
        return ctx.getString(labelId) + " " + count;
    }

    @Override
    public View getDataView(final Status status) {
        final FooterHolder h = viewHolder.itemViews;
        // Recorded first so that a like reply still in flight can tell whether this holder still
        // shows the same post.
        h.bound = status;
        h.tvRelay.setText(countText(ctx, R.string.forward, status.postCount));
        h.tvComment.setText(countText(ctx, R.string.timeline_menu_comment, status.replyCount));
        h.tvLike.setText(countText(ctx, R.string.timeline_like, status.likeCount));
        // The selected state comes only from the local set, so a post liked in an earlier process
        // or on another device shows as not selected.
        h.tvLike.setSelected(sLikedIds.contains(status.id));

        // Both remaining buttons open the post's detail page with 0 and null as the extra
        // arguments, and the early return skips the relay, comment and like wiring below.
        if (ifInTimelineBodyChild) {
            // 被转发动态的计数；点击打开它
            h.llLike.setVisibility(View.GONE);
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every action here and below first checks isCanOperator, so taps on a post
                    // that does not allow operations are ignored.
                    if (status.isCanOperator()) {
                        ActivityIntentTools.gotoTimelineBodyActivity(ctx, status, 0, null);
                    }
                }
            };
            h.llRelay.setOnClickListener(open);
            h.llComment.setOnClickListener(open);
            return convertView;
        }

        // Group posts hide relay; visibility is set on every bind because the view may be reused
        // for a post that is not from a group.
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
        // Made visible again because a reused view may come from the forwarded-post mode, which
        // hides it.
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

    /**
     * From an Activity the editor is started for a result with the given request code. From any
     * other Context no result can come back, and it is started with FLAG_ACTIVITY_NEW_TASK, which
     * a Context that is not an Activity requires.
     */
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

    /**
     * Opens the editor in reply mode with the post id, group id, group name and author name.
     */
    private void gotoComment(Status status) {
        Bundle bundle = new Bundle();
        bundle.putInt(StatusNewActivity.STATUS_MODE_KEY, StatusNewActivity.STATUS_MODE_REPLY);
        bundle.putString(StatusNewActivity.STATUS_STATUSID_KEY, status.id);
        bundle.putString(StatusNewActivity.STATUS_GROUPID_KEY, status.groupId);
        bundle.putString(StatusNewActivity.STATUS_GROUPNAME_KEY, status.groupName);
        bundle.putString(StatusNewActivity.STATUS_PERSONNAME_KEY, status.getUser().getScreenName());
        if (ifInTimelineList) {
            // 从列表进入：编辑页显示该动态及其评论
            bundle.putBoolean("OpenbyFootView", true);
            bundle.putSerializable("TimelineStatus", status);
            // The category is added only when a data helper was given.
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

    /** 点赞，已点赞过的则取消点赞 */
    private void like(final Status status, final FooterHolder h) {
        // Captured before sending, so the reply is applied against the state that the tap saw.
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
                        // A likeCount that is null or not a number counts as 0, since parseInt
                        // throws NumberFormatException for both.
                        try {
                            count = Integer.parseInt(status.likeCount);
                        } catch (NumberFormatException e) {
                            count = 0;
                        }
                        // Example: a count of 5 with an unlike gives 4, and a count of 0 with an
                        // unlike stays 0. A likes_count in the reply then overrides this local
                        // estimate.
                        count = Math.max(0, count + (liked ? -1 : 1));
                        if (p.mJsonObject != null && p.mJsonObject.has("likes_count")) {
                            count = p.mJsonObject.optInt("likes_count", count);
                        }
                        if (liked) {
                            sLikedIds.remove(status.id);
                        } else {
                            sLikedIds.add(status.id);
                        }
                        // The post object is changed in place, so every holder that shares it sees
                        // the new count; the data helper then receives the updated post through
                        // update.
                        status.likeCount = String.valueOf(count);
                        if (mDataHelper != null) {
                            mDataHelper.update(status);
                        }
                        // Redraws only if the row still shows this post; a recycled row bound to
                        // another post keeps its own data.
                        if (h.bound == status) {
                            getDataView(status);
                        }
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
