/*
 * Wraps the older Camera and MediaRecorder APIs for short video capture. The expected order is
 * setSurfaceView, then setSurfaceHolder, then initCamera; changeCamera and changeLightingState
 * adjust the open camera, setOutVideoPath and startVideoRecording record, stopVideoRecording ends
 * the recording, and closeCamera frees the camera. The camera, recorder, holder and output path
 * are shared fields: recording unlocks the camera for MediaRecorder, and releaseMediaRecorder
 * locks it back.
 */
package com.melvenix.android.domain;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvenix.android.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 小视频录制：摄像头预览（前后摄像头切换、闪光灯）和 MediaRecorder 录制 mp4 到 {@link FileUtils#STORED_VIDEO_PATH}。
 */
@SuppressWarnings("deprecation")
public class VideoRecorder {

	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Starts on the back camera; changeCamera toggles between back and front, and initCamera opens
	 * whichever id is stored here.
	 */
	private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	private boolean mLightOn = false;
	private String mOutVideoPath;

	/** 预览画面方向处理 */
	public final SurfaceHandler surfaceHandler = new SurfaceHandler();

	/**
	 * Inner class so it can reach the outer camera and holder; its method does nothing until
	 * initCamera has opened a camera.
	 */
	public class SurfaceHandler {
		/**
		 * 按屏幕方向和摄像头安装角度设置预览方向，并在 surface 上重新开始预览
		 */
		public void setDisplayOrientation() throws IOException {
			if (mCamera == null) {
				return;
			}
			mCamera.stopPreview();
			mCamera.setDisplayOrientation(getCameraOrientation(false));
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		}
	}

	/**
	 * @return 摄像头个数
	 */
	public int initCameraNums() {
		return Camera.getNumberOfCameras();
	}

	public void setSurfaceView(SurfaceView surfaceView) {
		mSurfaceView = surfaceView;
		mSurfaceHolder = surfaceView.getHolder();
	}

	/**
	 * Needs setSurfaceView first, since mSurfaceHolder is null until then;
	 * SURFACE_TYPE_PUSH_BUFFERS is the type older platforms need for a camera preview and is
	 * ignored on newer ones.
	 */
	public void setSurfaceHolder(SurfaceHolder.Callback callback) {
		mSurfaceHolder.addCallback(callback);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 打开当前摄像头并开始预览
	 *
	 * @return 当前摄像头是否有闪光灯
	 */
	public boolean initCamera() throws IOException {
		// Any camera already open is released first, so calling this again, as changeCamera does,
		// reopens cleanly with the torch state off.
		closeCamera();
		mCamera = Camera.open(mCameraId);
		mCamera.setDisplayOrientation(getCameraOrientation(false));
		mCamera.setPreviewDisplay(mSurfaceHolder);
		mCamera.startPreview();
		mLightOn = false;
		List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
		// Torch support is what counts, not any flash mode, since changeLightingState uses
		// FLASH_MODE_TORCH; a null list means no flash at all.
		return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/**
	 * 前后摄像头切换
	 */
	public void changeCamera() throws IOException {
		mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		initCamera();
	}

	/**
	 * 打开/关闭闪光灯
	 *
	 * @return 切换后闪光灯是否打开
	 */
	public boolean changeLightingState() {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters params = mCamera.getParameters();
		// The toggle is tracked locally, not read from the camera; initCamera and closeCamera
		// reset it to false, so the next call turns the torch on.
		mLightOn = !mLightOn;
		params.setFlashMode(mLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(params);
		return mLightOn;
	}

	/**
	 * 生成本次录制的视频文件路径
	 */
	public String setOutVideoPath() {
		File dir = new File(FileUtils.STORED_VIDEO_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is the current time in milliseconds, so each call gives a new file; the
		// directory is created on demand.
		mOutVideoPath = FileUtils.STORED_VIDEO_PATH + System.currentTimeMillis() + ".mp4";
		return mOutVideoPath;
	}

	/**
	 * 以给定的视频尺寸开始录制到 {@link #setOutVideoPath()} 生成的文件
	 */
	public void startVideoRecording(int width, int height) throws Exception {
		if (mCamera == null) {
			throw new IllegalStateException("camera not opened");
		}
		// Reuses the last path if one was set, so recording twice without calling setOutVideoPath
		// writes to the same file.
		if (mOutVideoPath == null) {
			setOutVideoPath();
		}
		// The camera must be unlocked before MediaRecorder can use it; releaseMediaRecorder locks
		// it again.
		mCamera.unlock();
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// The low-quality profile of the current camera supplies only the frame rate; the size
		// comes from the caller and the bitrate is fixed at 512 * 1024 = 524288 bits per second.
		CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
		// MediaRecorder needs the output format set after the sources and before the encoders and
		// video size, which this order keeps.
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoSize(width, height);
		mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
		mMediaRecorder.setVideoEncodingBitRate(512 * 1024);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// For example, a back camera mounted at 90 degrees with the display at rotation 0 records
		// with hint 90.
		mMediaRecorder.setOrientationHint(getCameraOrientation(true));
		mMediaRecorder.setOutputFile(mOutVideoPath);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			releaseMediaRecorder();
			throw e;
		}
	}

	/**
	 * 结束录制，视频保存在输出文件中
	 */
	public void stopVideoRecording() {
		if (mMediaRecorder != null) {
			try {
				// MediaRecorder.stop throws when nothing was recorded; finally still releases the
				// recorder and relocks the camera.
				mMediaRecorder.stop();
			} finally {
				releaseMediaRecorder();
			}
		}
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	public void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			// Nulling the field after reset and release makes repeated calls do nothing.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			if (mCamera != null) {
				mCamera.lock();
			}
		}
	}

	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mLightOn = false;
		}
	}

	/**
	 * 摄像头画面需要旋转的角度
	 *
	 * @param forRecording true 时为录制文件的方向（前置摄像头不做镜像补偿）
	 */
	private int getCameraOrientation(boolean forRecording) {
		// Example: a back camera with orientation 90 and display rotation 90 gives (90 - 90 + 360)
		// % 360 = 0; a front camera with orientation 270 and rotation 0 gives (360 - 270) % 360 =
		// 90 for preview but 270 for recording.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int degrees = 0;
		// Without an Activity context the display rotation is taken as 0.
		if (mSurfaceView != null && mSurfaceView.getContext() instanceof Activity) {
			switch (((Activity) mSurfaceView.getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
			}
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			if (forRecording) {
				return (info.orientation + degrees) % 360;
			}
			// For preview the front camera's angle is inverted because its preview image is
			// mirrored.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}
}
