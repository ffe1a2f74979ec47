/*
 * Describes one attachment file, built from a server JSON object, field by field with setters, or
 * back from a Parcel through CREATOR. It also declares Java serialization, so either mechanism can
 * carry it. String fields start as empty strings. The JSON constructor does not read downloadTime,
 * so it stays empty until setDownloadTime is called.
 */
package com.melvenix.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 动态、评论或私信的附件（语音 .amr，视频 .mp4，其他文件）
 */
public class Attachment implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId = "";
	private String fileName = "";
	private long fileSize;
	/** 语音附件的播放时长，单位毫秒 */
	private long fileTime;
	private String thumbUrl = "";
	private String url = "";
	/** 文件下载到本地的时间（毫秒时间戳，文本形式） */
	private String downloadTime = "";

	public Attachment() {
	}

	/**
	 * Missing keys yield an empty string for the text fields and 0 for fileSize and fileTime,
	 * following JSONObject's opt methods.
	 */
	public Attachment(JSONObject json) {
		fileId = json.optString("fileId");
		fileName = json.optString("fileName");
		fileSize = json.optLong("fileSize");
		fileTime = json.optLong("fileTime");
		thumbUrl = json.optString("thumbUrl");
		url = json.optString("url");
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileTime() {
		return fileTime;
	}

	public void setFileTime(long fileTime) {
		this.fileTime = fileTime;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the seven fields in a fixed order and type. createFromParcel must read them back in
	 * exactly this sequence, or every later field would be shifted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileId);
		dest.writeString(fileName);
		dest.writeLong(fileSize);
		dest.writeLong(fileTime);
		dest.writeString(thumbUrl);
		dest.writeString(url);
		dest.writeString(downloadTime);
	}

	public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
		@Override
		public Attachment createFromParcel(Parcel in) {
			// Starts from the no-arg constructor and overwrites every field in the same order
			// writeToParcel wrote them.
			Attachment a = new Attachment();
			a.fileId = in.readString();
			a.fileName = in.readString();
			a.fileSize = in.readLong();
			a.fileTime = in.readLong();
			a.thumbUrl = in.readString();
			a.url = in.readString();
			a.downloadTime = in.readString();
			return a;
		}

		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};
}
