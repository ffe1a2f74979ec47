/*
 * Lets the user name a new company and creates it with AccountBusinessPacket.createTeam through
 * HttpManager's concurrent engine. A progress dialog covers the request and is dismissed in both
 * callbacks. On success, the new id is read from the response JSON and either opens the company
 * switch screen or just closes this one. The mPhone extra is only shown as an admin hint.
 */
package com.dornemex.eas.eclite.ui.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 创建企业（工作圈）：输入名称创建，成功后切换到新企业。
 * extras：mPhone 已绑定的手机号，password，fromType 来源
 */
public class CreateEnterpriseActivity extends SwipeBackActivity {

	private EditText mNameEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_enterprise);
		mNameEt = findViewById(R.id.create_enterprise_name);
		String phone = getIntent().getStringExtra("mPhone");
		((TextView) findViewById(R.id.create_enterprise_phone))
				.setText(StringUtils.isBlank(phone) ? "" : getString(R.string.files_create_company_admin, phone));
		findViewById(R.id.create_enterprise_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed here, so createEnterprise sees an empty string for
				// whitespace-only input.
				createEnterprise(mNameEt.getText().toString().trim());
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.files_create_company);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void createEnterprise(String name) {
		// An empty name shows the name hint as a toast and sends nothing.
		if (name.length() == 0) {
			ToastUtils.showMessage(this, R.string.files_company_name_hint);
			return;
		}
		final ProgressDialog dialog = DialogFactory.getProgressDlg(this, getString(R.string.gzit_loading_dialog_content));
		dialog.show();
		// Only the name is supplied; the other createTeam arguments are passed as null.
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
				AccountBusinessPacket.createTeam(null, name, null, null), this,
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonPostPacket packet) {
						dialog.dismiss();
						// A missing JSON body or a missing "eid" key both yield null through the
						// null fallback of optString.
						String eid = packet.mJsonObject == null ? null : packet.mJsonObject.optString("eid", null);
						ToastUtils.showMessage(CreateEnterpriseActivity.this, R.string.files_create_company_success);
						// The success toast is shown in both branches. A blank id just closes the
						// screen, and any other id switches to the new company.
						if (StringUtils.isBlank(eid)) {
							finish();
						} else {
							ActivityIntentTools.gotoSwitchCompanyActivity(CreateEnterpriseActivity.this, eid);
						}
					}

					@Override
					public void onFail(int id, HttpClientKDCommonPostPacket packet, AbsException exception) {
						dialog.dismiss();
						// A blank exception message falls back to the generic error string.
						ToastUtils.showMessage(CreateEnterpriseActivity.this,
								StringUtils.isBlank(exception.msg) ? getString(R.string.occuer_error) : exception.msg);
					}
				});
	}
}
