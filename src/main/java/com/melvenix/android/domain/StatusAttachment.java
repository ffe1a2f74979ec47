/*
 * Describes one local file chosen for upload and, after upload, the ids the server returned. A new
 * instance has type UNKNOW, size 0, rotation 0 and empty ids and URLs, while mContentType stays
 * null; the one-argument constructor uses the same path for original and thumbnail.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 要附加到新动态、签到或消息中的本地文件（图片、视频、语音、其他），
 * 以及上传后得到的ID
 */
public class StatusAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum AttachmentType {
		UNKNOW, IMAGE, VIDEO, VOICE, FILE
	}

	/** 上传后缩略图的ID（视频） */
	private String mID = "";
	/** 上传后文件的ID */
	public String mServiceID = "";
	/** MIME类型，如image/gif */
	public String mContentType;
	private String mOriginalUrl = "";
	private String mThumbUrl = "";
	private String mBmiddleUrl = "";
	private long mSize;
	private int mRotateDegree;
	/**
	 * Stays UNKNOW until setType is called, so callers choosing behaviour by type must handle that
	 * value.
	 */
	private AttachmentType mType = AttachmentType.UNKNOW;

	public StatusAttachment() {
	}

	/** @param originalUrl 文件的路径或URL，也是缩略图的（本地图片即自身的缩略图） */
	public StatusAttachment(String originalUrl) {
		mOriginalUrl = originalUrl;
		mThumbUrl = originalUrl;
	}

	/**
	 * Returns the thumbnail id for videos, which is separate from the file id in getServiceID;
	 * both start as empty strings.
	 */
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

	/** 中等尺寸图片的URL */
	public void setmBmiddleUrl(String bmiddleUrl) {
		mBmiddleUrl = bmiddleUrl;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}

	/** 图片摆正显示所需的旋转角度 */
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
