/*
 * Sends the typed feedback as a text message to a fixed public account and closes the screen once
 * the send succeeds. onCreate fills the box from an optional extra, and initTitleBar wires the
 * right title button to sendOpinion. sendOpinion builds the message, sends it and reports the
 * outcome in a callback.
 */
package com.melvenix.android.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.UUID;

/**
 * 意见反馈：把输入的内容（可由 extra VIDEO_OPTIONS 预填）连同机型、系统版本发给反馈公共号
 */
public class OpinionFragment extends SwipeBackActivity {

	public static final String EXTRA_VIDEO_OPTIONS = "VIDEO_OPTIONS";
	/** 信息反馈公共号（同“我”页面的信息反馈） */
	private static final String FEEDBACK_PUBLIC_ID = "XT-10000";

	private EditText mContentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_opinion);
		mContentEt = findViewById(R.id.opinion_content);
		String preset = getIntent().getStringExtra(EXTRA_VIDEO_OPTIONS);
		if (preset != null) {
			mContentEt.setText(preset);
			// Puts the cursor after the preset text so typing continues at its end.
			mContentEt.setSelection(preset.length());
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.feedback);
		mTitleBar.setRightBtnText(R.string.send);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOpinion();
			}
		});
	}

	private void sendOpinion() {
		String text = mContentEt.getText().toString().trim();
		// The text is trimmed first, so input made only of whitespace counts as empty and is not
		// sent.
		if (text.length() == 0) {
			ToastUtils.showMessage(this, R.string.send_body_empty);
			return;
		}
		SendMessageItem msg = new SendMessageItem();
		msg.publicId = FEEDBACK_PUBLIC_ID;
		msg.msgType = SendMessageItem.TYPE_TEXT;
		// Device maker, model and Android release are added on a new line in parentheses. msgLen
		// is measured after this, so it counts that suffix too.
		msg.content = text + "\n(" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ")";
		msg.msgLen = msg.content.length();
		// Each send attempt gets a fresh random id.
		msg.msgId = UUID.randomUUID().toString();
		SendRequest req = new SendRequest();
		req.setMessage(msg);
		// The send button stays disabled until the callback runs, so a second tap cannot send the
		// same text again while a request is pending. It is re-enabled on both outcomes so a
		// failed send can be retried.
		mTitleBar.setRightBtnEnable(false);
		NetInterface.doHttpRemote(this, req, new SendResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				mTitleBar.setRightBtnEnable(true);
				if (r.isOk()) {
					ToastUtils.showMessage(OpinionFragment.this, R.string.files_opinion_sent);
					finish();
				} else {
					ToastUtils.showMessage(OpinionFragment.this, R.string.send_faild);
				}
			}
		});
	}
}
