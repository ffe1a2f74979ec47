/*
 * Turns photos into list avatars: a center-cropped square with rounded corners.
 */
package com.dornemex.eas.eclite.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 头像处理
 */
public class PhotoUtils {

	private PhotoUtils() {
	}

	/**
	 * @return 裁成正方形并加圆角的列表头像
	 */
	public static Bitmap polishListItemPhoto(Bitmap photo) {
		if (photo == null) {
			return null;
		}
		// Center crop on the shorter side: a 300x200 photo gives size 200, offsets x = 50 and y =
		// 0.
		int size = Math.min(photo.getWidth(), photo.getHeight());
		Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - size) / 2, (photo.getHeight() - size) / 2,
				size, size);
		// ARGB_8888 keeps an alpha channel, so the corners outside the rounded rect stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The corner radius is an eighth of the side, for example 200 / 8 = 25 pixels.
		float radius = size / 8f;
		canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
		return output;
	}
}
