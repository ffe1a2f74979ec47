/*
 * A ClickableSpan that paints its range in a fixed color with an underline, optionally at a given
 * text size and in fake bold, and on click passes its stored text to a listener.
 */
package com.melvenix.android.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class HightLightTaskClickSpan extends ClickableSpan {

	public interface HightLightTaskClickListener {
		void onClick(String text);
	}

	String text;
	int color;
	HightLightTaskClickListener listener;
	boolean hasUnderline = true;
	/**
	 * The value -1 means the paint's text size is left unchanged.
	 */
	float textSize = -1;
	boolean fakeBoldText = false;

	public HightLightTaskClickSpan(String text, int color, HightLightTaskClickListener listener) {
		this.text = text;
		this.color = color;
		this.listener = listener;
	}

	public HightLightTaskClickSpan(String text, int color, HightLightTaskClickListener listener, boolean hasUnderline) {
		this.text = text;
		this.color = color;
		this.listener = listener;
		this.hasUnderline = hasUnderline;
	}

	public HightLightTaskClickSpan(String text, int color, HightLightTaskClickListener listener, boolean hasUnderline,
			float textSize, boolean fakeBoldText) {
		this.text = text;
		this.color = color;
		this.listener = listener;
		this.hasUnderline = hasUnderline;
		this.textSize = textSize;
		this.fakeBoldText = fakeBoldText;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(true);
		if (textSize != -1)
			ds.setTextSize(textSize);
		ds.setFakeBoldText(fakeBoldText);
	}

	@Override
	public void onClick(View widget) {
		if (listener != null)
			listener.onClick(text);
	}
}
