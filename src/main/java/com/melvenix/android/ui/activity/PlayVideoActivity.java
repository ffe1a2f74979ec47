/*
 * Plays a local video file full screen and closes when playback ends or fails. A file whose last
 * bytes equal the MD5 of the package name is treated as encrypted: it is decoded on a background
 * thread into a fixed cache file, which is played and later deleted in onDestroy, or deleted at
 * once if the page is already closing. Other files are played in place.
 */
package com.melvenix.android.ui.activity;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.FileEncryptAndDecrypt;
import com.melvenix.android.util.MD5;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 全屏播放本地视频（extra "source" 为文件路径）。WPS 加密模式下加密过的视频先解密到缓存目录再播放。
 */
public class PlayVideoActivity extends KDBaseActivity {

	public static final String EXTRA_SOURCE = "source";

	private VideoView mVideoView;
	private File mDecrypted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_play_video);
		mVideoView = findViewById(R.id.play_video_view);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ToastUtils.showMessage(PlayVideoActivity.this, R.string.open_file_error);
				finish();
				// Returning true marks the error as handled, so the completion listener does not
				// also run.
				return true;
			}
		});

		final String source = getIntent().getStringExtra(EXTRA_SOURCE);
		if (source == null || !new File(source).exists()) {
			ToastUtils.showMessage(this, R.string.file_not_exist);
			finish();
			return;
		}
		final String mark = MD5.toMD5(getPackageName());
		// The mark is compared with the file's last mark.length() bytes; on a mismatch the file is
		// played as is.
		if (!mark.equals(FileEncryptAndDecrypt.readFileLastByte(source, mark.length()))) {
			play(source);
			return;
		}
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// A fixed name, so each decode overwrites the previous cached copy; a failed
				// decode deletes the partial file and yields null.
				File out = new File(getCacheDir(), "play_video.mp4");
				try {
					decrypt(new File(source), out, mark);
					return out;
				} catch (IOException e) {
					out.delete();
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				// If the page closed while decoding, the file is removed instead of played.
				if (isFinishing()) {
					if (file != null) {
						file.delete();
					}
				} else if (file == null) {
					ToastUtils.showMessage(PlayVideoActivity.this, R.string.video_processing_failed);
					finish();
				} else {
					mDecrypted = file;
					play(file.getAbsolutePath());
				}
			}
		});
	}

	private void play(String path) {
		mVideoView.setVideoPath(path);
		mVideoView.requestFocus();
		mVideoView.start();
	}

	/**
	 * 去掉文件末尾的加密标记，并按 FileEncryptAndDecrypt.encrypt 的方式（与标记逐字节异或）还原内容
	 */
	private static void decrypt(File src, File dest, String mark) throws IOException {
		byte[] key = mark.getBytes("UTF-8");
		// The trailing mark is excluded by reading only src.length() minus the key length bytes.
		long length = src.length() - key.length;
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			long pos = 0;
			while (pos < length) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, length - pos));
				// A file that ends early stops the loop rather than raising an error.
				if (n < 0) {
					break;
				}
				for (int i = 0; i < n; i++) {
					// The key index uses the absolute position, so chunk boundaries do not shift
					// it; e.g. with a 10-byte key the byte at position 8195 uses key[5].
					buf[i] ^= key[(int) ((pos + i) % key.length)];
				}
				out.write(buf, 0, n);
				pos += n;
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopPlayback releases the player before the decoded copy, if any, is deleted.
		mVideoView.stopPlayback();
		if (mDecrypted != null) {
			mDecrypted.delete();
		}
	}
}
