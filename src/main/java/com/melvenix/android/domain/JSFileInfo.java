/*
 * Carries file metadata between KdDocInfos and JSON. construct and constructFromJson return null
 * for null input, and toKdDocInfo copies the fields back and derives isQing from fileId.
 */
package com.melvenix.android.domain;

import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JSFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String fileName;
	public String fileExt;
	public String fileTime;
	public String fileId;
	public long fileSize;
	public String fileDownloadUrl;
	
	/**
	 * fileDownloadUrl is not written. After a round trip through constructFromJson it therefore
	 * comes back as "", because optString returns that for a missing key.
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("fileId", this.fileId);
		jsonObject.put("fileName", this.fileName);
		jsonObject.put("fileExt", this.fileExt);
		jsonObject.put("fileTime", this.fileTime);
		jsonObject.put("fileSize", this.fileSize);

		return jsonObject;
	}
	
	/**
	 * fileDownloadUrl is not copied from info here, so it stays null.
	 */
	public static JSFileInfo construct(KdDocInfos info){
		JSFileInfo jsInfo=null;
		if(info!=null){
			jsInfo=new JSFileInfo();
			jsInfo.fileId=info.fileID;
			jsInfo.fileName=info.fileName;
			jsInfo.fileExt=info.fileExt;
			jsInfo.fileTime=info.time;
			jsInfo.fileSize=info.length;
		}
		return jsInfo;
	}
	public static JSFileInfo constructFromJson(JSONObject json){
		JSFileInfo jsInfo=null;
		if(json!=null){
			jsInfo=new JSFileInfo();
			jsInfo.fileId=json.optString("fileId");
			jsInfo.fileName=json.optString("fileName");
			jsInfo.fileExt=json.optString("fileExt");
			jsInfo.fileTime=json.optString("fileTime");
			jsInfo.fileSize=json.optLong("fileSize");
			jsInfo.fileDownloadUrl=json.optString("fileDownloadUrl");
		}
		return jsInfo;
	}
	public KdDocInfos toKdDocInfo(){
		KdDocInfos info=new KdDocInfos();
		info.fileID=fileId;
		info.fileName=fileName;
		info.fileExt=fileExt;
		info.time=fileTime;
		info.length=fileSize;
		info.fileDownloadUrl=fileDownloadUrl;
		// constructFromJson turns a missing "fileId" into "", and that value is what reaches this
		// blank check.
		info.isQing=StringUtils.isBlank(fileId);
		return info;
	}
}
