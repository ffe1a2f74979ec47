/*
 * Builds square black-on-white QR bitmaps. QRCodeWriter encodes the text into a bit matrix, and
 * each cell of that matrix is copied into an ARGB pixel array. One lazily created shared instance
 * serves all callers.
 */
package com.google.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code bitmaps (black on white) with the zxing core encoder.
 */
public class EncodeUtils {

	/** side of the generated image in pixels */
	public static final int QR_SIZE = 400;

	private static EncodeUtils sInstance;

	/**
	 * Synchronized so that two threads calling this for the first time at once still create only
	 * one instance.
	 */
	public static synchronized EncodeUtils getInstance() {
		if (sInstance == null) {
			sInstance = new EncodeUtils();
		}
		return sInstance;
	}

	private EncodeUtils() {
	}

	/**
	 * @return the QR code of the text, QR_SIZE square, null if it cannot be encoded
	 */
	public Bitmap createQRImage(String content) {
		return createQRImage(content, QR_SIZE);
	}

	public Bitmap createQRImage(String content, int size) {
		// Null or empty text returns null before the encoder is called.
		if (content == null || content.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level M error correction, with a quiet zone of one module around the code.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			// When the encoder throws a WriterException, this returns null instead of an image.
			matrix = new QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			return null;
		}
		// The matrix can be larger than the requested size when the code needs more modules than
		// that, so the bitmap takes the matrix's own dimensions.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are stored row by row: with width 400, cell (3, 2) lands at index 2*400+3 =
			// 803.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
