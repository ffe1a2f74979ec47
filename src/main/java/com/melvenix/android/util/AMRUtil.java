/*
 * Checks the six-byte AMR-NB magic, then counts frames by skipping each frame's payload. The
 * payload size is taken from type bits in the one-byte frame header, and the count times 20 ms
 * gives the duration.
 */
package com.melvenix.android.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AMR-NB 语音文件时长：按帧头统计帧数，每帧 20 毫秒
 */
public class AMRUtil {

	private static final byte[] HEADER = { '#', '!', 'A', 'M', 'R', '\n' };
	/** 各帧类型（帧头第 3~6 位）的语音数据字节数，不含 1 字节帧头 */
	private static final int[] FRAME_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
	private static final int FRAME_MILLIS = 20;

	/** @return 时长，毫秒 */
	public static int getAmrDuration(File file) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			for (byte b : HEADER) {
				// Any mismatch, including an empty file, throws IOException; finally still closes
				// the stream.
				if (in.read() != b) {
					throw new IOException("not an AMR-NB file: " + file);
				}
			}
			int frames = 0;
			int head;
			while ((head = in.read()) != -1) {
				// Header byte 0x3C gives (60 >> 3) & 15 = 7, so 31 bytes are skipped.
				int size = FRAME_SIZES[(head >> 3) & 0x0f];
				long skipped = 0;
				while (skipped < size) {
					long n = in.skip(size - skipped);
					if (n <= 0) {
						break;
					}
					skipped += n;
				}
				// A last frame that is cut short is not counted.
				if (skipped < size) {
					break;
				}
				frames++;
			}
			return frames * FRAME_MILLIS;
		} finally {
			in.close();
		}
	}
}
