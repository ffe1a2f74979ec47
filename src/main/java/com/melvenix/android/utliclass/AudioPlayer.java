/*
 * Plays one audio file at a time with a fresh MediaPlayer per start, remembering path, view and
 * tag so every callback names its item. start silently stops the previous player before storing
 * the new item. Natural completion, playback errors and start failures go to the listener, and
 * stopAndCallback reports a manual stop as completion with isStop true. pause and resume depend on
 * mPause, which stop resets, and release also drops the listener.
 */
package com.melvenix.android.utliclass;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.melvenix.android.domain.CommonSession;

/**
 * 语音消息播放器：同一时间播放一个文件，并记下正在播放的文件、对应的视图和消息，在播放结束、被停止或出错时回调。
 */
public class AudioPlayer {

	public interface AudioPlayerEventListener {
		/**
		 * @param isStop 是否被stopAndCallback停止（否则为自然播放结束）
		 */
		void onCompletion(MediaPlayer mp, boolean isStop, String path, View view, Object tag);

		boolean onError(MediaPlayer mp, int what, int extra, String path, View view, Object tag);
	}

	private MediaPlayer mMediaPlayer;
	private AudioPlayerEventListener mListener;
	private String mPath;
	private View mView;
	private Object mTag;
	/**
	 * True only between pause and the next resume or stop.
	 */
	private boolean mPause = false;

	public void setAudioPlayerEventListener(AudioPlayerEventListener listener) {
		mListener = listener;
	}

	/**
	 * 开始播放path，view和tag在回调时原样带回
	 */
	public void start(String path, View view, CommonSession tag) {
		stop();
		mPath = path;
		mView = view;
		mTag = tag;
		mPause = false;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mListener != null) {
					// Reads the fields when the event fires, so after resetData the callback gets
					// nulls.
					mListener.onCompletion(mp, false, mPath, mView, mTag);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false when no listener handles the error lets MediaPlayer go on to
				// call the completion listener.
				return mListener != null && mListener.onError(mp, what, extra, mPath, mView, mTag);
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			// The player is cleared and released before the listener runs, so isPlaying is false
			// and the mp passed is already released. The error is reported as MEDIA_ERROR_UNKNOWN
			// with extra 0.
			MediaPlayer mp = mMediaPlayer;
			mMediaPlayer = null;
			mp.release();
			if (mListener != null) {
				mListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, mPath, mView, mTag);
			}
		}
	}

	public boolean isPlaying() {
		try {
			// isPlaying throws IllegalStateException in some player states; those are treated as
			// not playing.
			return mMediaPlayer != null && mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public boolean isPause() {
		return mPause && mMediaPlayer != null;
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
			mPause = true;
		}
	}

	public void resume() {
		if (isPause()) {
			mMediaPlayer.start();
			mPause = false;
		}
	}

	/**
	 * 跳到msec毫秒处继续播放（如切换听筒后从头播放）
	 */
	public void seek(int msec) {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.seekTo(msec);
			} catch (IllegalStateException e) {
				// 尚未准备好
			}
		}
	}

	/**
	 * 停止播放，不回调
	 */
	public void stop() {
		if (mMediaPlayer != null) {
			// The field is cleared first, so the player counts as gone even if stop throws, and
			// release always runs.
			MediaPlayer mp = mMediaPlayer;
			mMediaPlayer = null;
			try {
				mp.stop();
			} catch (IllegalStateException e) {
				// 未在播放
			}
			mp.release();
		}
		mPause = false;
	}

	/**
	 * 停止播放，并以isStop=true回调onCompletion
	 */
	public void stopAndCallback() {
		// Captured before stop nulls the field; the callback fires only if a player existed.
		MediaPlayer mp = mMediaPlayer;
		stop();
		if (mp != null && mListener != null) {
			mListener.onCompletion(mp, true, mPath, mView, mTag);
		}
	}

	/**
	 * 清除记下的播放文件、视图和消息
	 */
	public void resetData() {
		mPath = null;
		mView = null;
		mTag = null;
	}

	/**
	 * After release, start still works, but no callbacks arrive until a listener is set again.
	 */
	public void release() {
		stop();
		resetData();
		mListener = null;
	}
}
