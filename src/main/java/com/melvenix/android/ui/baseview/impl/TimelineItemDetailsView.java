/*
 * Binds one timeline status into a recycled item layout, for the list, the detail screen or the
 * bottom list of a detail screen. getDataView builds the text body, adds emoticon spans, and then
 * shows or hides the quoted status, extension, task, picture, attachment, badge, location and
 * footer sections. The quoted status is drawn by a second instance of this same class with isChild
 * set. The setters change how the next getDataView call renders, so they must run before it. The
 * nested view, the attachment view and the status the attachment clicks refer to are kept in
 * fields and reused across binds.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.PictureMedia;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.DownloadAttachmentActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.PlayVideoActivity;
import com.melvenix.android.ui.activity.StatusMapActivity;
import com.melvenix.android.ui.activity.TimelineMoreAttachmentsActivity;
import com.melvenix.android.ui.activity.VoteDetailActivity;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.ui.view.MultiImageView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Renders a Status into the views held by a TimelineItemDetailsHolderItem, and is created once per
 * recycled row or per nested quoted block.
 */
public class TimelineItemDetailsView extends BaseDataView<Status, TimelineItemDetailsHolderItem> {

    /**
     * Holds the same context that is passed to the superclass, and is used by the attachment click
     * handler.
     */
    private Context mContext;
    /**
     * True when this instance draws a quoted status inside another one. It adds the author prefix,
     * uses the smaller secondary text style and allows the child footer.
     */
    private boolean isChild = false;
    /**
     * When true, the group label stays hidden even if the status carries a group id.
     */
    private boolean isGroup = false;
    /**
     * Nested renderer for the quoted status. It is created lazily on the first bind that has one
     * and is reused afterwards.
     */
    private TimelineItemDetailsView mTimelineItemDetailsView;
    /**
     * View returned by the nested renderer on the latest bind.
     */
    private View otherDetailsView;
    /**
     * Office service handed to the nested renderer and to attachment opening.
     */
    private OfficeService mService;
    /**
     * Attachment renderer, created once. Its click listener reads mAttachStatus rather than a
     * captured status.
     */
    private TimelineItemAttachView mTimelineItemAttachView;
    /**
     * Status whose attachments are on screen. It is reassigned on every bind that shows
     * attachments, so clicks open the current row's files.
     */
    private Status mAttachStatus;

    private boolean ifInTimelineList = true;// 是否在动态列表中
    private boolean ifInTimelineBodyBottomList = false;// 是否在动态详情Bottom中显示
    /**
     * Adds the reply-to prefix, but only when ifInTimelineBodyBottomList is also true.
     */
    private boolean ifInTimelineBodyBottomListComment = false;

    /**
     * Optional callback run on long press of the row and of the quoted block.
     */
    private OnViewLongClickListener mOnViewLongClickListener = null;

    public interface OnViewLongClickListener {
        void onLongClick();
    }

    /**
     * Data helper passed to the nested renderer, the footer and body-screen navigation.
     */
    private AbstractDataHelper<Status> mDataHelper = null;

    /**
     * isChild and isGroup are fixed for the life of the instance, while the display-mode flags are
     * set afterwards through the setters.
     */
    public TimelineItemDetailsView(Context ctx, View convertView,
                           int currentLayoutId, boolean isChild, boolean isGroup,AbstractDataHelper<Status> dataHelper) {
        super(ctx, convertView, currentLayoutId);
        mContext = ctx;
        this.isChild = isChild;
        this.isGroup = isGroup;
        mDataHelper = dataHelper;
    }

    /**
     * Read during getDataView, so it only affects binds that happen after the call.
     */
    public void setIfInTimelineList(boolean ifInTimelineList) {
        this.ifInTimelineList = ifInTimelineList;
    }

    public void setIfInTimelineBodyBottomList(boolean ifInTimelineBodyBottomList) {
        this.ifInTimelineBodyBottomList = ifInTimelineBodyBottomList;
    }

    public void setIfInTimelineBodyBottomListComment(boolean ifInTimelineBodyBottomListComment) {
        this.ifInTimelineBodyBottomListComment = ifInTimelineBodyBottomListComment;
    }

    /**
     * Installed on the next bind, and only if it is non-null at that time.
     */
    public void setOnLongClickListener(OnViewLongClickListener mListener) {
        mOnViewLongClickListener = mListener;
    }

    /**
     * set Office Mobile Service for WPS
     */
    public void setOfficeService(OfficeService mService) {
        this.mService = mService;
    }

    /**
     * Wraps the row view in the holder item whose child views every bind writes to.
     */
    @Override
    public void initViewHolder(View convertView) {
        viewHolder.itemViews = new TimelineItemDetailsHolderItem(convertView);
    }

    public String getStringById(Context context, int id) {
        return context.getResources().getString(id).toString();
    }

    /**
     * Fills every section of the row from status and returns the same convertView. Sections that
     * don't apply are set to GONE, so leftovers from a recycled row are cleared.
     */
    @Override
    public View getDataView(final Status status) {
        if (mOnViewLongClickListener != null) {
            // Returning false after the callback leaves the long press unconsumed, so the platform
            // may still run its own long-press handling.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnViewLongClickListener != null) {
                        mOnViewLongClickListener.onLongClick();
                        return false;
                    }
                    return true;
                }
            });
        }

        // The group label appears only on top-level list rows whose status has a group id and
        // outside a group screen. Quoted blocks and detail screens always hide it.
        if (ifInTimelineList && !isChild) {
            if (!VerifyTools.isEmpty(status.getGroupId()) && !isGroup) {
                viewHolder.itemViews.tvGroup.setVisibility(View.VISIBLE);
                viewHolder.itemViews.tvGroup.setText(status
                        .groupName);
            } else {
                viewHolder.itemViews.tvGroup.setVisibility(View.GONE);
            }
        } else {
            viewHolder.itemViews.tvGroup.setVisibility(View.GONE);
        }


        //其他类型数据显示扩展
        boolean isShowMsgExtraVote = false;//轻应用投票
        boolean isShowMsgExtraFreshMan = false;//新人报道
        boolean isShowMsgExtraBulletin = false;//轻应用公告

        //赞
        boolean isShowPraise = false;
        // Each msgExtra type is compared case-insensitively, so "Praise" and "praise" both match.
        if (status.msgExtra != null && "praise".equalsIgnoreCase(status.msgExtra.type)) {
            isShowPraise = true;
        }
        //轻应用公告
        boolean isShowBulletin = false;
        if (status.msgExtra != null && "bulletin".equalsIgnoreCase(status.msgExtra.type)) {
            isShowBulletin = true;
        }
        //任务
        boolean isTask = false;
        if (status.msgExtra != null && "TaskNew".equalsIgnoreCase(status.msgExtra.type)) {
            isTask = true;
        }



        // Collects the text in a fixed order: reply prefix, author prefix, body, then picture and
        // attachment counts.
        StringBuilder sb = new StringBuilder();



        DebugTool.info("TimelineItem","ifInTimelineBodyBottomListComment == "+ifInTimelineBodyBottomListComment);
        // The reply prefix is added only for comments in the bottom list, and only when a reply-to
        // screen name exists.
        if (ifInTimelineBodyBottomList && ifInTimelineBodyBottomListComment) {
            String replyInfo = "";
            if (!VerifyTools.isEmpty(status.inReplyToScreenName)) {
                replyInfo = ctx.getString(R.string.timeline_body_comment_replyto, status.inReplyToScreenName);
            }
            sb.append(replyInfo);
        }

        // A quoted block starts with "name:". The name is replaced by the localized "me" string
        // when the author id equals the logged-in user's id. It is omitted when blank or the
        // literal text "null".
        if (isChild) {

            String user_uid = UserPrefs.getUser().id;
            String userName = status.getUser().getScreenName();
            if (status.getUser().id.equals(user_uid)) {
                userName = getStringById(ctx, R.string.me);
            } else {
                userName = status.getUser().getScreenName();
            }
            if (!StringUtils.isBlank(userName)&&!userName.equalsIgnoreCase("null"))
            	sb.append(userName + ":");
        }


        //body任务
        if (isTask) {
            // Task text replaces the plain body.
            sb.append(status.getTaskText());
        } else if (isShowPraise) {
            //赞
            sb.append(getStringById(ctx, R.string.praise)).append(status.msgExtra.title).append("\r\n");
            sb.append(status.getText());
        } else if (isShowBulletin) {
            //轻应用公告
            if (status.msgExtra.properties != null) {
                // A bulletin whose properties exist gets its title in 【】 brackets in front of the
                // body.
                sb.append("【" + status.msgExtra.properties.title + "】").append(status.getText());
            } else {
                sb.append(status.getText());
            }
        } else {
            sb.append(status.getText());
        }


        // Appends count summaries in the bottom list. With 2 pictures and 3 attachments, both the
        // picture count and the attachment count are appended. With one attachment whose
        // lower-cased name contains ".mp4" and a non-empty thumbnail, the video text replaces the
        // picture text instead of following it.
        if (ifInTimelineBodyBottomList){
            String attachAndPicMsg = "";
            if (status.pictures != null && status.pictures.size() > 0) {
                attachAndPicMsg += ctx.getString(R.string.timeline_body_comment_pic_count,status.pictures.size());
            }

            if (status.attachmentCount > 0) {

                if (status.attachmentCount == 1 && !status.thumbnail_pic.equals("")
                        && status.attachment.get(0).getFileName().toLowerCase().lastIndexOf(".mp4") != -1){

                    attachAndPicMsg = ctx.getString(R.string.timeline_body_comment_video_count,status.attachmentCount);
                }else{
                    attachAndPicMsg += ctx.getString(R.string.timeline_body_comment_attach_count,status.attachmentCount);
                }

            }
            sb.append(attachAndPicMsg);
        }



        // The pattern matches bracketed tokens without whitespace, lazily, so "[a][b]" yields two
        // tokens, and these are turned into emoticon spans.
        SpannableString spannableString = ExpressionUtil
                .getExpressionString(ctx, sb.toString(), "\\[\\S*?\\]");
        viewHolder.itemViews.tvContent.setText(spannableString, status.groupId, status.groupName);

        // In the list the body is cut to 6 lines. hasMesure is reset on every bind so each new
        // text is measured again before its first draw.
        if (ifInTimelineList) {
            ViewTreeObserver viewTreeObserver = viewHolder.itemViews.tvContent.getViewTreeObserver();
            viewHolder.itemViews.hasMesure = false;
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // 首次绘制前测量总行数，默认只显示6行
                            if (!viewHolder.itemViews.hasMesure) {
                                // Records the full line count before the cap is applied. For
                                // example, 9 lines gives maxLines 9, 6 are shown and the expand
                                // label is visible, while 4 lines hides the label.
                                viewHolder.itemViews.maxLines = viewHolder.itemViews.tvContent.getLineCount();
                                viewHolder.itemViews.tvContent.setMaxLines(6);
                                viewHolder.itemViews.currentLine = 6;
                                viewHolder.itemViews.hasMesure = true;
                                if (viewHolder.itemViews.maxLines <= 6) {
                                    viewHolder.itemViews.tvExpand.setVisibility(View.GONE);
                                } else {
                                    viewHolder.itemViews.tvExpand.setVisibility(View.VISIBLE);
                                }
                            }
                            // Returning true lets the pending draw continue.
                            return true;
                        }
                    });

        }

        if(isChild){
            // getDimension already returns pixels, hence the pixel unit.
            viewHolder.itemViews.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.common_font_pt_14));
            viewHolder.itemViews.tvContent.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_secondary));
        }else{
            viewHolder.itemViews.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.common_font_pt_16));
            viewHolder.itemViews.tvContent.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));
        }

        // Null until the quoted view has been added once, because layoutChild starts empty.
        View childView = viewHolder.itemViews.layoutChild.getChildAt(0);// 引用的内容
        // The quoted status is never shown in the bottom list.
        if (status.retweeted_status != null &&!ifInTimelineBodyBottomList) {// 引用的内容存在
            viewHolder.itemViews.layoutChild.setVisibility(View.VISIBLE);
            // 加载引用部分
            if (mTimelineItemDetailsView == null) {
                // The nested instance is built with isChild true. ifInTimelineList and the service
                // are copied only when it is created, and the bottom-list flags keep their
                // defaults.
                mTimelineItemDetailsView = new TimelineItemDetailsView(
                        ctx,
                        childView,
                        R.layout.fag_timeline_item_details,
                        true,
                        isGroup,
                        mDataHelper
                );
                mTimelineItemDetailsView.setIfInTimelineList(ifInTimelineList);
                mTimelineItemDetailsView.setOfficeService(mService);
            }
            // Renders the quoted status through the same method. A quoted status that has its own
            // retweet nests once more.
            otherDetailsView = mTimelineItemDetailsView.getDataView(status.retweeted_status);
            otherDetailsView.setBackgroundResource(R.drawable.status_text_foward_normal);
            // Padding values are raw pixels.
            otherDetailsView.setPadding(15, 20, 15, 20);
            // Outside the list, tapping the quoted block opens its body screen if it has a
            // non-blank id. In the list the block is disabled.
            if (!ifInTimelineList) {
                otherDetailsView.setEnabled(true);
                otherDetailsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtils.isStickBlank(status.retweeted_status.getId())) {
                            ActivityIntentTools.gotoTimelineBodyActivity(ctx, status.retweeted_status, 0,mDataHelper);
                        }
                    }
                });
                if (mOnViewLongClickListener != null) {
                    otherDetailsView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (mOnViewLongClickListener != null) {
                                mOnViewLongClickListener.onLongClick();
                                return false;
                            }
                            return true;
                        }
                    });
                }
            } else {
                otherDetailsView.setEnabled(false);
            }
            // The view is added only on the first bind. Later binds reuse the child that is
            // already attached.
            if (childView == null) {
                viewHolder.itemViews.layoutChild.addView(otherDetailsView);
            }
        } else {
            viewHolder.itemViews.layoutChild.setVisibility(View.GONE);
        }


        //判断轻应用类型
        boolean isShowMsgExtraConnector = false;//轻应用列表的data
        // A "connector" extension is drawn by a new extra view on every bind into layoutExtra.
        if (status.msgExtra != null && "connector".equalsIgnoreCase(status.msgExtra.type)) {
            isShowMsgExtraConnector = true;
        }


        // 轻应用列表
        if (isShowMsgExtraConnector) {
            viewHolder.itemViews.layoutExtra.setVisibility(View.VISIBLE);
            TimelineItemExtraView timelineItemExtraView = new TimelineItemExtraView(
                    ctx,
                    viewHolder.itemViews.layoutExtra,
                    R.layout.fag_timeline_item_extra
            );
            timelineItemExtraView.setIfInTimelineList(ifInTimelineList);
            timelineItemExtraView.getDataView(status.msgExtra);
        } else {
            viewHolder.itemViews.layoutExtra.setVisibility(View.GONE);
        }

        //任务显示方式
        if(isTask){
            // A task gets a new task view on every bind, filled from the whole status.
            viewHolder.itemViews.layoutTask.setVisibility(View.VISIBLE);
            TimelineItemTaskView timelineItemTaskView = new
                    TimelineItemTaskView(
                    ctx,
                    viewHolder.itemViews.layoutTask,
                    R.layout.fag_timeline_item_task
                    );
            timelineItemTaskView.getDataView(status);

        }else{
            viewHolder.itemViews.layoutTask.setVisibility(View.GONE);
        }


        // 图片部分
        boolean hasVideoAttach = false;
        String videoSize = null;

        // A single video marks every picture with the video flag and the formatted file size. It
        // also suppresses the attachment section further down.
        if (isSingleVideo(status)) {
            hasVideoAttach = true;
            videoSize = VerifyTools.getStringBySize(status.attachment.get(0).getFileSize());
        }

        if (status.pictures != null && status.pictures.size() != 0){// 存在图片，显示图片组

            viewHolder.itemViews.multiImageView.setVisibility(View.VISIBLE);

            // 设置图片组的整体居中
            if (!ifInTimelineList) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.itemViews.multiImageView.getLayoutParams();
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                viewHolder.itemViews.multiImageView.setLayoutParams(lp);
            }

            ArrayList<PictureMedia> pictureMedias = null;

            // Wraps each Picture in a PictureMedia that carries the video flag and size.
            for (Picture pic : status.pictures) {

                if (pictureMedias == null) {
                    pictureMedias = new ArrayList<PictureMedia>();
                }

                PictureMedia pictureMedia = new PictureMedia(pic);
                pictureMedia.hasVideo = hasVideoAttach;
                pictureMedia.videoSize = videoSize;

                pictureMedias.add(pictureMedia);


            }


            if (pictureMedias!=null && pictureMedias.size() > 0) {
                viewHolder.itemViews.multiImageView.setVisibility(View.VISIBLE);
                // A tap passes the picture index to onPicturesGridItemClick.
                viewHolder.itemViews.multiImageView.setOnItemClickListener(new MultiImageView.ItemClickLister() {
                    @Override
                    public void onItemClickLister(int position) {
                        onPicturesGridItemClick(status, position);
                    }
                });


                // A single picture uses a thumbnail in the list and bottom list, and a
                // wrap-content middle image on the detail screen. Several pictures use the
                // bottom-list grid or the default grid.
                if (pictureMedias.size() == 1) {
                    if (ifInTimelineList || ifInTimelineBodyBottomList) {
                        viewHolder.itemViews.multiImageView.loadSingleImageThumbnail(pictureMedias);

                    } else {
                        viewHolder.itemViews.multiImageView.loadSingleImageMiddle(pictureMedias, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    }

                } else {
                    if (ifInTimelineBodyBottomList) {
                        viewHolder.itemViews.multiImageView.loadMultiImagesInBodyBottomList(pictureMedias);
                    } else {
                        viewHolder.itemViews.multiImageView.loadMultiImages(pictureMedias);
                    }
                }
            } else {
                viewHolder.itemViews.multiImageView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.itemViews.multiImageView.setVisibility(View.GONE);
        }

        // 附件
        if (status.attachment != null
                && status.attachment.size() != 0 && !hasVideoAttach) {

            viewHolder.itemViews.layoutAttentment.setVisibility(View.VISIBLE);
            if (mTimelineItemAttachView == null) {
                mTimelineItemAttachView = new TimelineItemAttachView(
                        ctx,
                        viewHolder.itemViews.layoutAttentment,
                        R.layout.fag_timeline_item_attachs,
                        new TimelineItemAttachView.AttachmentListener() {
                            @Override
                            public void onAttachmentItemClick(int pos) {
                                // If the shell supplies a non-empty attachment view URL, any
                                // attachment tap opens that page with back and view labels.
                                // Otherwise the tapped position of mAttachStatus is opened with
                                // the office service.
                                if (ShellContextParamsModule.getInstance().getAttachViewUrl() != null && ShellContextParamsModule.getInstance().getAttachViewUrl().length() > 0) {
                                    LightAppJump.gotoNewsWebViewActivity(mContext, ShellContextParamsModule.getInstance().getAttachViewUrl(), getStringById(ctx, R.string.go_back), getStringById(ctx, R.string.view_doc));
                                } else {
                                    ActivityIntentTools.gotoActivityFromWeiboAttachment(mContext, mAttachStatus, pos, mService);
                                }
                            }

                        });
            }
            mAttachStatus = status;
            mTimelineItemAttachView.getDataView(status.attachment);
        } else {
            viewHolder.itemViews.layoutAttentment.setVisibility(View.GONE);
        }

        //是否包含角标显示的对象
        if (status.msgExtra != null && "vote".equalsIgnoreCase(status.msgExtra.type)) {
            isShowMsgExtraVote = true;
        }

        if (status.msgExtra != null && "freshman".equalsIgnoreCase(status.msgExtra.type)) {
            isShowMsgExtraFreshMan = true;
        }

        if (status.msgExtra != null && "bulletin".equalsIgnoreCase(status.msgExtra.type)) {
            isShowMsgExtraBulletin = true;
        }


        // -1 means no badge, which hides the whole about row.
        int mixIcon = getMixIcon(isShowMsgExtraVote, isShowMsgExtraFreshMan, isShowMsgExtraBulletin);

        if (mixIcon == -1) {
            viewHolder.itemViews.rlAbout.setVisibility(View.GONE);
            viewHolder.itemViews.aboutIcon.setVisibility(View.GONE);
        } else {
            viewHolder.itemViews.rlAbout.setVisibility(View.VISIBLE);
            viewHolder.itemViews.aboutIcon.setVisibility(View.VISIBLE);
            viewHolder.itemViews.aboutText.setVisibility(View.VISIBLE);
            viewHolder.itemViews.aboutIcon.setBackgroundResource(mixIcon);

            if (mixIcon == R.drawable.selector_status_btn_voteicon) {
                viewHolder.itemViews.aboutIcon.setClickable(true);
                // The vote badge opens the vote screen only when status.isCanOperator() returns
                // true.
                viewHolder.itemViews.aboutIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status.isCanOperator()) {
                            gotoVote(status.msgExtra.refId, status.user);
                        }
                    }
                });
            } else {
                viewHolder.itemViews.aboutText.setVisibility(View.GONE);
                viewHolder.itemViews.aboutIcon.setClickable(false);
            }
        }


        // 位置信息
        if (com.melvenix.android.util.StringUtils.hasText(status.featureName)) {

            viewHolder.itemViews.layoutLocation.setVisibility(View.VISIBLE);
            viewHolder.itemViews.tvLocation.setText(status.featureName);

            viewHolder.itemViews.layoutLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMap(status.latitude, status.longitude, status.featureName);
                }
            });

            // 非动态列表才显示地图
            if (!ifInTimelineList) {
                double latitude = status.latitude;
                double longitude = status.longitude;
                // The static map image is loaded only on detail screens, with a placeholder
                // drawable. It is made visible once loading completes, and tapping it also opens
                // the map.
                String urlString = Utils.getSosoMapUrl(latitude, longitude);
                ImageLoaderUtils.displayImage(urlString, viewHolder.itemViews.ivMap, R.drawable.dm_img_forlocation_normal, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String
                                                        imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(
                            String imageUri, View view, Bitmap loadedBitmap) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String
                                                           imageUri, View view) {

                    }
                });
                viewHolder.itemViews.ivMap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoMap(status.latitude, status.longitude, status.featureName);
                    }
                });
            } else {
                viewHolder.itemViews.ivMap.setVisibility(View.GONE);
            }

        } else {
            // Clears the text so a recycled row keeps no old place name.
            viewHolder.itemViews.ivMap.setVisibility(View.GONE);
            viewHolder.itemViews.layoutLocation.setVisibility(View.GONE);
            viewHolder.itemViews.tvLocation.setText(null);
        }

        // The child footer appears only for a quoted block on the detail screen. It is a new
        // footer on each bind, marked as from a group when the status has a group id.
        if (!ifInTimelineList && !ifInTimelineBodyBottomList) {
            if (isChild) {
                viewHolder.itemViews.llBodyChildFooter.setVisibility(View.VISIBLE);
                TimelineItemFooterView timelineItemFooterView = new TimelineItemFooterView(ctx,viewHolder.itemViews.llBodyChildFooter,R.layout.fag_timeline_body_child_footer,mDataHelper);
                timelineItemFooterView.setIfInTimelineList(ifInTimelineList);
                timelineItemFooterView.setIfFromGroup(!VerifyTools.isEmpty(status.getGroupId()));
                timelineItemFooterView.setIfInTimilineBodyChild(true);
                timelineItemFooterView.getDataView(status);


            } else {
                viewHolder.itemViews.llBodyChildFooter.setVisibility(View.GONE);
            }
        } else {
            viewHolder.itemViews.llBodyChildFooter.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * True only for a non-null status with exactly one attachment, a non-empty thumbnail_pic,
     * ".mp4" somewhere in the first attachment's lower-cased name and exactly one picture. For
     * example, 1 attachment "Clip.MP4" plus 1 picture gives true, while 2 pictures gives false.
     */
    private boolean isSingleVideo(Status status) {
        return status != null ? (status.attachmentCount == 1
                && !status.thumbnail_pic.equals("") && status.attachment.get(0).getFileName().toLowerCase().lastIndexOf(".mp4") != -1 && status.pictures != null && status.pictures.size() == 1) : false;
    }

    /**
     * For a single video, the local path is the file name when there is no file id, otherwise
     * ATTACHMENT_PATH plus the id plus ".mp4". An existing file is played and a missing one goes
     * to the download screen. Because only one picture exists, position is 0 and matches the
     * single attachment. Other statuses open the image viewer at the tapped index.
     */
    private void onPicturesGridItemClick(Status status, int position) {

        Intent intent = new Intent();
        if (isSingleVideo(status)) {
            String filename = null;
            if (status.attachment.get(0).getFileId() == null) {
                filename = status.attachment.get(0).getFileName();
            } else {
                filename = FileUtils.ATTACHMENT_PATH + status.attachment.get(0).getFileId() + ".mp4";
            }
            DebugTool.info("filePath", filename);
            FileUtils fileUtils = new FileUtils();
            boolean fileIsExist = fileUtils.isFileExist1(filename);
            if (fileIsExist) {
                intent.putExtra("source", filename);
                intent.setClass(ctx, PlayVideoActivity.class);
                ctx.startActivity(intent);
            } else {
                intent.putExtra("attachment", (Serializable) status.attachment.get(position));
                intent.putExtra("timeline_id", status.id);
                intent.setClass(ctx, DownloadAttachmentActivity.class);
                ctx.startActivity(intent);
            }
        } else if (status.pictures != null && status.pictures.size() > 0) {
            intent.setClass(ctx, MultiImagesFrameActivity.class);
            intent.putExtra("click_positon", position);
            intent.putExtra("pictures", status.pictures);
            ctx.startActivity(intent);
        }

    }


    // 附件列表
    public void onAttachmentListClick(Status status, int position) {

        if (status == null || status.attachment == null
                || status.attachment.size() == 0
                || !status.isCanOperator()) {
            return;
        }

        if (position == 3) {
            Intent intent = new Intent();
            if (status.attachment != null
                    && status.attachment.size() > 0) {
                intent.putExtra("timeline_id", status.id);
                intent.putParcelableArrayListExtra("attachment", status.attachment);
            }
            intent.putExtra("comefrom", "");
            intent.setClass(ctx, TimelineMoreAttachmentsActivity.class);
            ctx.startActivity(intent);
        } else {

            Activity actThis = (Activity) ctx;
            ActivityIntentTools.gotoPlayVideoActivity(actThis, status.attachment.get(position), status.id, null);


        }

    }

    // 查看地图
    private void gotoMap(double latitude, double longitude, String address) {
        Intent intent = new Intent(ctx, StatusMapActivity.class);
        intent.putExtra("address", address);
        intent.putExtra("addresss", address);
        intent.putExtra("mLat", latitude);
        intent.putExtra("mLon", longitude);
        ctx.startActivity(intent);
    }


    // 获取显示的角标
    private int getMixIcon(boolean isVote, boolean isFreshMan, boolean isBulletin) {
        return isVote ? R.drawable.selector_status_btn_voteicon : -1;
    }

    // 投票
    private void gotoVote(String voteId, User holder) {
        Intent intent = new Intent();
        intent.setClass(ctx, VoteDetailActivity.class);
        intent.putExtra(Properties.voteID, voteId);
        ctx.startActivity(intent);
    }
}
