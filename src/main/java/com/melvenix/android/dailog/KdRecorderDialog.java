/*
 * Runs a press-and-hold voice recorder. Touching the control button shows the dialog; attaching it
 * to the window starts an AudioRecorder on a new UUID-named .amr file, and a worker thread ticks
 * every 200 ms, sampling amplitude and posting to imgHandle, which updates the elapsed time, the
 * progress bar and the voice level. Releasing inside the button finishes, releasing outside
 * cancels, and reaching MAX_TIME finishes on its own. completeRecording runs on the handler, stops
 * the recorder and the thread, and reports to OnRecorderListener. setControlButton must be called
 * before the dialog is shown, since attach and detach restyle that button.
 */
package com.melvenix.android.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.ui.view.VoiceImageView;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.utliclass.AudioRecorder;
import com.melvenix.client.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class KdRecorderDialog extends AlertDialog implements View.OnTouchListener {
	public static final int RECORD_PREPARE = 0;
	public static final int RECORD_ING = 1;
	public static final int RECODE_ED = 2;
	private static final int MIX_TIME = 1; // 最少
	private static final int MAX_TIME = 60; // 最大 60秒自动发送

	public interface OnRecorderListener {
		void OnRecorderComplete(boolean isSuccess, String workSpacePath,
				String fileName, String filePath, float recorderDuration);

		void onRecorderStart();
	}

	protected TextView txtShowTime;
	protected ImageView imgProgressing;

	private Thread recordThread;

	/**
	 * Set to PREPARE on touch down, to ING once the recorder starts and to ED after a stop. The
	 * worker loop runs only while ING, and onTouch ignores events while ED until detaching resets
	 * it to PREPARE.
	 */
	private int mRecorderState = RECORD_PREPARE;
	private AudioRecorder mr;
	/**
	 * Elapsed seconds, raised by 0.2 on each worker tick and read by the handler to draw progress
	 * and decide the outcome.
	 */
	private float recodeTime = 0.0f;
	private double voiceValue = 0.0;
	/**
	 * Set by onTouch on release: mCancel decides whether the file is deleted, and while either
	 * flag is set the worker stops sampling amplitude.
	 */
	private boolean mCancel = false;
	private boolean mFinish = false; // 是否发送
	private OnRecorderListener mListener;
	private String mRecorderPath;
	private String mFileName;
	private Context mContext;
	/**
	 * Joined directly to the file name with no separator added, so it must end with one.
	 */
	private String mWorkSpacePath = FileUtils.SDCARD_VOICE_STORE_DIR; // 路径

	public void setOnRecorderListener(OnRecorderListener listener) {
		mListener = listener;
	}

	protected Button btSendMeida;

	/**
	 * This dialog becomes the button's touch listener, so all start, cancel and finish input comes
	 * through onTouch.
	 */
	public void setControlButton(Button btControl) {
		this.btSendMeida = btControl;
		this.btSendMeida.setOnTouchListener(this);
	}

	protected VoiceImageView img_voice_level;

	protected ImageView imgProgressed;

	protected ImageView dialog_img;

	protected ImageView dialog_img_error;

	protected ImageView dialog_img_cancel;

	protected TextView txtShowDetail;

	public KdRecorderDialog(Context context) {
		super(context);

		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_bottom);
		window.setGravity(Gravity.CENTER);
		setContentView(R.layout.session_recorder_dialog);
		initLayout();
	}

	protected void initLayout() {
		dialog_img = (ImageView) findViewById(R.id.session_recorder_dialog_img);
		txtShowTime = (TextView) findViewById(R.id.session_recorder_dialog_showTime);
		txtShowDetail = (TextView) findViewById(R.id.session_recorder_dialog_showContent);
		imgProgressed = (ImageView) findViewById(R.id.session_recorder_dialog_showTimed);
		imgProgressing = (ImageView) findViewById(R.id.session_recorder_dialog_showTiming);
		dialog_img_error = (ImageView) findViewById(R.id.session_recorder_dialog_img_error);
		dialog_img_cancel = (ImageView) findViewById(R.id.session_recorder_dialog_img_cancel);
		img_voice_level = (VoiceImageView) findViewById(R.id.session_recorder_dialog_voice_level);
	}

	public void setWorkSpacePath(String workSpacePath) {
		mWorkSpacePath = workSpacePath;
	}

	/**
	 * Stop errors are only logged. The state becomes ED even when no recorder existed, which ends
	 * the worker loop.
	 */
	public void stopRecording() {
		if (mr != null) {
			try {
				mr.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mr = null;
		}
		mRecorderState = RECODE_ED;
	}

	/**
	 * Returns false when external storage is not mounted, when the parent folder cannot be found
	 * or made, or when the recorder fails to build or start; a start failure also sets ED.
	 */
	public boolean startRecording(String filePath) {

		boolean bSuccess = false;
		String tmpPath = filePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File newDir = new File(tmpPath).getParentFile();
			if (newDir.exists() || newDir.mkdirs()) {
				try {
					mr = new AudioRecorder(filePath);
					mRecorderState = RECORD_ING;
					mr.start();
				} catch (Exception e) {
					e.printStackTrace();
					mRecorderState = RECODE_ED;
					return bSuccess;
				}
				voiceValue = 0.0;
				bSuccess = true;
			}
		}
		return bSuccess;
	}

	/**
	 * Types 0 and 3 show the recording view, 1 the too-short notice, and 2 the red
	 * release-to-cancel hint; any other value changes nothing.
	 */
	public void showVoiceDialog(int showType) {
		if (0 == showType) {
			dialog_img_error.setVisibility(android.view.View.GONE);
			dialog_img_cancel.setVisibility(android.view.View.GONE);
			dialog_img.setVisibility(android.view.View.VISIBLE);
			img_voice_level
					.setVisibility(android.view.View.VISIBLE);
			imgProgressing.setVisibility(android.view.View.VISIBLE);
			txtShowDetail.setText( mContext.getResources().getString(R.string.cancle_send));
			txtShowDetail.setTextColor(getContext().getResources().getColor(R.color.gray));
		} else if (1 == showType) {
			dialog_img_error.setVisibility(android.view.View.VISIBLE);
			dialog_img_cancel.setVisibility(android.view.View.GONE);
			dialog_img.setVisibility(android.view.View.GONE);
			img_voice_level.setVisibility(android.view.View.GONE);
			txtShowTime.setText("0");
			txtShowDetail.setText( mContext.getResources().getString(R.string.record_time_short));
			txtShowDetail.setTextColor(getContext().getResources().getColor(R.color.gray));
		} else if (2 == showType) {
			dialog_img_error.setVisibility(android.view.View.GONE);
			dialog_img_cancel.setVisibility(android.view.View.VISIBLE);
			dialog_img.setVisibility(android.view.View.GONE);
			img_voice_level.setVisibility(android.view.View.GONE);
			txtShowDetail.setText( mContext.getResources().getString(R.string.release_cancel_sending));
			txtShowDetail.setTextColor(getContext().getResources().getColor(R.color.red));
		} else if (3 == showType) {
			dialog_img_error.setVisibility(android.view.View.GONE);
			dialog_img_cancel.setVisibility(android.view.View.GONE);
			dialog_img.setVisibility(android.view.View.VISIBLE);
			img_voice_level
					.setVisibility(android.view.View.VISIBLE);
			imgProgressing.setVisibility(android.view.View.VISIBLE);
			txtShowDetail.setText( mContext.getResources().getString(R.string.cancle_send));
			txtShowDetail.setTextColor(getContext().getResources().getColor(R.color.gray));

		}

	}

	/**
	 * Built without a Looper argument, so it runs on the thread that creates the dialog. Message 0
	 * completes the recording and message 1 redraws time, progress and level.
	 */
	private Handler imgHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				completeRecording();
				break;
			case 1:
				txtShowTime.setText(((int) recodeTime) + "”"); // 设置录音时间
				// 根据录音时长设置进度条宽度
				ViewGroup.LayoutParams params = imgProgressing
						.getLayoutParams();

				// There is a 20 px base plus a share of the remaining track width; for example, a
				// 320 px track at 30 s gives 20 + 0.5 × 300 = 170.
				params.width = 20
						+ (int) (recodeTime / MAX_TIME * (imgProgressed
								.getWidth() - 20));
				imgProgressing.setLayoutParams(params);
				if (((int) recodeTime) <= MIX_TIME) {
					imgProgressing
							.setBackgroundResource(R.drawable.dm_progress_blue_normal);
				}
				setDialogImage();
				break;
			}
		};
	};

	/**
	 * Below 200 maps to 0 and above 32768 maps to 100; otherwise the mapping is linear, so 16384
	 * gives 50.
	 */
	private void setDialogImage() {
		int voice_level = 0;
		if (voiceValue < 200.0) {
			voice_level = 0;
		} else if (voiceValue > 32768.0) {
			voice_level = 100;
		} else {
			voice_level = (int) ((voiceValue * 100) / 32768.0);
		}
		img_voice_level.setPercentage(voice_level);
	}

	private void startThread() {
		recordThread = new Thread(new Runnable() {
			public void run() {
				recodeTime = 0.0f;
				// Exits when stopRecording moves the state off ING, or after posting completion at
				// MAX_TIME. An interrupt is caught and the loop re-checks the state.
				while (mRecorderState == RECORD_ING) {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						if (!mCancel && mFinish == false) {
							voiceValue = mr.getAmplitude();
						}
						imgHandle.sendEmptyMessage(1);

						// Completion is posted once from here, and break stops further ticks.
						if (recodeTime >= MAX_TIME) {
							imgHandle.sendEmptyMessage(0);
							break;
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		recordThread.start();
	}

	private void stopThread() {
		if (recordThread != null) {
			recordThread.interrupt();
			recordThread = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void completeRecording() {
		// The state must be ED before the interrupt, so the woken thread sees the loop condition
		// fail and exits.
		stopRecording();
		stopThread();
		if (mCancel) {
			File file = new File(mRecorderPath);
			file.delete();
			dismiss();
			if (mListener != null) {
				mListener.OnRecorderComplete(false, null, null, null, 0.0f);
			}
		} else if (recodeTime < 1.0f) {
			showVoiceDialog(1);
			bPostDelay = true;
			imgHandle.postDelayed(new Runnable() {
				@Override
				public void run() {
					File file = new File(mRecorderPath);
					file.delete();
					dismiss();
					if (mListener != null) {
						mListener.OnRecorderComplete(false, null, null, null,
								0.0f);
					}

					bPostDelay = false;
				}
			}, 1000);

		} else {
			dismiss();
			if (mListener != null) {
				mListener.OnRecorderComplete(true, mWorkSpacePath, mFileName,
						mRecorderPath, recodeTime);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mListener != null) {
			mListener.onRecorderStart();
		}
		btSendMeida.setBackgroundResource(R.drawable.dm_img_voicebg_press);
		btSendMeida.setText( mContext.getResources().getString(R.string.release_end));
		mCancel = false;
		mFinish = false;
		stopThread();
		stopRecording();

		showVoiceDialog(0);

		UUID uuid = UUID.randomUUID();
		mFileName = String.format("%s.amr", uuid.toString());
		// For example, "/sdcard/voice/" plus "<uuid>.amr".
		mRecorderPath = String.format("%s%s", mWorkSpacePath, mFileName);

		if (startRecording(mRecorderPath)) {
			startThread();
		} else {
			// With time at zero, completeRecording takes the too-short branch unless mCancel is
			// set, showing the notice and reporting failure.
			recodeTime = 0.0f;
			imgHandle.sendEmptyMessage(0);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Resetting from ED here lets the next touch be handled again.
		mRecorderState = RECORD_PREPARE;
		btSendMeida
				.setBackgroundResource(R.drawable.selector_dm_img_voicebg);
		btSendMeida.setText( mContext.getResources().getString(R.string.press_talk));
	}

	private boolean bPostDelay = false;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are ignored while the too-short notice is pending.
		if (bPostDelay)
			return false;

		if (mRecorderState != RECODE_ED) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRecorderState = RECORD_PREPARE;
				// show() attaches the window, and onAttachedToWindow starts recording.
				show();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mRecorderState == RECORD_ING) {
					if (isOutSizeControl(v, event)) {
						showVoiceDialog(2);
					} else {
						showVoiceDialog(3);
					}
					break;
				}
				break;
			// Covers ACTION_UP, ACTION_CANCEL and any other action. While recording, a point
			// outside the button cancels and one inside finishes; otherwise the dialog just
			// closes.
			default:
				if (mRecorderState == KdRecorderDialog.RECORD_ING) {
					if (isOutSizeControl(v, event)) {
						mCancel = true;
						imgHandle.sendEmptyMessage(0);
					} else {
						mFinish = true;
						mCancel = false;
						imgHandle.sendEmptyMessage(0);
					}
				} else {
					mCancel = false;
					mFinish = false;
					dismiss();
				}

				break;
			}
		}

		return false;
	}

	/**
	 * Event coordinates are relative to the view, so a negative value means left of or above it.
	 */
	public boolean isOutSizeControl(View v, MotionEvent event) {
		return event.getX() < 0 || event.getY() < 0
				|| event.getX() > v.getWidth() || event.getY() > v.getHeight();
	}
}
