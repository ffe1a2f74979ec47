package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A folder (document box) of the user's documents.
 */
public class KdDocBoxs implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String boxName;
	/** last change, unix time in milliseconds */
	public String updateTime;

	public static KdDocBoxs parse(JSONObject json) {
		KdDocBoxs box = new KdDocBoxs();
		box.id = json.optString("id");
		box.boxName = json.optString("boxName");
		box.updateTime = String.valueOf(json.optLong("updateTime"));
		return box;
	}

	/**
	 * The folder as a document entry (isConcration = true), so it can be kept in the list of files.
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
