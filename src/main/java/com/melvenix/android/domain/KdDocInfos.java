/*
 * Holds one file-service document as public fields, filled by KdFile.parseDoc,
 * KdDocBoxs.getKdDocInfo or fromMessageAttach. Fields a builder does not set, such as
 * fileDownloadUrl, stay null.
 */
package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.MessageAttach;

import java.io.Serializable;

/**
 * 文件服务的文档（文件）：聊天中分享的、用户上传的、收藏的……
 */
public class KdDocInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	public String fileID;
	public String fileName;
	public String fileExt;
	public String contentType;
	/** 大小，单位字节 */
	public long length;
	public String time;
	public String uploadDate;
	public String fileDownloadUrl;
	public boolean encrypted;
	/** 云盘文件（没有文件服务的文件ID） */
	public boolean isQing;
	public boolean isRead;
	/** 列在文件中的文件夹（文档箱）：打开后列出其内容 */
	public boolean isConcration;
	/** 文件所有者（上传者）的名字 */
	public String ownerName;
	/** 文件保存所在的列表："collect"、"download" */
	public String filetype;
	/** 文件发送所在的会话 */
	public String groupId;
	public String threadId;
	public String messageId;
	public String msgId;
	/** 发送者：微博用户ID、XT人员ID及名字 */
	public String userId;
	public String personId;
	public String userName;

	public void setFileType(String filetype) {
		this.filetype = filetype;
	}

	/**
	 * 聊天消息附件所分享的文件
	 */
	public static KdDocInfos fromMessageAttach(MessageAttach attach) {
		// A chat attachment maps picUrl to fileID, type to fileExt and value to length. A value
		// that is absent or not a whole number, such as "12.5", gives length 0.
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
