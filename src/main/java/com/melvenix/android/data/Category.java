package com.melvenix.android.data;

import java.io.Serializable;

/**
 * 本地数据的分类：任务（Todo）与联系人列表（User）
 */
public interface Category extends Serializable {

	/**
	 * The enum constants implement this themselves, so a Category is identified by its constant
	 * name.
	 */
	String name();

	/** 任务列表 */
	enum Todo implements Category {
		/** 未完成 */
		UNDO,
		/** 已完成 */
		DONE,
		/** 已忽略 */
		IGNORE,
		/** 我创建的 */
		CREATE
	}

	/** 最近联系人列表 */
	enum User implements Category {
		/** 私信 */
		DM,
		/** 提及 */
		METION
	}
}
