/*
 * Shows the companies handed in by the caller: joined companies first, then pending ones, each
 * pending row formatted with its name. actionElist packs both lists and the switchable flag into
 * the Intent, and onCreate reads them back to build a header and a plain string list. mEnterprises
 * is kept as a field so the click listener can map a tapped row back to a joined company's id.
 * When switchable, that id is passed to the company switch screen.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.domain.UserByToken;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.Enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * 受邀加入公司后的公司列表：已加入的公司（switchable 时点击切换过去）和正在申请、等待审批的公司。
 * 没有已加入的公司时提示用户还没有加入任何公司。
 */
public class InvitedElistNoNetwork extends SwipeBackActivity {

	private static final String EXTRA_SWITCHABLE = "switchable";

	/**
	 * Joined companies in display order. It is never null after onCreate, so the header choice and
	 * the click bounds check can rely on it.
	 */
	private ArrayList<Enterprise> mEnterprises;

	public static void actionElist(Activity activity, UserByToken inviter, ArrayList<Enterprise> enterprises,
			ArrayList<Enterprise> enteringprises, boolean switchable) {
		Intent intent = new Intent(activity, InvitedElistNoNetwork.class);
		intent.putExtra("inviter_user_info", inviter);
		intent.putExtra("enterprises", enterprises);
		intent.putExtra("enteringprises", enteringprises);
		intent.putExtra(EXTRA_SWITCHABLE, switchable);
		activity.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		mEnterprises = (ArrayList<Enterprise>) getIntent().getSerializableExtra("enterprises");
		if (mEnterprises == null) {
			// A missing extra becomes an empty list, which selects the no-network header text.
			mEnterprises = new ArrayList<Enterprise>();
		}
		ArrayList<Enterprise> entering = (ArrayList<Enterprise>) getIntent().getSerializableExtra("enteringprises");
		final boolean switchable = getIntent().getBooleanExtra(EXTRA_SWITCHABLE, false);

		TextView header = new TextView(this);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		// The header text depends only on whether any joined company exists; pending companies do
		// not count here.
		header.setText(mEnterprises.isEmpty() ? R.string.lightapp_elist_no_network : R.string.lightapp_elist_joined);
		// Added with isSelectable false, so the header takes list position 0 and cannot be
		// clicked; data rows start at position 1.
		listView.addHeaderView(header, null, false);

		List<String> rows = new ArrayList<String>();
		for (Enterprise e : mEnterprises) {
			rows.add(e.name);
		}
		if (entering != null) {
			for (Enterprise e : entering) {
				// Pending rows are appended after all joined rows, so their positions always fall
				// past mEnterprises.size().
				rows.add(getString(R.string.lightapp_elist_pending, e.name));
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one for the header row. With 2 joined and 1 pending, positions 1 and 2
				// give indexes 0 and 1 and switch. Position 3 gives index 2, which fails index <
				// 2, so tapping a pending row does nothing.
				int index = position - 1;
				if (switchable && index >= 0 && index < mEnterprises.size()) {
					ActivityIntentTools.gotoSwitchCompanyActivity(InvitedElistNoNetwork.this, mEnterprises.get(index).id);
				}
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.lightapp_elist_title);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
