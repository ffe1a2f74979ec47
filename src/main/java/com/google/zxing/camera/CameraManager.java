package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the QR scanner (android.hardware.Camera, portrait): opens it on a surface,
 * runs the preview and hands preview frames to a PreviewCallback, which decodes the part inside the
 * scan box (getPreviewFramingRect, in screen coordinates). Use: init(context) once, then get().
 */
public final class CameraManager {

    private static CameraManager sCameraManager;

    private final Point mScreenSize;
    private Camera mCamera;
    private Rect mFramingRect;
    private PreviewCallback mPreviewCallback;
    private boolean mPreviewing;

    public static synchronized void init(Context context) {
        if (sCameraManager == null) {
            // Holds the application context so the singleton keeps no activity alive. Later init
            // calls are ignored.
            sCameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    /**
     * Null until init(context) has run.
     */
    public static CameraManager get() {
        return sCameraManager;
    }

    private CameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen size is read once here; scan box and preview size are based on it.
        mScreenSize = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Opens the camera and shows its preview on the surface
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            try {
                // Camera.open() opens the first back camera and returns null when the device has
                // none, handled below.
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("camera not available", e);
            }
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
            configure(mCamera);
        }
        // Set on every call, so a new surface is attached to a camera that is already open.
        mCamera.setPreviewDisplay(holder);
    }

    private void configure(Camera camera) {
        // Turns the landscape frames upright on a portrait screen; getFramingRectInPreview assumes
        // the same 90 degree turn.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        // frames are landscape: the screen height matches the frame width
        Camera.Size best = null;
        int screenLong = Math.max(mScreenSize.x, mScreenSize.y);
        int screenShort = Math.min(mScreenSize.x, mScreenSize.y);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Distance to the screen size in landscape terms. On 1080x1920, 1920x1080 scores 0
                // and 1280x720 scores 640+360=1000.
                int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
                if (best == null || diff < Math.abs(best.width - screenLong) + Math.abs(best.height - screenShort)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // The camera may reject the combination; it then keeps its defaults and scanning still
        // runs.
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // keep the camera's defaults
        }
    }

    /**
     * Starts the preview and the scanning; the result goes to scanResult
     */
    public synchronized void startPreview(PreviewCallback.ScanResult scanResult) {
        if (mCamera == null) {
            return;
        }
        // Only one callback at a time; the old one's decode thread is stopped.
        if (mPreviewCallback != null) {
            mPreviewCallback.quit();
        }
        mPreviewCallback = new PreviewCallback(this, scanResult);
        if (!mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
            // Continuous mode focuses by itself; auto mode needs this single autoFocus call.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(mCamera.getParameters().getFocusMode())) {
                try {
                    mCamera.autoFocus(null);
                } catch (RuntimeException e) {
                    // focus is not essential
                }
            }
        }
        requestPreviewFrame();
    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // Cleared first so no frame reaches the callback that is quit below.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
        if (mPreviewCallback != null) {
            mPreviewCallback.quit();
            mPreviewCallback = null;
        }
    }

    public synchronized void closeDriver() {
        // Preview is stopped before release; the camera must not be used after release.
        stopPreview();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Scans again after a result was handled
     */
    public void resetScan() {
        requestPreviewFrame();
    }

    /** asks the camera for the next frame for the decoder */
    synchronized void requestPreviewFrame() {
        // After stopPreview or closeDriver this does nothing, so late requests from the decode
        // side are harmless.
        if (mCamera != null && mPreviewing && mPreviewCallback != null) {
            // One-shot: each frame has to be asked for again, which limits decoding to one frame
            // at a time.
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    /**
     * @return the scan box on the screen: a centred square of 5/8 of the screen width
     */
    public synchronized Rect getPreviewFramingRect() {
        if (mFramingRect == null) {
            // On 1080x1920: side 675, left 202, top (1920-675)/3 = 415. Top takes a third of the
            // leftover height, so the box sits above centre.
            int side = mScreenSize.x * 5 / 8;
            int left = (mScreenSize.x - side) / 2;
            int top = (mScreenSize.y - side) / 3;
            mFramingRect = new Rect(left, top, left + side, top + side);
        }
        return mFramingRect;
    }

    /**
     * @return the scan box in the coordinates of a (landscape) preview frame of that size
     */
    Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        Rect screen = getPreviewFramingRect();
        int sw = mScreenSize.x;
        int sh = mScreenSize.y;
        // the frame is shown turned by 90 degrees: frame x runs down the screen, frame y right to left
        Rect rect = new Rect(screen.top * previewWidth / sh, (sw - screen.right) * previewHeight / sw,
                screen.bottom * previewWidth / sh, (sw - screen.left) * previewHeight / sw);
        // Clips edges that fall outside the frame, so the crop stays inside the data.
        rect.intersect(0, 0, previewWidth, previewHeight);
        return rect;
    }
}
