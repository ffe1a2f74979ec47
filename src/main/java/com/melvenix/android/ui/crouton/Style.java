/*
 * Immutable appearance settings for a crouton text bar, filled through the nested Builder and
 * copied field by field into package-private finals by the private constructor. Colors and height
 * are resource ids, while the background may instead be a raw color value; text size is in sp and
 * the shadow offset and radius are floats.
 */
package com.melvenix.android.ui.crouton;

import android.view.Gravity;

/**
 * Crouton 文字条的外观。颜色、高度以资源 id 给出（setBackgroundColorValue 直接给颜色值）。
 */
public class Style {

	final int backgroundColorResId;
	/**
	 * Raw background color kept next to backgroundColorResId; the builder zeroes the resource id
	 * when this value is set explicitly.
	 */
	final int backgroundColorValue;
	final int heightDimensionResId;
	final int gravity;
	final int textColorResId;
	final int textSize;
	final float textShadowDx;
	final float textShadowDy;
	final float textShadowRadius;

	private Style(Builder builder) {
		backgroundColorResId = builder.backgroundColorResId;
		backgroundColorValue = builder.backgroundColorValue;
		heightDimensionResId = builder.heightDimensionResId;
		gravity = builder.gravity;
		textColorResId = builder.textColorResId;
		textSize = builder.textSize;
		textShadowDx = builder.textShadowDx;
		textShadowDy = builder.textShadowDy;
		textShadowRadius = builder.textShadowRadius;
	}

	public static class Builder {
		private int backgroundColorResId;
		/**
		 * Default raw color, kept when only setBackgroundColor is called.
		 */
		private int backgroundColorValue = 0xFF33B5E5;
		private int heightDimensionResId;
		private int gravity = Gravity.CENTER;
		private int textColorResId;
		private int textSize = 14;
		private float textShadowDx = 1f;
		private float textShadowDy = 1f;
		private float textShadowRadius = 1f;

		public Builder setBackgroundColor(int colorResId) {
			// Sets only the resource id; a raw color from an earlier setBackgroundColorValue stays
			// in backgroundColorValue beside it.
			backgroundColorResId = colorResId;
			return this;
		}

		public Builder setBackgroundColorValue(int color) {
			// Zeroing the id records that a raw color was chosen; call order matters, since a
			// later setBackgroundColor sets an id again.
			backgroundColorResId = 0;
			backgroundColorValue = color;
			return this;
		}

		public Builder setHeightDimensionResId(int dimenResId) {
			heightDimensionResId = dimenResId;
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setTextColor(int colorResId) {
			textColorResId = colorResId;
			return this;
		}

		/** sp */
		public Builder setTextSize(int textSize) {
			this.textSize = textSize;
			return this;
		}

		public Builder setTextShadowDx(float dx) {
			textShadowDx = dx;
			return this;
		}

		public Builder setTextShadowDy(float dy) {
			textShadowDy = dy;
			return this;
		}

		public Builder setTextShadowRadius(float radius) {
			textShadowRadius = radius;
			return this;
		}

		public Style build() {
			// Each build copies the current values, so one builder can produce several styles and
			// later setter calls leave styles already built unchanged.
			return new Style(this);
		}
	}
}
