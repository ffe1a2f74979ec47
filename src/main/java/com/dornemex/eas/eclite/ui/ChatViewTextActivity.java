/*
 * Shows one chat message's text on its own screen, with bracketed emoticon codes drawn as inline
 * images, and closes on any tap. onCreate sets the layout and calls initView, which reads the
 * "text" extra and passes it through convertNormalStringToSpannableString before display.
 */
package com.dornemex.eas.eclite.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.client.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatViewTextActivity extends SwipeBackActivity {
	/**
	 * Lazily matches a bracketed run with no whitespace, so "[a][b]" gives two matches, "[a]" and
	 * "[b]", not one covering both.
	 */
	private Pattern EMOTION_URL = Pattern.compile("\\[\\S*?\\]");
	protected TextView viewText;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_xt_chat_viewtext);
		initView();
		super.initTitleBar();
	}

	private void initView() {
		this.viewText = (TextView) this.findViewById(R.id.view_text);
		final Bundle e = this.getIntent().getExtras();
		final String txt = e.getString("text");
		// The bracket codes stay in the text; image spans are laid over their character ranges.
		this.viewText.setText(this.convertNormalStringToSpannableString(txt, this.viewText));
		mTitleBar.setRightBtnStatus(View.GONE);
		// Both the text and its surrounding layout close the screen, so a tap anywhere dismisses
		// it.
		this.viewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				ChatViewTextActivity.this.finish();
			}
		});
		final RelativeLayout TextLayout = (RelativeLayout) this.findViewById(R.id.viewtext_layout_id);
		TextLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				ChatViewTextActivity.this.finish();
			}
		});

	}

	/**
	 * Each bracket match shorter than 8 characters is looked up in ExpressionUtil.mSmileyTextToId
	 * for a drawable field name. That field is read from R.drawable by reflection to get the
	 * resource id, and an ImageSpan then covers the match. For example, "[ab]" spans 4 characters
	 * and is tried, while "[abcdefg]" spans 9 and stays plain text. A match with no mapping or no
	 * such field keeps face at -1 and also stays plain text.
	 */
	private SpannableString convertNormalStringToSpannableString(final String message, final TextView tv) {
		final SpannableString value = SpannableString.valueOf(message);
		final Matcher matcher = this.EMOTION_URL.matcher(value);
		while (matcher.find()) {
			final String emotionText = matcher.group();
			final int start = matcher.start();
			final int end = matcher.end();
			if (end - start < 8) {
				Field field = null;
				// 不是表情的方括号文本没有对应的资源名
				final String fieldName = ExpressionUtil.mSmileyTextToId.get(emotionText);
				try {
					if (fieldName != null) {
						field = R.drawable.class.getDeclaredField(fieldName);
					}
				} catch (final NoSuchFieldException e) {
					e.printStackTrace();
				}
				int face = -1;
				try {
					if (field != null) {
						// The field is static, so get(null) reads the resource id; it is turned to
						// text and parsed back to an int.
						face = Integer.parseInt(field.get(null).toString());
					}
				} catch (final IllegalAccessException e) {
					e.printStackTrace();
				}
				if (-1 != face) {
					final int size = this.getResources().getDimensionPixelSize(R.dimen.common_smile_size);
					final Drawable drawable = this.getResources().getDrawable(face);
					// Both bounds use the same pixel size, so every emoticon is drawn as a square
					// regardless of its source size.
					drawable.setBounds(0, 0, size, size);
					final ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
					value.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return value;
	}
}
