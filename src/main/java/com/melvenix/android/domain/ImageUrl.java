/*
 * An image attachment whose identity is its original path or URL. equals and hashCode both use
 * only that value, so two instances for the same path compare equal and hash alike, including when
 * the path is null.
 */
package com.melvenix.android.domain;

import android.text.TextUtils;

/**
 * 图片附件：类型为IMAGE的StatusAttachment
 */
public class ImageUrl extends StatusAttachment {

	private static final long serialVersionUID = 1L;

	/** @param originalUrl 图片的路径或URL */
	public ImageUrl(String originalUrl) {
		super(originalUrl);
		setType(AttachmentType.IMAGE);
	}

	/** 同一张图片：路径或URL相同（选图时据此找回已勾选的图片） */
	@Override
	public boolean equals(Object o) {
		return o instanceof ImageUrl && TextUtils.equals(getOriginalUrl(), ((ImageUrl) o).getOriginalUrl());
	}

	@Override
	public int hashCode() {
		return getOriginalUrl() == null ? 0 : getOriginalUrl().hashCode();
	}
}
