package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * An entry of a document list: either a folder (dirInfo) or a file (fileInfo).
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
