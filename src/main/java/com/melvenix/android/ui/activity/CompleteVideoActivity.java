/*
 * Previews a just-recorded video whose path and size arrive as intent extras, and lets the user
 * play it, pause it, discard it (back or retake), save a copy, or accept it. The MediaPlayer is
 * built and prepared in surfaceCreated and released in surfaceDestroyed, in onDestroy and when a
 * discard is confirmed, and the click handlers use it in between. While the video plays,
 * timeHandler reposts MyRunnable each second to count down the remaining seconds in
 * videoTime_text. Every pause or stop path removes that callback. isPlaying lets a cancelled
 * dialog resume playback.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.util.FileEncryptAndDecrypt;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.IOException;

public class CompleteVideoActivity extends Activity implements
		SurfaceHolder.Callback {
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ImageView video_thumbNail;
	private ImageView play_imgView;
	/**
	 * Camera controls in this layout are disabled in initFindViews, because this screen only plays
	 * back.
	 */
	private ImageButton change_camera;
	private ImageButton light_forbitten;

	/**
	 * 播放画面的固定尺寸 240*320
	 */
	private static final int MAX_WIDTH = 240;
	private static final int MAX_HEIGHT = 320;

	private MediaPlayer mMediaPlayer;

	private TextView videoTime_text;
	private TextView videoSize_text;
	/**
	 * The full formatted duration from FileUtils; it is written back to the label when playback
	 * completes.
	 */
	String videoTime = "";
	String videoSize = "";
	/**
	 * Remaining whole seconds shown by MyRunnable, taken from the duration in milliseconds divided
	 * by 1000, so 12500 ms gives 12.
	 */
	int count = 0;
	private String currentTime = "";

	private ImageView reTake_button;

	AlertDialog alertDialogBack, sendDialog, reTakeDialog;

	/**
	 * Set when playback starts and cleared only on completion, so it stays true after a pause.
	 */
	boolean isPlaying = false;

	private String videoPath;

	Handler timeHandler = new Handler();
	MyRunnable myRunnable = new MyRunnable();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_complete_video);
		
		// The storage directory must exist before the save handler copies the video into it.
		File storeVideosDir = new File(FileUtils.STORED_VIDEO_PATH);
		if (!storeVideosDir.exists() || !storeVideosDir.isDirectory()) {
			storeVideosDir.mkdirs();
		}
		Intent intentFromMake = getIntent();
		Bundle videoInfo = intentFromMake.getExtras();
		// The starting intent must carry extras, because getExtras() returns null when there are
		// none.
		videoPath = videoInfo.getString("THE_PATH_OF_VIDEO");
		videoSize = videoInfo.getString("THE_SIZE_OF_VIDEO");

		// initFindViews must run first, since the thumbnail is set on video_thumbNail; videoPath
		// must already be read.
		initFindViews();
		initVideoThumbNail();

		videoSize_text.setText(videoSize);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// The surface buffer is fixed at 240x320, whatever the view's size.
		mSurfaceHolder.setFixedSize(MAX_WIDTH, MAX_HEIGHT);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		play_imgView.setOnClickListener(new OnClickListener() {// 播放视频

					@Override
					public void onClick(View v) {
						if (!mMediaPlayer.isPlaying()) {
							play_imgView.setVisibility(View.GONE);
							video_thumbNail.setVisibility(View.GONE);
							mMediaPlayer.start();
							// post rather than postDelayed, so the label shows the remaining time
							// at once.
							timeHandler.post(myRunnable);
							isPlaying = true;
						}
					}

				});

		// The thumbnail stays hidden, so the paused frame remains visible under the play button.
		mSurfaceView.setOnClickListener(new OnClickListener() {// 暂停播放视频

					@Override
					public void onClick(View v) {
						if (mMediaPlayer.isPlaying()) {
							play_imgView.setVisibility(View.VISIBLE);
							mMediaPlayer.pause();
							timeHandler.removeCallbacks(myRunnable);
						}
					}
				});

		// Built once and reused. Confirming deletes the recorded file, releases the player and
		// closes the screen.
		alertDialogBack = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.tip))
				.setMessage(getResources().getString(R.string.return_shot_video))
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialogBack.dismiss();
								// Resumes if playback was started and has not completed, including
								// after a pause by tapping the surface.
								if (isPlaying) {// 正在播放视频

									mMediaPlayer.start();
									timeHandler.post(myRunnable);
									play_imgView.setVisibility(View.GONE);
								}
							}
						})
				.setPositiveButton(getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FileUtils.deleteGeneratedFile(videoPath);
								releaseMediaPlayer();
								finish();
							}
						}).create();

		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Pausing first keeps the video from playing behind the dialog.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					timeHandler.removeCallbacks(myRunnable);
					play_imgView.setVisibility(View.VISIBLE);
				}
				alertDialogBack.show();
			}
		});

		reTake_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					timeHandler.removeCallbacks(myRunnable);
					play_imgView.setVisibility(View.VISIBLE);
				}
				// Rebuilt on every tap. It acts like the back dialog but shows the retake message.
				reTakeDialog = new AlertDialog.Builder(CompleteVideoActivity.this)
						.setTitle(getResources().getString(R.string.tip))
						.setMessage(
								getResources().getString(R.string.try_shot_video))
						.setNegativeButton(getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										reTakeDialog.dismiss();
										if (isPlaying) {// 正在播放视频

											mMediaPlayer.start();
											timeHandler.post(myRunnable);
											play_imgView.setVisibility(View.GONE);
										}
									}
								})
						.setPositiveButton(getResources().getString(R.string.sure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										FileUtils.deleteGeneratedFile(videoPath);
										releaseMediaPlayer();
										finish();
									}
								}).create();
				reTakeDialog.show();
			}
		});

		findViewById(R.id.video_save).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//把视频复制一份到存储目录
				File temp=new File(videoPath);
				// The copy keeps the source file's name inside the storage directory.
				String copyPath=FileUtils.STORED_VIDEO_PATH+temp.getName();
				File copy=new File(copyPath);
				FileUtils.copyFile(temp,copy);
				// The toast reports the path before any encryption runs, so it appears even if the
				// copy is deleted below.
				ToastUtils.showMessage(
						CompleteVideoActivity.this,
						getResources().getString(R.string.video_save_to)
						+ copyPath, Toast.LENGTH_LONG);
				//WPS 模式下加密副本，加密失败则删除副本
if(com.dornemex.emp.shell.module.ShellSPConfigModule.getInstance().getWpsOpenMode())
{		
	try {
		// Encrypts the copy at its path, with the package name as the second argument. On any
		// exception the copy is deleted.
		FileEncryptAndDecrypt.encrypt(copyPath,getPackageName());
	} catch (Exception e) {
		e.printStackTrace();
		if(copy.exists()){
			copy.delete();
		}
	}
}

			}
		});

		findViewById(R.id.video_use).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					timeHandler.removeCallbacks(myRunnable);
					play_imgView.setVisibility(View.VISIBLE);
				}
				// Returns result code 36 to the caller and leaves the recorded file in place.
				setResult(36);
				finish();
			}
		});
	}

	public void initFindViews() {
		change_camera = (ImageButton) findViewById(R.id.change_camera);
		change_camera.setEnabled(false);
		light_forbitten = (ImageButton) findViewById(R.id.light_forbitten);
		light_forbitten.setEnabled(false);

		videoSize_text = (TextView) findViewById(R.id.videoSize);
		videoTime_text = (TextView) findViewById(R.id.videoTime);

		mSurfaceView = (SurfaceView) findViewById(R.id.surface_play);
		video_thumbNail = (ImageView) findViewById(R.id.video_thumbNail);
		video_thumbNail.setVisibility(View.VISIBLE);
		play_imgView = (ImageView) findViewById(R.id.play_video);
		play_imgView.setVisibility(View.VISIBLE);

		reTake_button = (ImageView) findViewById(R.id.rephotograph);
	}

	/**
	 * A MINI_KIND first-frame thumbnail is shown until playback starts. ThumbnailUtils returns
	 * null when it cannot extract a frame, and the view is then left empty.
	 */
	public void initVideoThumbNail() {
		Bitmap fristFrameOfVideo = ThumbnailUtils.createVideoThumbnail(
				videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		video_thumbNail.setScaleType(ScaleType.CENTER_CROP);
		video_thumbNail.setImageBitmap(fristFrameOfVideo);
	}

	/**
	 * The back key pauses playback and shows the same confirmation as the back button. super is
	 * not called, and false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 用户单击返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMediaPlayer.isPlaying()) {
				play_imgView.setVisibility(View.VISIBLE);
				mMediaPlayer.pause();
				timeHandler.removeCallbacks(myRunnable);
			}
			alertDialogBack.show();
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A fresh player is made each time the surface is created, because surfaceDestroyed
		// releases the old one.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mMediaPlayer.setDataSource(videoPath);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			// prepare() is synchronous. Exceptions are only logged, and the duration is read below
			// either way.
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		videoTime = FileUtils.getVideoFileTime(mMediaPlayer, videoPath);
		videoTime_text.setText(videoTime);
		count = (int) (mMediaPlayer.getDuration() / 1000);
		// On completion the count and label are reset to the full duration, so the next play
		// counts down from the start.
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				count = (int) (mMediaPlayer.getDuration() / 1000);
				videoTime_text.setText(videoTime);
				timeHandler.removeCallbacks(myRunnable);
				play_imgView.setVisibility(View.VISIBLE);
				isPlaying = false;
			}
		});
	}

	/**
	 * Destroying the surface stops and releases the player; a new one comes from the next
	 * surfaceCreated.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			timeHandler.removeCallbacks(myRunnable);
		}
		releaseMediaPlayer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the playback is paused here; isPlaying keeps its value.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			play_imgView.setVisibility(View.VISIBLE);
			mMediaPlayer.pause();
			timeHandler.removeCallbacks(myRunnable);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
	}

	/**
	 * 释放MediaPlayer
	 */
	public void releaseMediaPlayer() {
		// The null check makes repeated calls harmless, since several paths release the player.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Shows the count, then decrements it. From 10 up the number is printed as is, so 12 gives
	 * "0:12". From 1 to 9 it is padded, so 5 gives "0:05". At 0 the label stays "0:00". It reposts
	 * itself each second until the callback is removed.
	 */
	class MyRunnable implements Runnable {
		@Override
		public void run() {
			if (count >= 10) {
				currentTime = "0:" + count--;
			} else if (count > 0) {
				currentTime = "0:0" + count--;
			} else {
				currentTime = "0:00";
			}

			videoTime_text.setText(currentTime);
			timeHandler.postDelayed(this, 1000);
		}
	}
}
