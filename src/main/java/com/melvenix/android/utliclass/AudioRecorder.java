/*
 * Records microphone audio to a fixed path as AMR-NB. start configures a new MediaRecorder and
 * keeps it only after prepare and start succeed; otherwise it releases it and rethrows. stop
 * detaches and always releases the recorder, turning a failed stop into an IOException.
 * getAmplitude reads 0 when nothing is recording.
 */
package com.melvenix.android.utliclass;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 麦克风录音，保存为 AMR-NB 文件
 */
public class AudioRecorder {

	private final String mPath;
	private MediaRecorder mRecorder;

	public AudioRecorder(String path) {
		mPath = path;
	}

	public void start() throws IOException {
		MediaRecorder recorder = new MediaRecorder();
		// MediaRecorder needs source, format, encoder and output file set in this order before
		// prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(mPath);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			recorder.release();
			throw e;
		}
		mRecorder = recorder;
	}

	public void stop() throws IOException {
		if (mRecorder == null) {
			return;
		}
		MediaRecorder recorder = mRecorder;
		// Cleared before stopping, so after a failed stop the object is idle and a second stop
		// returns at once.
		mRecorder = null;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 开始后立即停止时没有录到数据
			throw new IOException("no audio recorded: " + mPath, e);
		} finally {
			recorder.release();
		}
	}

	/** 上次取值以来的最大振幅，0~32767 */
	public double getAmplitude() {
		// getMaxAmplitude reports the peak since the previous call, so each poll starts a new
		// window.
		return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
	}
}
