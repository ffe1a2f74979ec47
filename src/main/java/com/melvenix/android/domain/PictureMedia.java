/*
 * Extends the image loader's Picture with video details. The copy constructor takes over the
 * picture's URLs and file fields but leaves hasVideo false and videoSize null for the caller to
 * set.
 */
package com.melvenix.android.domain;

import com.nostra13.universalimageloader.utils.Picture;

/**
 * 动态图片九宫格中显示的一张图片；可能是视频附件的缩略图
 * （hasVideo，附带视频大小）
 */
public class PictureMedia extends Picture {

	private static final long serialVersionUID = 1L;

	public boolean hasVideo;
	/** 视频大小文本，如"2.1M" */
	public String videoSize;

	public PictureMedia(Picture picture) {
		original_pic = picture.original_pic;
		thumbnail_pic = picture.thumbnail_pic;
		bmiddle_pic = picture.bmiddle_pic;
		fileId = picture.fileId;
		fileName = picture.fileName;
		contentType = picture.contentType;
	}
}
