package com.melvenix.android.domain;

import android.text.TextUtils;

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

	/** the same picture: the same path or URL (the picker finds a ticked picture again by it) */
	@Override
	public boolean equals(Object o) {
		return o instanceof ImageUrl && TextUtils.equals(getOriginalUrl(), ((ImageUrl) o).getOriginalUrl());
	}

	@Override
	public int hashCode() {
		return getOriginalUrl() == null ? 0 : getOriginalUrl().hashCode();
	}
}
