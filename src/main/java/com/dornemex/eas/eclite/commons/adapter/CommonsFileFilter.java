/*
 * Filters directory listings down to regular files whose names start with a given prefix.
 */
package com.dornemex.eas.eclite.commons.adapter;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受文件名以给定前缀开头的文件
 */
public class CommonsFileFilter implements FileFilter {

	private final String prefix;

	public CommonsFileFilter(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public boolean accept(File file) {
		// Directories are rejected even when their name matches, and an empty prefix accepts every
		// regular file.
		return file.isFile() && file.getName().startsWith(prefix);
	}
}
