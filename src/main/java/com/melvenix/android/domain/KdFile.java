/*
 * Parses one folder listing into a flat list where each entry holds either a folder or a document.
 * Subfolders from "docBoxs" are added before documents from "docs", so folders come first, and
 * non-object entries in either array are skipped. parseDoc is static and public, so a single
 * document object can be read on its own.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户文档中一个文件夹的内容（/docrest/doc/user/myDocs的返回）：
 * 先是子文件夹，然后是文档
 */
public class KdFile {

	public List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();

	/**
	 * @param json 完整返回：{success, error, errorCode, data: {docBoxs: [...], docs: [...]}}
	 * @throws WeiboException data不是这样的对象时
	 */
	public KdFile(JSONObject json) throws WeiboException {
		// A missing or JSON-null data field yields an empty listing rather than an error.
		if (json.isNull("data")) {
			return;
		}
		JSONObject data;
		try {
			// getJSONObject throws when data exists but is not an object, for example a string,
			// and that failure is rethrown as WeiboException.
			data = json.getJSONObject("data");
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
		JSONArray boxes = data.optJSONArray("docBoxs");
		if (boxes != null) {
			for (int i = 0; i < boxes.length(); i++) {
				JSONObject o = boxes.optJSONObject(i);
				if (o != null) {
					dirOrFiles.add(new KdDirOrFile(KdDocBoxs.parse(o), null));
				}
			}
		}
		JSONArray docs = data.optJSONArray("docs");
		if (docs != null) {
			for (int i = 0; i < docs.length(); i++) {
				JSONObject o = docs.optJSONObject(i);
				if (o != null) {
					dirOrFiles.add(new KdDirOrFile(null, parseDoc(o)));
				}
			}
		}
	}

	/**
	 * 文件服务的一个文档
	 */
	public static KdDocInfos parseDoc(JSONObject o) {
		KdDocInfos info = new KdDocInfos();
		info.fileID = o.optString("fileId");
		info.fileName = o.optString("fileName");
		info.fileExt = o.optString("fileExt");
		info.contentType = o.optString("contentType");
		info.length = o.optLong("length");
		// time is stored as the text of a number, "0" when missing, while uploadDate is copied as
		// given. The JSON key isFolder maps to isConcration.
		info.time = String.valueOf(o.optLong("time"));
		info.uploadDate = o.optString("uploadDate");
		info.encrypted = o.optBoolean("encrypted");
		info.isRead = o.optBoolean("isRead");
		info.isConcration = o.optBoolean("isFolder");
		info.ownerName = o.optString("ownerName");
		info.userId = o.optString("userId");
		info.personId = o.optString("personId");
		info.userName = o.optString("userName");
		info.groupId = o.optString("groupId");
		info.threadId = o.optString("threadId");
		info.messageId = o.optString("messageId");
		return info;
	}
}
