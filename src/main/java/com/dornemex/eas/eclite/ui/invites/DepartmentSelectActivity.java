/*
 * Lets the user walk the org tree one level per request and pick the current department. mPath
 * holds the trail from the root and mChildren holds the listed subdepartments. Each load replaces
 * the tail of mPath and the children, then refresh rebuilds the path text and the rows. In single
 * mode, choosing returns at once; in multiple mode, choices pile up in mSelected and the title bar
 * button returns the last one. The whole list goes back as department_names_list either way.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.OrgTreeInfoRequest;
import com.dornemex.eas.eclite.message.OrgTreeInfoResponse;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 在组织架构中选择部门：点下级部门进入，第一行选中当前部门。
 * 多选（NewsWebViewActivity.IS_MULTIPLE_CHOICE）时第一行切换选中，标题栏右按钮完成；黑名单中的部门不显示。
 * 结果：department_id、department_name、department_names（从第一级到所选部门的名称，以 / 分隔）、
 * department_names_list（选中的部门 OrgInfo 列表），以及原样带回的白名单。
 */
public class DepartmentSelectActivity extends SwipeBackActivity {

	private boolean mMultiple;
	private ArrayList<String> mBlacklist;
	private ArrayList<String> mWhitelist;

	/** 从根部门到当前部门 */
	private final List<OrgInfo> mPath = new ArrayList<OrgInfo>();
	private final List<OrgInfo> mChildren = new ArrayList<OrgInfo>();
	private final ArrayList<OrgInfo> mSelected = new ArrayList<OrgInfo>();
	private final List<String> mRows = new ArrayList<String>();
	/**
	 * Only the response for the latest load is applied, so quick taps or back presses cannot apply
	 * an older level.
	 */
	private int mLoadSeq;

	private TextView mPathView;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_department_select);
		mMultiple = getIntent().getBooleanExtra(NewsWebViewActivity.IS_MULTIPLE_CHOICE, false);
		mBlacklist = getIntent().getStringArrayListExtra(NewsWebViewActivity.EXTRA_BLACKLIST_LIGHT);
		mWhitelist = getIntent().getStringArrayListExtra(NewsWebViewActivity.EXTRA_WHITELIST_LIGHT);
		mPathView = findViewById(R.id.department_select_path);
		ListView listView = findViewById(R.id.department_select_list);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the current department, so children are offset by one.
				if (position == 0) {
					chooseCurrent();
				} else {
					load(mChildren.get(position - 1));
				}
			}
		});
		load(null);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.lightapp_department_select_title);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult(mSelected.isEmpty() ? null : mSelected.get(mSelected.size() - 1));
			}
		});
	}

	/** 取部门（null 为根部门）的下级部门并进入 */
	private void load(final OrgInfo org) {
		OrgTreeInfoRequest request = new OrgTreeInfoRequest();
		// An empty id requests the root level.
		request.setOrgId(org == null ? "" : org.id);
		final int seq = ++mLoadSeq;
		NetInterface.doHttpRemote(this, request, new OrgTreeInfoResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (isFinishing() || seq != mLoadSeq) {
					return;
				}
				if (!r.isOk()) {
					Toast.makeText(DepartmentSelectActivity.this, R.string.load_organization_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				OrgTreeInfoResponse resp = (OrgTreeInfoResponse) r;
				// A null org or an org already on the path truncates mPath from that entry, for
				// example going back from [root, A, B] to A leaves [root] and then adds A. A child
				// not yet on the path gives -1, so nothing is removed and it is appended.
				int index = org == null ? 0 : mPath.indexOf(org);
				if (index >= 0) {
					mPath.subList(index, mPath.size()).clear();
				}
				OrgInfo current = org;
				if (current == null) {
					// The root is built from the response's own id and name.
					current = new OrgInfo();
					current.id = resp.getId();
					current.name = resp.getName();
				}
				mPath.add(current);
				mChildren.clear();
				for (OrgInfo child : resp.getChildren()) {
					// Children whose id is on the blacklist are hidden.
					if (mBlacklist == null || !mBlacklist.contains(child.id)) {
						mChildren.add(child);
					}
				}
				refresh();
			}
		});
	}

	private OrgInfo current() {
		return mPath.get(mPath.size() - 1);
	}

	private void refresh() {
		StringBuilder path = new StringBuilder();
		for (OrgInfo org : mPath) {
			if (path.length() > 0) {
				path.append(" > ");
			}
			path.append(org.name);
		}
		mPathView.setText(path);
		mRows.clear();
		String name = current().name;
		mRows.add(isSelected(current()) ? getString(R.string.lightapp_department_selected, name)
				: getString(R.string.lightapp_department_choose_current, name));
		for (OrgInfo child : mChildren) {
			mRows.add(isSelected(child) ? getString(R.string.lightapp_department_selected, child.name) : child.name);
		}
		mAdapter.notifyDataSetChanged();
		if (mMultiple) {
			// Only multiple mode shows the done button, labelled with the count and hidden while
			// nothing is selected.
			mTitleBar.setRightBtnText(getString(R.string.lightapp_department_done, mSelected.size()));
			mTitleBar.setRightBtnStatus(mSelected.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		}
	}

	private boolean isSelected(OrgInfo org) {
		for (OrgInfo o : mSelected) {
			if (TextUtils.equals(o.id, org.id)) {
				return true;
			}
		}
		return false;
	}

	private void chooseCurrent() {
		OrgInfo org = current();
		if (!mMultiple) {
			mSelected.add(org);
			returnResult(org);
			return;
		}
		if (isSelected(org)) {
			// Walks backwards so removals do not shift unvisited entries. Every entry with this id
			// is dropped.
			for (int i = mSelected.size() - 1; i >= 0; i--) {
				if (TextUtils.equals(mSelected.get(i).id, org.id)) {
					mSelected.remove(i);
				}
			}
		} else {
			mSelected.add(org);
		}
		refresh();
	}

	private void returnResult(OrgInfo last) {
		if (last == null) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("department_id", last.id);
		data.putExtra("department_name", last.name);
		data.putExtra("department_names", longName(last));
		data.putExtra("department_names_list", mSelected);
		if (mWhitelist != null) {
			data.putExtra(NewsWebViewActivity.EXTRA_WHITELIST_LIGHT, mWhitelist);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/** 从第一级部门到 org 的名称（org 在当前路径上时），否则只有 org 的名称 */
	private String longName(OrgInfo org) {
		StringBuilder sb = new StringBuilder();
		// Starts at 1 to leave out the root. For example, path [root, Sales, East] with org East
		// gives "Sales/East".
		for (int i = 1; i < mPath.size(); i++) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(mPath.get(i).name);
			if (TextUtils.equals(mPath.get(i).id, org.id)) {
				return sb.toString();
			}
		}
		return org.name;
	}

	@Override
	public void onBackPressed() {
		if (mPath.size() > 1) {
			// Two levels means the parent is the root, so the root is reloaded. Deeper levels load
			// the parent, which load then truncates back to.
			load(mPath.size() == 2 ? null : mPath.get(mPath.size() - 2));
		} else {
			finish();
		}
	}
}
