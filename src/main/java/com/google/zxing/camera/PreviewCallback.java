package com.google.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the camera's preview frames one at a time and decodes the part inside the scan box on a
 * worker thread with the zxing core readers. A found code goes to the ScanResult (on the main
 * thread) and scanning pauses until CameraManager.resetScan(); otherwise the next frame is asked for.
 */
public class PreviewCallback implements Camera.PreviewCallback {

    /** Receiver of the scan */
    public interface ScanResult {
        /**
         * @param result text of the code
         * @param bmp grey image of the scanned area
         */
        void onScanSuccess(String result, Bitmap bmp);

        /** a frame could not be read at all */
        void onScanFail();

        /** names of the BarcodeFormat values to look for, null for all */
        List<String> getBarCodeFormat();
    }

    private final CameraManager mCameraManager;
    private final ScanResult mScanResult;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Written on the decode thread, read on the camera callback thread.
     */
    private volatile boolean mDecoding;

    PreviewCallback(CameraManager cameraManager, ScanResult scanResult) {
        mCameraManager = cameraManager;
        mScanResult = scanResult;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Null, empty or only unknown names leave POSSIBLE_FORMATS unset, so every format is
        // tried.
        List<String> names = scanResult.getBarCodeFormat();
        if (names != null && !names.isEmpty()) {
            List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
            for (String name : names) {
                try {
                    formats.add(BarcodeFormat.valueOf(name));
                } catch (IllegalArgumentException e) {
                    // unknown format name
                }
            }
            if (!formats.isEmpty()) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            }
        }
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        mReader.setHints(hints);
        // Each callback owns its decode thread; quit() ends it.
        mDecodeThread = new HandlerThread("qrcode-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // mDecodeHandler is null after quit(). Frames arriving while one is being decoded are
        // dropped.
        if (data == null || mDecodeHandler == null || mDecoding) {
            return;
        }
        Camera.Size size;
        try {
            // A RuntimeException here drops the frame.
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        // Set before posting, so a frame arriving meanwhile is dropped.
        mDecoding = true;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
                mDecoding = false;
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        // Crop in frame coordinates, since data is the landscape frame.
        Rect rect = mCameraManager.getFramingRectInPreview(width, height);
        final PlanarYUVLuminanceSource source;
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(),
                    rect.height(), false);
        } catch (IllegalArgumentException e) {
            postFail();
            return;
        }
        Result result = null;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // nothing in this frame
        } catch (ReaderException e) {
            // unreadable code in this frame, try the next one
        } finally {
            // Clears the state decodeWithState keeps, so the next frame starts fresh.
            mReader.reset();
        }
        // No code: ask for another frame. On success none is asked for, so scanning pauses until
        // resetScan().
        if (result == null) {
            requestNextFrame();
            return;
        }
        final String text = result.getText();
        // Built on the decode thread so the main thread only gets the finished bitmap.
        final Bitmap bitmap = toBitmap(source);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanResult.onScanSuccess(text, bitmap);
            }
        });
    }

    private void postFail() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanResult.onScanFail();
            }
        });
        requestNextFrame();
    }

    /** asks the camera (on the main thread, which owns it) for the next frame */
    private void requestNextFrame() {
        // Goes through CameraManager on the main thread, not the decode thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mCameraManager.requestPreviewFrame();
            }
        });
    }

    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        // zxing renders the crop as a half-size grey image: a 675x675 crop gives 337x337.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    /** stops the worker thread */
    void quit() {
        if (mDecodeThread != null) {
            // Pending frames are discarded; a decode already running still finishes.
            mDecodeThread.quit();
            mDecodeThread = null;
            mDecodeHandler = null;
        }
    }
}
