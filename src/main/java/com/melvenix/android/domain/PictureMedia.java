package com.melvenix.android.domain;

import com.nostra13.universalimageloader.utils.Picture;

/**
 * A picture of a status as shown in its picture grid; the picture may be the thumbnail of a video
 * attachment (hasVideo, with the video's size).
 */
public class PictureMedia extends Picture {

	private static final long serialVersionUID = 1L;

	public boolean hasVideo;
	/** size of the video as text, e.g. "2.1M" */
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
