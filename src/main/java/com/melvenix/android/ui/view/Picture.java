package com.melvenix.android.ui.view;

/**
 * 私信会话视图中的图片，即应用的图片模型com.nostra13.universalimageloader.utils.Picture
 */
public class Picture extends com.nostra13.universalimageloader.utils.Picture {

	/**
	 * Only adds a fixed serialVersionUID to the image loader's Picture.
	 */
	private static final long serialVersionUID = 1L;
}
