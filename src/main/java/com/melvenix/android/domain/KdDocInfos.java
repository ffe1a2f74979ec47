package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.MessageAttach;

import java.io.Serializable;

/**
 * A document (file) of the file service: shared in a chat, uploaded by the user, collected...
 */
public class KdDocInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	public String fileID;
	public String fileName;
	public String fileExt;
	public String contentType;
	/** size in bytes */
	public long length;
	public String time;
	public String uploadDate;
	public String fileDownloadUrl;
	public boolean encrypted;
	/** a file of the cloud disk (no file id of the file service) */
	public boolean isQing;
	public boolean isRead;
	/** a folder (document box) listed among the files: opening it lists its content */
	public boolean isConcration;
	/** name of the file's owner (uploader) */
	public String ownerName;
	/** list the file was saved in: "collect", "download" */
	public String filetype;
	/** chat the file was sent in */
	public String groupId;
	public String threadId;
	public String messageId;
	public String msgId;
	/** sender: weibo user id, XT person id and name */
	public String userId;
	public String personId;
	public String userName;

	public void setFileType(String filetype) {
		this.filetype = filetype;
	}

	/**
	 * The file shared by a chat message attachment
	 */
	public static KdDocInfos fromMessageAttach(MessageAttach attach) {
		KdDocInfos file = new KdDocInfos();
		file.fileID = attach.picUrl;
		file.fileExt = attach.type;
		file.fileName = attach.name;
		try {
			file.length = Long.parseLong(attach.value);
		} catch (NumberFormatException e) {
			file.length = 0;
		}
		file.uploadDate = attach.dateTime;
		file.encrypted = attach.isEncrypted;
		return file;
	}
}
