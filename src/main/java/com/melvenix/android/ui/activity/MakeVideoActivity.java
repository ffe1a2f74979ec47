/*
 * Records a short video from a camera preview shown on a SurfaceView, sends the file's path,
 * elapsed-time text and size to a follow-up screen, and passes them back to its own caller when
 * that screen answers with code 36. The SurfaceHolder callbacks drive the camera: creation opens
 * it and decides whether the light button shows, a change re-enables the controls and clears the
 * recording flag, and destruction releases the recorder and camera. The flag isPreviewRunning
 * marks an active recording; the record button, back button and back key all check it. A Handler
 * reposts MyRunnable each second to advance the clock, and the runnable stops the recording itself
 * at 30.
 */
package com.melvenix.android.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.domain.VideoRecorder;
import com.melvenix.android.ui.fragment.OpinionFragment;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.io.File;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class MakeVideoActivity extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = "CAMERA_TUTORIAL";
	private SurfaceView mSurfaceView;
	private ImageView recorder_redcircle, back_hint, light_imgView,
			take_photo;
	private TextView countTime_text, hint_text,timeCnt_text;
	private ImageButton change_camera;

	/**
	 * Set from the recorder each time a recording starts; the file is deleted when starting fails,
	 * stopping fails, or onPause cuts a recording short.
	 */
	public String outVideoPath;

	private VideoRecorder mVideoRecorder;
	/**
	 * Width and height passed to startVideoRecording for every recording.
	 */
	private final static int MAX_WIDTH = 320;
	private final static int MAX_HEIGHT = 240;

	/**
	 * True only while recording; it is set false on every stop path, on any surface change and in
	 * onPause.
	 */
	private boolean isPreviewRunning = false;

	private final int maxDurationInMs = 30000;

	/**
	 * Text such as "0:07", built by MyRunnable and sent as THE_TIME_OF_VIDEO.
	 */
	public String currentTime; // 当前时间

	/**
	 * Filled only after stopVideoRecording succeeds.
	 */
	public String videoSize;

	/**
	 * With 0 or 1 cameras the switch button only shows a toast; switching needs at least 2.
	 */
	int cameraNum = 0; // 记录多少个摄像头

	AlertDialog alertDialogBack = null;

	Handler timeHandler = new Handler();
	/**
	 * A single shared instance, so removeCallbacks(myRunnable) cancels whichever tick is pending.
	 */
	MyRunnable myRunnable = new MyRunnable();
	
	/**
	 * Created only when a recording starts; the stop paths call cancel on it and so rely on
	 * setRedLightBlink having run first.
	 */
	AlphaAnimation alphaAnimation = null;
	
	/**
	 * Seconds counted by MyRunnable, reset to 0 at each start.
	 */
	int count = 0;
	AlertDialog reTakeDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_make_video);
		initViews();
		// The storage directory is created up front, before any output path is produced.
		File storeVideosDir = new File(FileUtils.STORED_VIDEO_PATH);
		if (!storeVideosDir.exists() || !storeVideosDir.isDirectory()) {
			storeVideosDir.mkdirs();
		}
		mVideoRecorder = new VideoRecorder();
		// 判断摄像头个数
		cameraNum = mVideoRecorder.initCameraNums();

		mVideoRecorder.setSurfaceView(mSurfaceView);
		// The activity itself is passed, as it implements SurfaceHolder.Callback.
		mVideoRecorder.setSurfaceHolder(this);
		change_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cameraNum == 0) {
					ToastUtils.showMessage(
							MakeVideoActivity.this,
							getResources().getString(R.string.no_camera),
							Toast.LENGTH_SHORT);
				} else if (cameraNum == 1) {
					ToastUtils.showMessage(
							MakeVideoActivity.this,
							getResources().getString(R.string.one_camera),
							Toast.LENGTH_SHORT);
				} else {
					// A java.lang.Error is only logged and the screen stays open; any Exception
					// shows a toast and closes the activity.
					try {
						mVideoRecorder.changeCamera();
					} catch (java.lang.Error error) {
						error.printStackTrace();
					} catch (Exception e) {
						ToastUtils.showMessage(
								MakeVideoActivity.this,
								getResources().getString(R.string.camera_can_not_use),
								Toast.LENGTH_SHORT);
						MakeVideoActivity.this.finish();
					}
				}
			}
		});
		back_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPreviewRunning) {
					finish();
				}
			}
		});
		light_imgView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				// The returned value is the new light state; when the light is on, the "off" icon
				// is shown so the button offers to turn it off.
				boolean isLightingOpen = mVideoRecorder.changeLightingState();
				if (isLightingOpen) {
					light_imgView
							.setBackgroundResource(R.drawable.status_btn_offlight_normal);
				} else {
					light_imgView
							.setBackgroundResource(R.drawable.status_btn_onlight_normal);
				}
			}
		});
		take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Storage is checked before the recorder is touched at all.
				if (!Utils.chekSDCardExist()) {
					ToastUtils.showMessage(
							MakeVideoActivity.this,
							getResources().getString(R.string.sdcard_protected),
							Toast.LENGTH_SHORT);
					return;
				}
				// The same button starts a recording when idle and stops it when recording.
				if (!isPreviewRunning) {
					outVideoPath = mVideoRecorder.setOutVideoPath();
					try {
						mVideoRecorder.startVideoRecording(MAX_WIDTH,
								MAX_HEIGHT);
						count = 0;
						hint_text.setText(getResources().getString(R.string.recording));
						// The first tick runs at once, showing "0:00".
						timeHandler.post(myRunnable);
						// Stays disabled until MyRunnable reaches count 2, so a recording cannot
						// be stopped in its first couple of seconds.
						take_photo.setEnabled(false);
						isPreviewRunning = true;
						back_hint.setEnabled(false);
						change_camera.setEnabled(false);
						light_imgView.setEnabled(false);
						setRedLightBlink(recorder_redcircle);
					} catch (Exception e) {
						e.printStackTrace();
						FileUtils.deleteGeneratedFile(outVideoPath);
						isPreviewRunning = false;
						mVideoRecorder.stopPreview();
						back_hint.setEnabled(true);
						take_photo.setEnabled(false);
						light_imgView.setEnabled(false);
						change_camera.setEnabled(false);
						final String hintString = getResources().getString(R.string.start_video_record_fail);
						alertDialogBack = new AlertDialog.Builder(MakeVideoActivity.this)
						.setTitle(getResources().getString(R.string.tip))
						.setMessage(hintString)
						.setNegativeButton(
								getResources().getString(R.string.feedback),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setClass(
												MakeVideoActivity.this,
												OpinionFragment.class);
										// The feedback screen receives the failure message under
										// VIDEO_OPTIONS.
										intent.putExtra(
												"VIDEO_OPTIONS", hintString);
										startActivity(intent);
										alertDialogBack.dismiss();
										finish();
									}
								})
						.setPositiveButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										alertDialogBack.dismiss();
										finish();
									}
								}).create();
						alertDialogBack.show();
					}
				} else {
					// stopRecording may already have finished the activity on failure; the
					// isFinishing check then keeps the complete screen from opening.
					stopRecording();
					isPreviewRunning =false;
					timeHandler.removeCallbacks(myRunnable);
					take_photo.setBackgroundResource(R.drawable.status_btn_record_press);
					alphaAnimation.cancel();
					recorder_redcircle.setAnimation(null);
					recorder_redcircle.setVisibility(View.VISIBLE);
					back_hint.setEnabled(true);
					hint_text.setText(getResources().getString(R.string.press_button_record));
					if (!isFinishing()) {
						Intent videoIntent = turnToCompleteIntent();
						// Request code 36 is matched in onActivityResult.
						startActivityForResult(videoIntent, 36);
					}
				}
			}
		});
	}
	
	/**
	 * Fades from transparent to opaque over 600 ms and back, repeating until cancelled by a stop
	 * path.
	 */
	private void setRedLightBlink(ImageView imageView){
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(600);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		imageView.setAnimation(alphaAnimation);
		alphaAnimation.reset();
		alphaAnimation.start();
	}

	public void initViews() {
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		countTime_text = (TextView) findViewById(R.id.time_text);
		hint_text = (TextView) findViewById(R.id.hint_text);
		recorder_redcircle = (ImageView) findViewById(R.id.recorder_redcircle);
		change_camera = (ImageButton) findViewById(R.id.change_camera);
		change_camera.setVisibility(View.VISIBLE);
		back_hint = (ImageView) findViewById(R.id.back_hint);
		light_imgView = (ImageView) findViewById(R.id.light_forbitten);
		take_photo = (ImageView) findViewById(R.id.take_photo);
		timeCnt_text=(TextView)findViewById(R.id.timeCnt_text);
	}

	/**
	 * Carries outVideoPath, currentTime and videoSize as they stand when called, so it must follow
	 * stopRecording.
	 */
	private Intent turnToCompleteIntent() {
		Intent videoIntent = new Intent();
		videoIntent.setClass(MakeVideoActivity.this,
				CompleteVideoActivity.class);
		videoIntent.putExtra("THE_PATH_OF_VIDEO",
				outVideoPath);
		videoIntent.putExtra("THE_TIME_OF_VIDEO",
				currentTime);
		videoIntent.putExtra("THE_SIZE_OF_VIDEO",
				videoSize);
		return videoIntent;
	}

	/**
	 * On any exception the file is deleted and the activity finishes, but callers still go on to
	 * update their controls.
	 */
	public void stopRecording() {
		try {
			mVideoRecorder.stopVideoRecording();
			videoSize = FileUtils.getFileSize(outVideoPath);
		}catch(Exception e){
			FileUtils.deleteGeneratedFile(outVideoPath);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
		initSurfaceChangedState();
	}

	/**
	 * Also run when the complete screen returns without code 36, which readies the controls for a
	 * new take.
	 */
	private void initSurfaceChangedState() {
		change_camera.setEnabled(true);
		light_imgView.setEnabled(true);
		countTime_text.setText("");
		try{
			// A failure here is only logged, so the controls stay enabled.
			mVideoRecorder.surfaceHandler.setDisplayOrientation();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		isPreviewRunning = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initMyCamera();
	}

	/**
	 * If initCamera throws, hasFlash stays false, the light button is hidden, and the activity
	 * finishes.
	 */
	private void initMyCamera(){
		boolean hasFlash = false;
		try {
			hasFlash = mVideoRecorder.initCamera();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showMessage(getApplicationContext(),
					getResources().getString(R.string.camera_cannot_use),
					Toast.LENGTH_LONG);
			finish();
		}
		if (hasFlash) {
			light_imgView
					.setBackgroundResource(R.drawable.status_btn_onlight_normal);
		} else {
			// Without a flash the light button is removed from the layout.
			light_imgView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder is released before the camera is closed.
		mVideoRecorder.releaseMediaRecorder();
		mVideoRecorder.closeCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A recording in progress when the activity pauses is stopped and its file deleted, so it
		// never reaches the complete screen.
		mVideoRecorder.stopPreview();
		if (isPreviewRunning) {
			stopRecording();
			isPreviewRunning = false;
			timeHandler.removeCallbacks(myRunnable);
			countTime_text.setText("");
			FileUtils.deleteGeneratedFile(outVideoPath);
			// Unlike the button and timer stop paths, this one re-enables the record button
			// directly.
			take_photo.setEnabled(true);
			alphaAnimation.cancel();
			recorder_redcircle.setAnimation(null);
			back_hint.setEnabled(true);
			hint_text.setText(getResources().getString(R.string.press_button_record));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the release done in surfaceDestroyed.
		mVideoRecorder.releaseMediaRecorder();
		mVideoRecorder.closeCamera();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While recording the key is consumed by returning true, so only an open dialog is
		// dismissed; otherwise the activity finishes and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(null != alertDialogBack && alertDialogBack.isShowing()){
				alertDialogBack.dismiss();
			}
			if (isPreviewRunning) {
				return true;
			}
			finish();
		}
		return false;
	}

	/**
	 * Trace: counts 0 to 9 give "0:00" to "0:09", counts 10 to 29 give "0:10" to "0:29", and from
	 * 25 the remaining seconds show, e.g. count 27 gives the "left" text, 3, then the "second"
	 * text; at 30 the recording ends.
	 */
	class MyRunnable implements Runnable {

		@Override
		public void run() {
			if (count < 10) {
				if(count == 2){
					take_photo.setEnabled(true);
					take_photo.setBackgroundResource(R.drawable.status_btn_record_press);
				}
				// Post-increment uses the old value, so count 5 shows "0:05" and becomes 6.
				currentTime = "0:0" + count++;
			} else {
				if (count < 30) {
					currentTime = "0:" + count;
					if( count >= 25 ){
						timeCnt_text.setText(getResources().getString(R.string.left)+(30-count)+getResources().getString(R.string.second));
					}
					count++;
				} else {
					// At count 30 the recording stops itself, showing "0:30", and follows the same
					// flow as a manual stop.
					stopRecording();
					currentTime = "0:" + count++;
					countTime_text.setText(currentTime);
					timeCnt_text.setText("");
					isPreviewRunning = false;
					timeHandler.removeCallbacks(myRunnable);
					take_photo.setBackgroundResource(R.drawable.status_btn_record_normal);
					alphaAnimation.cancel();
					recorder_redcircle.setAnimation(null);
					recorder_redcircle.setVisibility(View.VISIBLE);
					back_hint.setEnabled(true);
					hint_text.setText(getResources().getString(R.string.press_button_record));
					if (!isFinishing()) {
						Intent videoIntent = turnToCompleteIntent();
						startActivityForResult(videoIntent, 36);
					}
					// Returning here skips the repost below, so the ticks end.
					return;
				}
			}
			countTime_text.setText(currentTime);
			timeHandler.postDelayed(myRunnable, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when request and result codes are both 36 are the three values passed back with
		// RESULT_OK; any other result reopens the camera for a new take.
		if (requestCode == 36 && resultCode == 36) {
			Intent intent = new Intent();
			intent.putExtra("THE_PATH_OF_VIDEO",
					outVideoPath);
			intent.putExtra("THE_TIME_OF_VIDEO",
					currentTime);
			intent.putExtra("THE_SIZE_OF_VIDEO",
					videoSize);
			this.setResult(RESULT_OK, intent);
			finish();
		} else {
			initMyCamera();
			initSurfaceChangedState();
		}
	}

}
