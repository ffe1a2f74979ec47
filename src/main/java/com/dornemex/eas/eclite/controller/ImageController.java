/*
 * Holds two fixed square sizes, 240 and 1280 on each side, and a plain public record describing
 * one message image by message id, an int isGif field, width and height.
 */
package com.dornemex.eas.eclite.controller;

/**
 * 消息图片：按消息 id 和尺寸向服务器取缩略图（SmallSize）或大图（BigSize）。
 */
public class ImageController {

	/** 聊天列表中的缩略图尺寸 */
	public static class SmallSize {
		public static final int x = 240;
		public static final int y = 240;
	}

	/** 查看大图时的尺寸 */
	public static class BigSize {
		public static final int x = 1280;
		public static final int y = 1280;
	}

	/** 一张消息图片：取图地址由 ImageUtils.makeImageUrl 生成 */
	public static class Image {
		public String msgId;
		public int isGif;
		public int width;
		public int height;
	}
}
