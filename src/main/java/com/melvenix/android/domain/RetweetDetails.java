/*
 * Empty serializable type with no fields beyond its serialVersionUID.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 评论的转发详情（随评论保存，客户端不读取）。
 */
public class RetweetDetails implements Serializable {

	private static final long serialVersionUID = 1L;
}
