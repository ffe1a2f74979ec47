/*
 * Hands the whole answer JSON to KdFile and keeps only its list of directories and files in
 * dirOrFiles, which stays null until decodeBody runs.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * 文档服务（docrest）文件列表的返回：目录与文件的列表，解析交给 {@link KdFile}
 */
public class MyFileResponse extends Response {

	public List<KdDirOrFile> dirOrFiles;

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		dirOrFiles = new KdFile(json).dirOrFiles;
	}
}
