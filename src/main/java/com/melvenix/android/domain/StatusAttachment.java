package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A local file (picture, video, voice, other) to be attached to a new status, sign-in or
 * message, with the ids it gets once uploaded.
 */
public class StatusAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum AttachmentType {
		UNKNOW, IMAGE, VIDEO, VOICE, FILE
	}

	/** id of the uploaded thumbnail (videos) */
	private String mID = "";
	/** id of the uploaded file */
	public String mServiceID = "";
	/** MIME type, e.g. image/gif */
	public String mContentType;
	private String mOriginalUrl = "";
	private String mThumbUrl = "";
	private String mBmiddleUrl = "";
	private long mSize;
	private int mRotateDegree;
	private AttachmentType mType = AttachmentType.UNKNOW;

	public StatusAttachment() {
	}

	/** @param originalUrl path or URL of the file, also the thumbnail's (a local picture is its own thumbnail) */
	public StatusAttachment(String originalUrl) {
		mOriginalUrl = originalUrl;
		mThumbUrl = originalUrl;
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		mID = id;
	}

	public String getServiceID() {
		return mServiceID;
	}

	public void setServiceID(String serviceID) {
		mServiceID = serviceID;
	}

	public String getOriginalUrl() {
		return mOriginalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		mOriginalUrl = originalUrl;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		mThumbUrl = thumbUrl;
	}

	/** URL of the middle-size picture */
	public void setmBmiddleUrl(String bmiddleUrl) {
		mBmiddleUrl = bmiddleUrl;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}

	/** rotation of a picture to show it upright, in degrees */
	public int getRotateDegree() {
		return mRotateDegree;
	}

	public void setRotateDegree(int rotateDegree) {
		mRotateDegree = rotateDegree;
	}

	public AttachmentType getType() {
		return mType;
	}

	public void setType(AttachmentType type) {
		mType = type;
	}
}
