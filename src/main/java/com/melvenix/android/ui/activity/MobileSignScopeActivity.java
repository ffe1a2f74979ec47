/*
 * Shows the groups the user has joined for one of two uses, fixed by the "isFromWeibo" extra. For
 * a new post, a whole-company entry with an empty id heads the list and a single tap returns that
 * one group. For check-in visibility, the current choice is fetched in parallel with the group
 * list, taps toggle ids in mSelected, and the title bar button posts the choice and then returns
 * it. Both paths end in finishWith, which answers with RESULT_SCOPE and a Group list under
 * "selectedGroups".
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.Attendance;
import com.melvenix.android.domain.Group;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.GroupOptionAdapter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在用户加入的小组中选择。从新动态打开（extra "isFromWeibo"）：选择发布范围，
 * 全公司或某个小组，选中即返回。从签到设置打开：选择可以查看我签到的小组（可多选），
 * 通过标题栏按钮保存到服务器。结果码RESULT_SCOPE，
 * extra "selectedGroups"（Group的ArrayList）。
 */
public class MobileSignScopeActivity extends SwipeBackActivity {

    /**
     * A custom result code, not RESULT_OK, so callers must check for 32.
     */
    private static final int RESULT_SCOPE = 32;
    private static final String EXTRA_SELECTED = "selectedGroups";

    private final List<Group> mGroups = new ArrayList<Group>();
    /**
     * Holds group ids rather than Group objects, so the selection shared with GroupOptionAdapter
     * can be filled from the server before the group list arrives.
     */
    private final List<String> mSelected = new ArrayList<String>();
    private boolean isFromWeibo;
    private GroupOptionAdapter mAdapter;
    private PullToRefreshLayout mPullToRefreshLayout;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate because initTitleBar reads it to choose the title and right
        // button.
        isFromWeibo = getIntent().getBooleanExtra("isFromWeibo", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_common_list);
        mPullToRefreshLayout = findViewById(R.id.timeline_list_ptr);
        // Pull-to-refresh is turned off; the layout's refresh indicator only shows that groups are
        // loading.
        mPullToRefreshLayout.setEnabled(false);
        mEmptyView = findViewById(R.id.timeline_list_empty);
        ListView listView = findViewById(R.id.timeline_list_lv);
        mAdapter = new GroupOptionAdapter(this, mGroups, mSelected);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = mGroups.get(position);
                if (isFromWeibo) {
                    ArrayList<Group> result = new ArrayList<Group>();
                    result.add(group);
                    finishWith(result);
                } else {
                    // remove returns false when the id was not selected, in which case it is
                    // added, so each tap toggles the group.
                    if (!mSelected.remove(group.getId())) {
                        mSelected.add(group.getId());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // The company entry is added before loadGroups appends, so it stays first; the current
        // selection is loaded only in check-in mode.
        if (isFromWeibo) {
            // 发布到全公司
            Group company = new Group();
            company.setId("");
            company.setName(getString(R.string.work_type_company));
            mGroups.add(company);
        } else {
            loadSelected();
        }
        loadGroups();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(isFromWeibo ? R.string.my_group : R.string.timeline_scope_title);
        if (isFromWeibo) {
            mTitleBar.setRightBtnStatus(View.INVISIBLE);
        } else {
            mTitleBar.setRightBtnText(R.string.confirm);
            mTitleBar.setTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSelected();
                }
            });
        }
    }

    private void finishWith(ArrayList<Group> groups) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED, groups);
        setResult(RESULT_SCOPE, data);
        finish();
    }

    private void showGroups() {
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mGroups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** 加载用户加入的小组 */
    private void loadGroups() {
        mPullToRefreshLayout.setRefreshing(true);
        // Asks for page 1 with up to 200 joined groups in one request; no further pages are
        // fetched here.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                StatusBusinessPacket.getJoinedGroup(new Paging(1, 200)), MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket p) {
                        mPullToRefreshLayout.setRefreshComplete();
                        JSONArray array = p.mJsonArray;
                        // Groups may come as a bare array or in a "groups" field; results are
                        // appended to mGroups without clearing it.
                        if (array == null && p.mJsonObject != null) {
                            array = p.mJsonObject.optJSONArray("groups");
                        }
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            if (json != null) {
                                mGroups.add(new Group(json));
                            }
                        }
                        showGroups();
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket p, AbsException exception) {
                        mPullToRefreshLayout.setRefreshComplete();
                        // In check-in mode a failed load disables saving, since saveSelected sends
                        // only ids of groups present in the list.
                        if (!isFromWeibo) {
                            mTitleBar.setRightBtnEnable(false);
                        }
                        ToastUtils.showMessage(MobileSignScopeActivity.this, R.string.refresh_list_failed);
                        showGroups();
                    }
                });
    }

    /** 加载当前可以查看我签到的小组 */
    private void loadSelected() {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.getAttendancedGroup(),
                MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket p) {
                        try {
                            // Ids already present are not added twice.
                            for (Group group : new Attendance(p.mJsonObject).getGroups()) {
                                if (!mSelected.contains(group.getId())) {
                                    mSelected.add(group.getId());
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (WeiboException e) {
                            // 尚未选择
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket p, AbsException exception) {
                        // Saving is disabled when the current selection could not be loaded, so
                        // the page cannot post a choice built without it.
                        mTitleBar.setRightBtnEnable(false);
                        ToastUtils.showMessage(MobileSignScopeActivity.this, R.string.refresh_list_failed);
                    }
                });
    }

    /** 保存可以查看我签到的小组（/attendance/set_groups.json）并返回 */
    private void saveSelected() {
        // Walks mGroups rather than mSelected, so ids are sent in list order and ids with no
        // loaded group are left out; e.g. selected groups "a" and "b" are sent as groupIds "a,b",
        // and no selection sends an empty string.
        final ArrayList<Group> selected = new ArrayList<Group>();
        StringBuilder ids = new StringBuilder();
        for (Group group : mGroups) {
            if (mSelected.contains(group.getId())) {
                selected.add(group);
                ids.append(ids.length() > 0 ? "," : "").append(group.getId());
            }
        }
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/attendance/set_groups.json";
        packet.mHttpParameters.put("groupIds", ids.toString());
        // Disabled while the post runs so repeated taps do not send it twice; it is enabled again
        // only on failure, since success finishes the page.
        mTitleBar.setRightBtnEnable(false);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonPostPacket p) {
                        finishWith(selected);
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonPostPacket p, AbsException exception) {
                        mTitleBar.setRightBtnEnable(true);
                        ToastUtils.showMessage(MobileSignScopeActivity.this, R.string.conn_timeout);
                    }
                });
    }
}
