/*
 * Lists the companies a user can work in and starts a company switch for the tapped row. When the
 * intent carries an "enterprises" list, the screen runs in login mode. It shows that list as given
 * and stores the phone and password from the intent in the shell context before switching.
 * Otherwise it shows the list cached in app preferences at once, then asks the server. A
 * successful answer replaces both the cache and the rows. mCompanies is the one list read by the
 * adapter and the click listener and refilled by both loaders.
 */
package com.dornemex.eas.eclite.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListRequest;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListResponse;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 切换企业：列出用户所在的企业（先显示缓存的列表，再从服务器刷新），选择其他企业后切换过去；
 * 登录时列出登录界面传入的企业(enterprises)，选中的企业用传入的账号密码登录
 */
public class ECSelectCompanyActivity extends SwipeBackActivity {

	/**
	 * Preference key holding the raw JSON of the last successful enterprise list response;
	 * showCompanies parses it at startup so rows appear before the network answers.
	 */
	private static final String PREF_COMPANY_LIST = "switch_company_list";
	/** 申请加入、等待审核中的企业 */
	private static final int STATUS_APPLYING = 3;

	/**
	 * Filled in place and never reassigned, because the adapter reads this same list by position
	 * on every getCount and getView call.
	 */
	private final List<Enterprise> mCompanies = new ArrayList<Enterprise>();
	private CompanyAdapter mAdapter;
	private TextView mEmptyView;
	/**
	 * Eid of the company in use: its row gets the check mark, and tapping it just closes the
	 * screen. Login mode sets it to null, so no row is checked.
	 */
	private String mCurrentEid;
	/** 登录时由登录界面传入的手机号、密码（切换企业时为null） */
	private String mLoginPhone;
	private String mLoginPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_files_list);
		// Read before the intent is inspected; the login branch below overwrites it with null.
		mCurrentEid = ShellContextParamsModule.getInstance().getCurCust3gNo();
		mEmptyView = findViewById(R.id.files_list_empty);
		mEmptyView.setText(R.string.files_no_company);
		ListView listView = findViewById(R.id.files_list);
		mAdapter = new CompanyAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example with current eid "10001": a row with id "10001", or one with a null id,
				// closes the screen; a row "10002" with status 3 does nothing and the screen stays
				// open; a row "10002" with any other status starts the switch.
				Enterprise e = mCompanies.get(position);
				if (e.id == null || e.id.equals(mCurrentEid)) {
					finish();
				} else if (e.status != STATUS_APPLYING) {
					// mLoginPhone is set only in login mode, so a plain switch leaves the stored
					// user name and password untouched.
					if (mLoginPhone != null) {
						ShellContextParamsModule.getInstance().setCurUserName(mLoginPhone);
						ShellContextParamsModule.getInstance().setCurPassword(mLoginPassword);
					}
					ActivityIntentTools.gotoSwitchCompanyActivity(ECSelectCompanyActivity.this, e.id);
				}
			}
		});
		// The presence of this extra alone selects login mode; the cache and the server are then
		// not used at all.
		@SuppressWarnings("unchecked")
		ArrayList<Enterprise> passed = (ArrayList<Enterprise>) getIntent().getSerializableExtra("enterprises");
		if (passed != null) {
			// 登录时：列出该手机号所在的企业，选中后用传入的账号密码登录到该企业
			mLoginPhone = getIntent().getStringExtra("mPhone");
			mLoginPassword = getIntent().getStringExtra("password");
			mCurrentEid = null;
			mCompanies.addAll(passed);
			mEmptyView.setVisibility(mCompanies.isEmpty() ? View.VISIBLE : View.GONE);
		} else {
			// A missing or blank cache gives an empty list and shows the empty view until
			// refreshCompanies answers.
			showCompanies(AppSPConfigModule.getInstance().fetchString(PREF_COMPANY_LIST));
			refreshCompanies();
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.files_switch_company);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * Clears first, so JSON that fails to parse leaves an empty list and the empty view instead of
	 * stale rows; the parse exception is printed and swallowed.
	 */
	private void showCompanies(String json) {
		mCompanies.clear();
		if (!StringUtils.isBlank(json)) {
			try {
				EnterpriseListResponse resp = EnterpriseListResponse.decodeParse(new JSONObject(json));
				if (resp != null) {
					mCompanies.addAll(resp.getEnterprises());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();
		mEmptyView.setVisibility(mCompanies.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void refreshCompanies() {
		EnterpriseListRequest req = new EnterpriseListRequest();
		req.setOpenToken(HttpRemoter.openToken);
		NetInterface.doHttpRemote(this, req, new EnterpriseListResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				// A failed request or a missing body leaves the cached rows on screen. The
				// isFinishing check skips writing and redrawing once the screen is closing.
				if (r.isOk() && r.getJson() != null && !isFinishing()) {
					String json = r.getJson().toString();
					// Written before display so that the next opening of the screen starts from
					// this list.
					AppSPConfigModule.getInstance().putString(PREF_COMPANY_LIST, json);
					showCompanies(json);
				}
			}
		});
	}

	/**
	 * Adapter over mCompanies, using the position as the item id.
	 */
	private class CompanyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCompanies.size();
		}

		@Override
		public Object getItem(int position) {
			return mCompanies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set on each call; otherwise a reused row
			// would keep the previous company's info text or check mark.
			if (convertView == null) {
				convertView = LayoutInflater.from(ECSelectCompanyActivity.this).inflate(R.layout.files_list_item, parent,
						false);
			}
			Enterprise e = mCompanies.get(position);
			((ImageView) convertView.findViewById(R.id.files_item_icon)).setImageResource(R.drawable.app_icon);
			((TextView) convertView.findViewById(R.id.files_item_name)).setText(e.name);
			String info = "";
			// Applying status wins over unread count. Status 3 with msg_count 5 shows the applying
			// text, status 0 with 5 shows the unread text, and status 0 with 0 leaves the info
			// line empty.
			if (e.status == STATUS_APPLYING) {
				info = getString(R.string.files_company_applying);
			} else if (e.msg_count > 0) {
				info = getString(R.string.files_company_unread, e.msg_count);
			}
			((TextView) convertView.findViewById(R.id.files_item_info)).setText(info);
			ImageView check = convertView.findViewById(R.id.files_item_check);
			check.setImageResource(R.drawable.common_select_check);
			check.setVisibility(e.id != null && e.id.equals(mCurrentEid) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
