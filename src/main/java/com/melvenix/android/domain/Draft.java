/*
 * Holds an unsent post, repost or comment draft: its text, location, group, photos and file
 * attachments. It is stored as Gson JSON and read back by fromJson, or by fromCursor, which also
 * takes the row id. sessionConvertToDraft and convertToSession map the draft's ImageUrl and
 * StatusAttachment lists to and from a CommonSession's Picture and Attachment lists. Both set the
 * session's user to RuntimeConfig.getUser(), so the draft can appear as the current user's own
 * message in a conversation.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.util.AMRUtil;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 草稿类
 *
 */
public class Draft extends BaseType implements Serializable, CommonSession.SessionTransform {
    /**
     * 新建状态
     */
    public static final int TYPE_DRAFT_NEW = 1;

    /**
     * 转发
     */
    public static final int TYPE_DRAFT_REPOST = 2;

    /**
     * 评论
     */
    public static final int TYPE_DRAFT_COMMENT = 3;

    private static final long serialVersionUID = -4358801220082123189L;
    /**
     * Stays -1 until setId or fromCursor assigns the database row id.
     */
    private long id = -1;
    private int draftType = TYPE_DRAFT_NEW;
    private int iOperate = 0;
    private long createAt;
    /**
     * lat and lon both start at -1 until a location is set.
     */
    private double lat = -1;
    private double lon = -1;
    private int mMode = 0;
    /**
     * Either attachment list may be null, and both conversions check for null and empty before
     * use.
     */
    private ArrayList<ImageUrl> mPhotoAttachments;
    private ArrayList<StatusAttachment> mVideoAttachments;
    private String mStatusID = "";// 动态ID
    private String mCommentID = "";
    private String mOriginContent = "";// 原始动态内容
    private String mFeatureName = "";
    /**
     * The setters of these string fields turn null into "". sessionConvertToDraft assigns
     * mStatusID and mContent directly, and Gson sets fields by reflection, and both bypass that
     * rule.
     */
    private String mContent = "";
    private String mGroupID = "";
    private String mGroupName = "";
    private String mGroupImgUrl;
    private String mShareTarget = "";
    private String mUpdateCommentPersonName = "";//评论回复的人的名字
    public boolean mComeFromCheckin = false;
    public String currentStatusId = null;

    public Draft() {

    }

    public String getShareTarget() {
        return mShareTarget;
    }

    public void setShareTarget(String mShareTarget) {
        this.mShareTarget = mShareTarget;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public int getMode() {
        return this.mMode;
    }

    public int getiOperate() {
        return iOperate;
    }

    public void setiOperate(int iOperate) {
        this.iOperate = iOperate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return 草稿内容
     */
    public String getContent() {
        return this.mContent;
    }

    /**
     * @param value 未处理过的草稿内容
     */
    public void setContent(String value) {
        if (value == null) value = "";
        this.mContent = value;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long value) {
        createAt = value;
    }

    public int getType() {
        return draftType;
    }

    public void setType(int value) {
        draftType = value;
    }

    public void setStatusId(String id) {
        if (id == null) id = "";
        this.mStatusID = id;
    }

    public String getStatusId() {
        return this.mStatusID;
    }


    public void setUpdateCommentPersonName(String name) {
        this.mUpdateCommentPersonName = name;
    }

    public String getUpdateCommentPersonName() {
        return this.mUpdateCommentPersonName;
    }

    public void setCommentId(String value) {
        if (value == null) value = "";
        this.mCommentID = value;
    }

    public String getCommentId() {
        return this.mCommentID;
    }

    public void setOriginContent(String value) {
        if (value == null) value = "";
        this.mOriginContent = value;
    }

    public String getOriginContent() {
        return this.mOriginContent;
    }

    public void setGroupName(String name) {
        if (name == null) name = "";
        this.mGroupName = name;
    }

    public void setGroupImgUrl(String url) {
        this.mGroupImgUrl = url;
    }

    public String getGroupImgUrl() {
        return this.mGroupImgUrl;
    }

    public String getGroupName() {
        return this.mGroupName;
    }

    public void setGroupID(String id) {
        if (id == null) id = "";
        this.mGroupID = id;
    }

    public String getGroupID() {
        return this.mGroupID;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double value) {
        lat = value;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double value) {
        lon = value;
    }

    public String getFeatureName() {
        return this.mFeatureName;
    }

    public void setFeatureName(String featureName) {
        if (featureName == null)
            featureName = "";
        this.mFeatureName = featureName;
    }

    public ArrayList<ImageUrl> getPhotoAttachments() {
        return mPhotoAttachments;
    }

    public void setPhotoAttachments(ArrayList<ImageUrl> mImageAttachments) {
        this.mPhotoAttachments = mImageAttachments;
    }

    public ArrayList<StatusAttachment> getVideoAttachments() {
        return mVideoAttachments;
    }

    public void setVideoAttachments(ArrayList<StatusAttachment> mVideoAttachments) {
        this.mVideoAttachments = mVideoAttachments;
    }

    public Status status;

    /**
     * Gson writes private fields directly, so the null-to-empty rules in the setters are not
     * applied.
     */
    public static Draft fromJson(String jsonStr) {
        Gson gson = new Gson();
        Draft draft = gson.fromJson(jsonStr, Draft.class);
        return draft;
    }

    /**
     * getInt limits the stored row id to the int range before it is widened to long.
     */
    public static Draft fromCursor(Cursor cursor) {
        Gson gson = new Gson();
        Draft draft = gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), Draft.class);
        draft.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        return draft;
    }

    /**
     * Copies the creation time, the thread id into mStatusID, and the text. As a side effect, it
     * sets the passed session's mUser to the current user. Photos become ImageUrl entries carrying
     * the picture's fileId. Files become StatusAttachment entries typed by URL ending, so ".amr"
     * is voice, ".mp4" is video and anything else is a file. The type, location and group stay at
     * their defaults.
     */
    public static Draft sessionConvertToDraft(CommonSession transform) {
        CommonSession message = transform;
        Draft draft = new Draft();
        draft.createAt = message.mCreate;
        draft.mStatusID = message.mThreadID;
        draft.mContent = message.mText;
        message.mUser = RuntimeConfig.getUser();
        if (message.mPhotos != null && message.mPhotos.size() > 0) {
            ArrayList<ImageUrl> photos = new ArrayList<ImageUrl>(message.mPhotos.size());
            for (int i = 0; i < message.mPhotos.size(); i++) {
                Picture tempPicture = message.mPhotos.get(i);
                ImageUrl imageUrl = new ImageUrl(tempPicture.original_pic);
                imageUrl.mServiceID = tempPicture.fileId;
                photos.add(imageUrl);
            }
            draft.mPhotoAttachments = photos;
        }
        if (message.mAttachments != null && message.mAttachments.size() > 0) {
            ArrayList<StatusAttachment> videoAttachments = new ArrayList<StatusAttachment>(message.mAttachments.size());
            for (int i = 0; i < message.mAttachments.size(); i++) {
                Attachment temp = message.mAttachments.get(i);
                StatusAttachment statusAttachment = new StatusAttachment(temp.getUrl());
                statusAttachment.setServiceID(temp.getFileId());
                statusAttachment.setThumbUrl(temp.getThumbUrl());
                // The suffix test is case-sensitive, so a URL ending in ".AMR" is typed as FILE.
                if (statusAttachment.getOriginalUrl().endsWith(".amr")) {
                    statusAttachment.setType(StatusAttachment.AttachmentType.VOICE);
                } else if (statusAttachment.getOriginalUrl().endsWith(".mp4")) {
                    statusAttachment.setType(StatusAttachment.AttachmentType.VIDEO);
                } else {
                    statusAttachment.setType(StatusAttachment.AttachmentType.FILE);
                }
                videoAttachments.add(statusAttachment);
            }
            draft.mVideoAttachments = videoAttachments;
        }
        return draft;
    }


    @Override
    public CommonSession convertToSession(CommonSession transform) {
        CommonSession message = transform;
        if (message == null)
            message = new CommonSession();
        message.mMsgState = 3;
        message.mId = String.valueOf(createAt);
        message.mUnread = false;
        message.mThreadID = mStatusID;
        message.mCreate = createAt;
        message.mType = CommonSession.MessageType.ME;
        message.mUser = RuntimeConfig.getUser();
        message.mText = mContent;
        // 附件类型按位组合：1 文本，0x10 图片，2 amr，8 mp4，4 其他文件
        message.mAttachmentType = 1;
        // Photos add 0x10 to the text bit, so text with two photos gives 0x11.
        if (mPhotoAttachments != null && mPhotoAttachments.size() > 0) {
            ArrayList<Picture> photos = new ArrayList<Picture>(mPhotoAttachments.size());
            message.mPhotos = photos;
            for (int i = 0; i < mPhotoAttachments.size(); i++) {
                Picture tempPicture = new Picture();
                ImageUrl imageUrl = mPhotoAttachments.get(i);
                tempPicture.fileId = imageUrl.mServiceID;
                // The file name is the last path segment of the original URL.
                tempPicture.fileName = new File(imageUrl.getOriginalUrl()).getName();
                tempPicture.original_pic = imageUrl.getOriginalUrl();
                photos.add(tempPicture);
            }
            message.mAttachmentType |= 0x10;
        }
        if (mVideoAttachments != null && mVideoAttachments.size() > 0) {
            ArrayList<Attachment> videoAttachments = new ArrayList<Attachment>(mVideoAttachments.size());
            for (int i = 0; i < mVideoAttachments.size(); i++) {
                StatusAttachment statusAttachment = mVideoAttachments.get(i);
                Attachment temp = new Attachment();
                temp.setFileId(statusAttachment.mServiceID);
                temp.setFileName(new File(statusAttachment.getOriginalUrl()).getName());
                temp.setThumbUrl(statusAttachment.getThumbUrl());
                temp.setUrl(statusAttachment.getOriginalUrl());
                videoAttachments.add(temp);
            }
            // Only the first attachment sets the type bit. A list of a.amr then b.mp4 sets only 2,
            // giving 0x03 when there are no photos.
            Attachment temp = videoAttachments.get(0);
            if (temp.getFileName().endsWith(".amr")) {
                message.mAttachmentType |= 2;
                File audioFile = new File(temp.getUrl());
                // The duration is read only for an amr file that exists locally. If reading throws
                // IOException, the file time stays unset and the session is still returned.
                if (audioFile.exists()) {
                    int ms;
                    try {
                        ms = AMRUtil.getAmrDuration(audioFile);
                        temp.setFileTime(ms);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (temp.getFileName().endsWith(".mp4")) {
                message.mAttachmentType |= 8;
            } else {
                message.mAttachmentType |= 4;
            }
            // mAttachments and mPhotos are assigned only in their own branches, so a reused
            // session keeps earlier lists when this draft has none.
            message.mAttachments = videoAttachments;
        }
        return message;
    }

}
