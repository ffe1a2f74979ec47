/*
 * Runs the scan screen. The camera opens only when the surface exists and the camera permission is
 * granted, and surfaceCreated, onResume or the permission result calls startCamera, whichever
 * comes last. onPause always closes the camera, so each resume reopens it. Refused permission or a
 * camera that fails to open ends the activity with a toast.
 */
package com.google.zxing.preview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.camera.DealWithQrCode;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.io.IOException;

/**
 * 扫一扫：相机预览并识别二维码，结果交给 DealWithQrCode 处理（登录网页、打开轻应用或网页、关注公共号……）。
 * 由轻应用打开（intent_is_from_type_key = is_from_lightapp）时把扫到的内容作为结果返回。
 */
public class QrCodeCameraPreviewActivity extends KDBaseActivity implements SurfaceHolder.Callback {

    private static final int REQ_CAMERA_PERMISSION = 1;

    private DealWithQrCode mDealWithQrCode;
    private SurfaceHolder mHolder;
    private boolean mHasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init creates the shared manager only on its first call; onPause relies on get()
        // returning it.
        CameraManager.init(getApplication());
        setContentView(R.layout.act_qrcode_camera_preview);
        mHolder = ((SurfaceView) findViewById(R.id.qrcode_preview_surface)).getHolder();
        // The handler is later passed to startPreview as the scan result receiver. The extra is
        // null when the intent does not carry it.
        mDealWithQrCode = new DealWithQrCode(this, getIntent().getStringExtra("intent_is_from_type_key"));
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, REQ_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasSurface) {
            startCamera();
        } else {
            // The callback is added only while there is no surface yet; surfaceCreated then starts
            // the camera.
            mHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // closeDriver stops the preview, ends the decode thread and releases the camera.
        CameraManager.get().closeDriver();
        // While a surface exists the callback stays registered, so surfaceDestroyed can still
        // clear the flag.
        if (!mHasSurface) {
            mHolder.removeCallback(this);
        }
    }

    private void startCamera() {
        // Covers a surface that appears before the permission is granted; the permission result
        // calls startCamera again.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            CameraManager.get().openDriver(mHolder);
            CameraManager.get().startPreview(mDealWithQrCode);
        } catch (IOException e) {
            ToastUtils.showMessage(this, R.string.lightapp_camera_unavailable);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_CAMERA_PERMISSION) {
            return;
        }
        // An empty result array, as after a cancelled request, counts as a refusal and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Without a surface, the camera waits for surfaceCreated.
            if (mHasSurface) {
                startCamera();
            }
        } else {
            ToastUtils.showMessage(this, R.string.lightapp_camera_unavailable);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A repeated surfaceCreated while the flag is already set does not start the camera again.
        if (!mHasSurface) {
            mHasSurface = true;
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here; onPause does that.
        mHasSurface = false;
    }
}
