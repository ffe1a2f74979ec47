/*
 * Pairs a folder and a file in one list item; KdFile sets exactly one of the two and leaves the
 * other null.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 文档列表中的一项：文件夹（dirInfo）或文件（fileInfo）。
 */
public class KdDirOrFile implements Serializable {

	private static final long serialVersionUID = 1L;

	public KdDocBoxs dirInfo;
	public KdDocInfos fileInfo;

	public KdDirOrFile() {
	}

	public KdDirOrFile(KdDocBoxs dirInfo, KdDocInfos fileInfo) {
		this.dirInfo = dirInfo;
		this.fileInfo = fileInfo;
	}
}
