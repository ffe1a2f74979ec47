/*
 * Shows an incoming-call style dialog with an avatar, a title, a message and two buttons, and can
 * ring and vibrate while it is open. setMyDialog shows the dialog, starts the ring when hasSound
 * is true, then hides or fills each part by whether its text is empty and stores the two
 * listeners. A click on either button, or the end of playback outside a first round, calls
 * stopCallSound, which releases the player and cancels vibration, and then dismisses the dialog.
 * mediaPlayer and vibrator are shared by the start and stop paths and are nulled on stop, so a
 * later start creates them again.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.io.IOException;

public class MyDialogBtnVoiceMeeting extends MyDialogBase {

	protected TextView tvBtnLeft, tvBtnRight;
	protected View btnDiverView;
	protected ImageView ivHeader;

	protected onBtnClickListener mLeftListener = null;
	protected onBtnClickListener mRightListener = null;

	/**
	 * hasSound decides whether setMyDialog rings. Vibration is switched on here, but it only
	 * starts together with a successfully started sound.
	 */
	public MyDialogBtnVoiceMeeting(Context context, boolean hasSound) {
		super(context);
		this.hasSound = hasSound;
		
		vibrate = true;
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.mydialog_btn_vociemeeting;
	}

	@Override
	public void initLayoutView() {
		tvTitle = (TextView) findViewById(R.id.mydialog_title);
		tvContent = (TextView) findViewById(R.id.mydialog_content);
		tvBtnLeft = (TextView) findViewById(R.id.mydialog_btn_left);
		btnDiverView = findViewById(R.id.mydialog_btn_diver);
		tvBtnRight = (TextView) findViewById(R.id.mydialog_btn_right);
		ivHeader = (ImageView) findViewById(R.id.iv_header);
		tvBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Sound and vibration stop before the dialog closes and before the listener runs.
				stopCallSound();

				MyDialogBtnVoiceMeeting.this.dismiss();
				if (mLeftListener != null) {
					mLeftListener.onBtnClick(v);
				}
			}
		});
		tvBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				stopCallSound();
				
				MyDialogBtnVoiceMeeting.this.dismiss();
				if (mRightListener != null) {
					mRightListener.onBtnClick(v);
				}
			}
		});
	}

	public void setMyBtnLeftStatus(int leftStatus) {
		if (tvBtnLeft != null) {
			tvBtnLeft.setVisibility(leftStatus);
		}
	}

	/**
	 * 设置右边按钮是否显示
	 * 
	 * @param rightStatus
	 *            :View.GONE-消失，View.VISIBLE-显示
	 */
	public void setMyBtnRightStatus(int rightStatus) {
		if (tvBtnRight != null) {
			tvBtnRight.setVisibility(rightStatus);
		}
	}

	/**
	 * 设置头像是否显示
	 * 
	 * @param headerStatus
	 *            :View.GONE-消失，View.VISIBLE-显示
	 */
	public void setHeaderStatus(int headerStatus) {
		if (ivHeader != null) {
			ivHeader.setVisibility(headerStatus);
		}
	}

	/**
	 * 设置右边按钮的背景
	 * 
	 * @param rbBG
	 *            背景资源id
	 */
	public void setMyBtnRightBG(int rbBG) {
		if (tvBtnRight != null) {
			tvBtnRight.setBackgroundResource(rbBG);
		}
	}

	/**
	 * 设置左边按钮的字符
	 * 
	 * @param leftStr
	 */
	public void setMyBtnLeftStr(String leftStr) {
		if (tvBtnLeft != null) {
			tvBtnLeft.setText(leftStr);
		}
	}

	/**
	 * 设置右边按钮的字符
	 * 
	 * @param rightStr
	 */
	public void setMyBtnRightStr(String rightStr) {
		if (tvBtnRight != null) {
			tvBtnRight.setText(rightStr);
		}
	}

	public void setHeaderUrl(String photoUrl) {
		if (ivHeader != null) {
			ImageLoaderUtils.displayCommonRadixAvatar(photoUrl, ivHeader);
		}
	}

	/**
	 * 显示MyDialog
	 * 
	 * @param phototUrl
	 *            头像路径
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param leftListener
	 *            左按钮事件
	 * @param rightListener
	 *            右按钮事件
	 */
	public void setMyDialog(String phototUrl, String title, String content,
			MyDialogBase.onBtnClickListener leftListener,
			MyDialogBase.onBtnClickListener rightListener) {
		// show() and the ring share one try block, so a failure in either is logged and the setup
		// below still runs. A context that is not an Activity fails the cast in
		// playCallSoundAndVibrate and ends up here.
		try {
			MyDialogBtnVoiceMeeting.this.show();
			if (hasSound) {
				playCallSoundAndVibrate();
			}
		} catch (Exception e) {
			LogUtil.i("MyDialog", "mydialog nfo error\ufffd\ufffd" + e.getMessage());
		}

		// An empty url hides the avatar instead of loading it.
		if (TextUtils.isEmpty(phototUrl))
			setHeaderStatus(View.GONE);
		else {
			setHeaderStatus(View.VISIBLE);
			setHeaderUrl(phototUrl);
		}

		if (TextUtils.isEmpty(title)) {
			setMyTitleStatus(View.GONE);
		} else {
			setMyTitleStatus(View.VISIBLE);
			setMyTitle(title);
		}
		if (TextUtils.isEmpty(content)) {
			setMyContentStatus(View.GONE);
		} else {
			setMyContentStatus(View.VISIBLE);
			setMyContent(content);
		}
		this.mLeftListener = leftListener;
		this.mRightListener = rightListener;
	}
	
	
	/**
	 * Field initializers run before the constructor body, so the constructor's argument always
	 * replaces this default.
	 */
	private boolean hasSound = true;
	private MediaPlayer mediaPlayer;
	private boolean vibrate;
	private Vibrator vibrator;
	
	/**
	 * Chooses the branch in beepListener: when true, the next completion replays the sound once
	 * and clears the flag.
	 */
	private boolean isFirstRound = false;
	
	/**
	 * Plays the sound once more on the first round, otherwise stops and dismisses the dialog.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// A replay rewinds to the start and plays again. Otherwise the sound and vibration are
			// stopped and the dialog closes itself without calling either listener.
			if(isFirstRound){
				isFirstRound = false;
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}else{
				stopCallSound();
				MyDialogBtnVoiceMeeting.this.dismiss();
			}
		}
	};
	/**
	 * Rewinds the sound when it has finished playing.
	 */
	private final MediaPlayer.OnCompletionListener callListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void playCallSoundAndVibrate() {
		// A non-null player means ringing is already under way, so repeated calls do nothing until
		// stopCallSound clears it.
		if (mediaPlayer == null) {
			((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(callListener);
			mediaPlayer.setOnCompletionListener(beepListener );

			// The raw-resource descriptor is closed once setDataSource has taken it, and prepare()
			// loads synchronously before start().
			AssetFileDescriptor file = mContext.getResources().openRawResourceFd(R.raw.call);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
				if(vibrate){
					vibrator = (Vibrator) ((Activity) mContext).getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern alternates 200 ms pauses and 200 ms pulses, starting with a
					// pause. Repeat index 1 loops from the first pulse until cancel() in
					// stopCallSound.
					vibrator.vibrate(new long[]{200,200,200,200,200,200}, 1);
				}
			} catch (IOException e) {
				// If reading or preparing fails, the player reference is dropped and vibration is
				// skipped, so a later call starts again from scratch.
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Fields that are already null are skipped, so calls from both buttons and from the completion
	 * listener do no harm. Failures in release and cancel are ignored, and the fields are nulled
	 * in finally either way.
	 */
	private void stopCallSound(){
		if (mediaPlayer != null) {
			try{
				mediaPlayer.release();
			}catch(Exception e){
				
			}finally{
				mediaPlayer = null;
			}
		}
		if(vibrator != null){
			try{
				vibrator.cancel();
			}catch(Exception e){
				
			}finally{
				vibrator = null;
			}
		}
	}
}
