/*
 * Binds one Status to a timeline row. The row gets the avatar, a badge, the author label, the
 * relative time and the origin line. The body goes to a nested TimelineItemDetailsView, and in
 * list mode a footer view and an overflow menu are added. Each getDataView call builds a new
 * details view and keeps it in mTimelineItemDetailsView, so setOfficeService can also reach an
 * already bound row. The long-click listener and list mode are read when the row is bound. The
 * favorite and delete listeners are read only when a menu item is tapped.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Status is the bound data type and TimelineItemHolderItem holds the row's child views; each
 * access casts viewHolder.itemViews back to that holder type.
 */
public class TimelineItemView extends BaseDataView<Status, TimelineItemHolderItem> {

	private Context mContext;
    private boolean isGroup = false;
    private DialogBottom mDialogBottom;
    
    /**
     * Defaults to true, so the menu icon and footer show unless the setter passes false before
     * getDataView runs.
     */
    private boolean ifInTimelineList = true;

    private TimelineItemDetailsView.OnViewLongClickListener mOnViewLongClickListener = null;
    private StatusUtil.StatusItemFavoriteOrNotListener mFavoriteOrNotListener = null;
    private StatusUtil.StatusItemDeleteListener mStatusItemDeleteListener = null;
    private AbstractDataHelper<Status> mDataHelper = null;


    /**
     * Kept so that every details view built in getDataView can get it; it stays null until
     * setOfficeService is called.
     */
    private OfficeService mService;// wps 服务

    public TimelineItemView(Context ctx, View convertView, int currentLayoutId, boolean isGroup, AbstractDataHelper<Status> dataHelper) {
        super(ctx, convertView, currentLayoutId);
        this.mContext = ctx;
        this.isGroup = isGroup;
        this.mDataHelper = dataHelper;
    }

    public void setIfInTimelineList(boolean ifInTimelineList) {
        this.ifInTimelineList = ifInTimelineList;
    }

    public void setOnLongClickListener(TimelineItemDetailsView.OnViewLongClickListener mListener) {
        this.mOnViewLongClickListener = mListener;
    }

    public void setStatusItemFavoriteOrNotListener(StatusUtil.StatusItemFavoriteOrNotListener mFavoriteOrNotListener) {
        this.mFavoriteOrNotListener = mFavoriteOrNotListener;
    }

    public void setStatusItemDeleteListener(StatusUtil.StatusItemDeleteListener mStatusItemDeleteListener) {
        this.mStatusItemDeleteListener = mStatusItemDeleteListener;
    }

    /**wps服务 */

    public void setOfficeService(OfficeService mService) {
        this.mService = mService;
        // The details view exists only after the first getDataView; until then the service is only
        // stored and passed on at bind time.
        if (mTimelineItemDetailsView != null) {
            this.mTimelineItemDetailsView.setOfficeService(mService);
        }
    }

    @Override
    public void initViewHolder(View convertView) {

        // Wraps the recycled row view so its children are looked up once per holder, not on every
        // bind.
        viewHolder.itemViews = new TimelineItemHolderItem(convertView);

    }

    @Override
    public View getDataView(final Status t1) {

        // The current user's id decides the "me" author label and whether the menu offers delete;
        // it is final so the click listeners can capture it.
        final String user_uid = UserPrefs.getUser().id;
        ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(t1.user.profileImageUrl), ((TimelineItemHolderItem) viewHolder.itemViews).portrait, R.drawable.common_img_userpic_normal, false,90);
        ((TimelineItemHolderItem) viewHolder.itemViews).portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar and author-name taps open the user's info page only when isCanOperator()
                // is true; otherwise the tap does nothing.
                if (t1.isCanOperator())
                    portraitClick(t1.user);
            }
        });
        ((TimelineItemHolderItem) viewHolder.itemViews).tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (t1.isCanOperator())
                    portraitClick(t1.user);
            }
        });
        User userVO = t1.getUser();
        ((TimelineItemHolderItem) viewHolder.itemViews).iconV.setVisibility(View.GONE);
        if (MelvenixApplication.isDefaultNetwork && userVO.getTeamUser()) {
            ((TimelineItemHolderItem) viewHolder.itemViews).iconV.setVisibility(View.VISIBLE);
            ((TimelineItemHolderItem) viewHolder.itemViews).iconV.setBackgroundResource(R.drawable.icon_v_blue);
        }
        if (!MelvenixApplication.isDefaultNetwork && !userVO.getPublicUser()) {
            ((TimelineItemHolderItem) viewHolder.itemViews).iconV.setVisibility(View.VISIBLE);
            ((TimelineItemHolderItem) viewHolder.itemViews).iconV.setBackgroundResource(R.drawable.icon_v_yellow);
        }

        String authorName;
        // If the author id equals the current user's id, the author is shown as the "me" string
        // instead of the screen name.
        if (t1.getUser().getId().equals(user_uid)) {
            authorName = getStringById(mContext, R.string.me);
        } else {
            authorName = t1.getUser().getScreenName();
        }
        ((TimelineItemHolderItem) viewHolder.itemViews).tvAuthor.setText(authorName);

        final Date disPlayDate = t1.getCreatedAt();
        final String groupId = t1.getGroupId();
        final Date updateDate = t1.getUpdateAt();
        ((TimelineItemHolderItem) viewHolder.itemViews).tvTime.setText(Utils.getRelativeDateUnYear(disPlayDate));

        // 由 me 或者 我的@提到 点击的Item跳转到微领圈的item 这里让显示微领圈
        if ((ctx.getClass().getName().indexOf("ACT_MyAT_Timeline") > -1
                || ctx.getClass().getName().indexOf("ACT_UserFavorites") > -1)
                && StringUtils.hasText(t1.groupName)) {
            // The group line is used only when the hosting context's class name contains one of
            // the two names and groupName has text. Otherwise source is compared with the literal
            // text "null": that case shows the unknown-app label, and any other value shows the
            // come-from label with source appended.
            String tx = String
                    .format(
                            mContext.getResources()
                                    .getString(R.string.come_from_which_group),
                            t1.groupName);
            ((TimelineItemHolderItem) viewHolder.itemViews).tvFrom.setText(tx);
        } else {
            ((TimelineItemHolderItem) viewHolder.itemViews).tvFrom
                    .setText(t1.source.equals("null") ? getStringById(mContext, R.string.come_from_unkown_app)
                            : getStringById(mContext, R.string.come_from)
                            + t1.source);
        }

        // First child of layoutAll, which is null on a row's first bind because no detail content
        // has been added yet.
        View parentView = ((TimelineItemHolderItem) viewHolder.itemViews).layoutAll.getChildAt(0);
        ((TimelineItemHolderItem) viewHolder.itemViews).layoutAll.setVisibility(View.VISIBLE);

        // details
        mTimelineItemDetailsView = new TimelineItemDetailsView(ctx, parentView, R.layout.fag_timeline_item_details, false, isGroup, mDataHelper);
        // The new details view wraps the existing child and gets its list mode, service and
        // long-click listener before its own getDataView fills it.
        mTimelineItemDetailsView.setIfInTimelineList(ifInTimelineList);
        if (mService != null)
            mTimelineItemDetailsView.setOfficeService(mService);
        mTimelineItemDetailsView.setOnLongClickListener(mOnViewLongClickListener);

        View contentView = mTimelineItemDetailsView.getDataView(t1);

        // The content is added only when no child existed, so later binds refill the first added
        // view instead of stacking another one.
        if (parentView == null) {
            ((TimelineItemHolderItem) viewHolder.itemViews).layoutAll.addView(contentView);
        }


        // In list mode the row shows the menu icon and the footer; outside it the icon and footer
        // are gone and the divider stays invisible but keeps its space.
        if (ifInTimelineList) {
            ((TimelineItemHolderItem) viewHolder.itemViews).iconDownList.setVisibility(View.VISIBLE);
            ((TimelineItemHolderItem) viewHolder.itemViews).iconDownList.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (t1.isCanOperator())
                        showMoreMenuDialog(t1, user_uid);

                }
            });


            // footer
            ((TimelineItemHolderItem) viewHolder.itemViews).diverFooter.setVisibility(View.VISIBLE);
            ((TimelineItemHolderItem) viewHolder.itemViews).llFooter.setVisibility(View.VISIBLE);
            // A footer view is built on llFooter at every bind, and the item is marked as coming
            // from a group when its group id is not empty.
            TimelineItemFooterView timelineItemFooterView = new TimelineItemFooterView(mContext, ((TimelineItemHolderItem) viewHolder.itemViews).llFooter,
                    R.layout.fag_timeline_item_footer, mDataHelper);
            timelineItemFooterView.setIfInTimelineList(ifInTimelineList);
            timelineItemFooterView.setIfFromGroup(!VerifyTools.isEmpty(t1.getGroupId()));

            timelineItemFooterView.getDataView(t1);
        } else {
            ((TimelineItemHolderItem) viewHolder.itemViews).iconDownList.setVisibility(View.GONE);
            ((TimelineItemHolderItem) viewHolder.itemViews).diverFooter.setVisibility(View.INVISIBLE);
            ((TimelineItemHolderItem) viewHolder.itemViews).llFooter.setVisibility(View.GONE);
        }

        // The row root itself is returned, with its children updated in place.
        return convertView;
    }

    /**
     * Looks the string resource up through the given context; calling toString on the result
     * returns the same string.
     */
    public String getStringById(Context context,int id) {
        return context.getResources().getString(id).toString();
    }
    private void portraitClick(User user) {
        ActivityIntentTools.gotoUserInfoActivity(mContext, user);
    }

    TimelineItemDetailsView mTimelineItemDetailsView;

    /**
     * The bottom dialog is created once and reused, but its items are rebuilt from the status at
     * every open.
     */
    private void showMoreMenuDialog(final Status t1, final String user_uid) {
        if (mDialogBottom == null) {
            mDialogBottom = new DialogBottom(mContext);
        }

        // Item order is task, copy, optional copy-relay, optional share, favorite or unfavorite,
        // optional delete, cancel. For example, the user's own non-group status with no retweet
        // that is not favorited gives six items: task, copy, share, favorite, delete, cancel.
        List<Integer> itemIDs = new ArrayList<Integer>();

        itemIDs.add(R.string.timeline_menu_goto_task);// 发起任务
        itemIDs.add(R.string.timeline_menu_copy_content);// 复制内容
        // Copying the relayed content is offered only when a retweeted status exists and the
        // mobile share limit setting is not "1".
        if (t1.retweeted_status != null
                && !"1".equals(ShellSPConfigModule.getInstance()
                .getLimitMobileShare())) {
            itemIDs.add(R.string.timeline_menu_copy_relay_content);// 复制转发内容
        }
        // Sharing to colleagues is offered only for statuses that have no group id.
        if (VerifyTools.isEmpty(t1.getGroupId())) {
            itemIDs.add(R.string.timeline_menu_share_to_session);// 分享给同事
        }
        if (t1.isFavorited) {
            itemIDs.add(R.string.timeline_menu_favorite_cancel);// 取消收藏
        } else {
            itemIDs.add(R.string.timeline_menu_favorite);// 收藏
        }

        // Delete is listed only when the status author is the current user.
        if (t1.user.id.equals(user_uid)) {
            itemIDs.add(R.string.timeline_menu_delete);// 删除
        }
        itemIDs.add(R.string.timeline_menu_cancel);// 取消

        mDialogBottom.setItemStrsAndListeners(itemIDs,
                new DialogBottom.DialogBottomItemStrIDsListener() {
                    @Override
                    public void onItemStrClick(int strID) {
                        // The cancel item matches no case, so tapping it does nothing here.
                        switch (strID) {
                            case R.string.timeline_menu_copy_content:
                                ActivityUtils.copyText(mContext,
                                        t1.getText());
                                break;
                            case R.string.timeline_menu_copy_relay_content:
                                ActivityUtils.copyText(mContext,
                                        t1.retweeted_status.getText());
                                break;
                            case R.string.timeline_menu_goto_task:// 发起任务
                                ActivityIntentTools.gotoTaskActivity(mContext, t1);
                                break;
                            case R.string.timeline_menu_share_to_session:// 分享给同事
                                // This path needs mContext to be an Activity, or the cast throws.
                                ActivityIntentTools.gotoPersonContactsSelectAndShare((Activity) mContext,
                                        t1);
                                break;
                            case R.string.timeline_menu_favorite:
                            case R.string.timeline_menu_favorite_cancel:
                                // Both favorite labels go to the same call, which gets the status,
                                // the listener and the data helper.
                                StatusUtil.commitFavoriteOrNot(mContext,
                                        t1, mFavoriteOrNotListener, mDataHelper);
                                break;
                            case R.string.timeline_menu_delete:
                                // Ownership is checked again at tap time before deleting.
                                if (t1.getUser().id.equals(user_uid))
                                    StatusUtil.deleteStatus(mContext, t1, mStatusItemDeleteListener, mDataHelper);
                                break;
                        }
                    }
                });
    }

}
