package com.melvenix.android.domain;

/**
 * A picture attachment: a StatusAttachment of type IMAGE.
 */
public class ImageUrl extends StatusAttachment {

	private static final long serialVersionUID = 1L;

	/** @param originalUrl path or URL of the picture */
	public ImageUrl(String originalUrl) {
		super(originalUrl);
		setType(AttachmentType.IMAGE);
	}
}
