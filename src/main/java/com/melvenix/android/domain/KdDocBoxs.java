/*
 * Holds a document folder parsed from JSON and can turn it into a KdDocInfos, so folders and files
 * share one list type.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户文档中的文件夹（文档箱）
 */
public class KdDocBoxs implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String boxName;
	/** 最后修改时间，unix时间，单位毫秒 */
	public String updateTime;

	public static KdDocBoxs parse(JSONObject json) {
		KdDocBoxs box = new KdDocBoxs();
		box.id = json.optString("id");
		box.boxName = json.optString("boxName");
		// The time is kept as the text of a number, so a missing value becomes "0"; getKdDocInfo
		// copies it into both time fields.
		box.updateTime = String.valueOf(json.optLong("updateTime"));
		return box;
	}

	/**
	 * 把文件夹作为文档条目（isConcration = true），以便放入文件列表
	 */
	public static KdDocInfos getKdDocInfo(KdDocBoxs box) {
		KdDocInfos info = new KdDocInfos();
		info.fileID = box.id;
		info.fileName = box.boxName;
		info.time = box.updateTime;
		info.uploadDate = box.updateTime;
		info.isConcration = true;
		return info;
	}
}
