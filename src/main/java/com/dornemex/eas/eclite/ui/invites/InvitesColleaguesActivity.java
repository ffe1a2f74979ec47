/*
 * Offers three ways to invite colleagues. The send button submits a phone number and an optional
 * name through AccountUtil.getInviteModel. The QR button opens InvitesQrcodeActivity. The link
 * button asks for an invitation model and shares its url as plain text. Both network paths show
 * the shared LoadingDialog before the request and dismiss it in every callback branch. The
 * approval setting from ShellSPConfigModule goes with each invite request and with the QR screen.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvenix.android.domain.InviteInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AccountUtil;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

/**
 * Invites colleagues to the company: by mobile number (the server sends the invitation), by the
 * invitation QR code (InvitesQrcodeActivity) or by sending the invitation link. Extras: IsAdmin,
 * fromwhere.
 */
public class InvitesColleaguesActivity extends SwipeBackActivity implements View.OnClickListener {

	/** invitation source types known to the server */
	private static final String SOURCE_PHONE = "1";
	/**
	 * Source code sent by the link path; the phone path sends SOURCE_PHONE.
	 */
	private static final String SOURCE_LINK = "3";

	private EditText mPhoneView;
	private EditText mNameView;
	/**
	 * Read from the IsAdmin extra, default false; it is only forwarded to the QR screen.
	 */
	private boolean mIsAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invites_colleagues);
		mIsAdmin = getIntent().getBooleanExtra("IsAdmin", false);
		mPhoneView = findViewById(R.id.invite_phone);
		mNameView = findViewById(R.id.invite_name);
		findViewById(R.id.invite_send).setOnClickListener(this);
		findViewById(R.id.invite_qrcode).setOnClickListener(this);
		findViewById(R.id.invite_link).setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.invite_colleagues);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.invite_send) {
			invitePhone();
		} else if (id == R.id.invite_qrcode) {
			Intent intent = new Intent(this, InvitesQrcodeActivity.class);
			intent.putExtra("IsAdmin", mIsAdmin);
			// The approval setting is read at click time, so the QR screen gets the current value
			// rather than one cached at creation.
			intent.putExtra("key_isinvitation_approve", ShellSPConfigModule.getInstance().getIsInviteApprove());
			startActivity(intent);
		} else if (id == R.id.invite_link) {
			sendLink();
		}
	}

	private void invitePhone() {
		// Trimmed, so a whitespace-only entry counts as empty: it shows a toast and sends no
		// request.
		final String phone = mPhoneView.getText().toString().trim();
		if (phone.length() == 0) {
			ToastUtils.showMessage(this, R.string.invite_phone_empty);
			return;
		}
		String name = mNameView.getText().toString().trim();
		LoadingDialog.getInstance().showLoading(this, getString(R.string.please_wait));
		// A blank name is sent as null rather than as an empty string.
		AccountUtil.getInstance().getInviteModel(this, ShellSPConfigModule.getInstance().getIsInviteApprove(),
				SOURCE_PHONE, phone, TextUtils.isEmpty(name) ? null : name, new AccountUtil.OnGetInviteModelListener() {
					@Override
					public void onSuccess(InviteInfo model) {
						LoadingDialog.getInstance().dismissLoading();
						// Fields are cleared and the toast shown only while the activity is alive.
						// The failure branch below shows the server message without this check.
						if (!ActivityUtils.isActivityFinishing(InvitesColleaguesActivity.this)) {
							ToastUtils.showMessage(InvitesColleaguesActivity.this, R.string.invite_sms_success);
							mPhoneView.setText("");
							mNameView.setText("");
						}
					}

					@Override
					public void onFailed(String message) {
						LoadingDialog.getInstance().dismissLoading();
						ToastUtils.showMessage(InvitesColleaguesActivity.this, message);
					}
				});
	}

	/** gets the invitation link and hands it to the system share sheet */
	private void sendLink() {
		LoadingDialog.getInstance().showLoading(this, getString(R.string.please_wait));
		// Uses the overload without phone and name, since a link is not addressed to one person.
		AccountUtil.getInstance().getInviteModel(this, ShellSPConfigModule.getInstance().getIsInviteApprove(),
				SOURCE_LINK, new AccountUtil.OnGetInviteModelListener() {
					@Override
					public void onSuccess(InviteInfo model) {
						LoadingDialog.getInstance().dismissLoading();
						// A null model shares nothing; the loading dialog is still dismissed
						// first.
						if (model == null || ActivityUtils.isActivityFinishing(InvitesColleaguesActivity.this)) {
							return;
						}
						// Builds the share text as the invite string formatted with the current
						// user's name, then the current company name, then the link url, joined by
						// single spaces.
						String text = getString(R.string.invite_to_join, Me.get().name) + " "
								+ ShellContextParamsModule.getInstance().getCurCustName() + " " + model.url;
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
						// Wrapped in a chooser so a titled app picker is shown each time instead
						// of a remembered default.
						startActivity(Intent.createChooser(intent, getString(R.string.invite_by_link)));
					}

					@Override
					public void onFailed(String message) {
						LoadingDialog.getInstance().dismissLoading();
						ToastUtils.showMessage(InvitesColleaguesActivity.this, message);
					}
				});
	}
}
