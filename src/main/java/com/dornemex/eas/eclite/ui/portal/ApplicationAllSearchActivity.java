/*
 * Searches apps by keyword on the server and lists them through an XTApplicationAdapter. onCreate
 * loads the app ids already stored locally, plus the document helper id, and hands them to the
 * adapter together with the shared mPortalModels list so it can mark results that are already
 * added. The keyboard search action calls search, whose callback replaces the list contents and
 * toggles the empty view. An app added from the detail screen (request code 1) finishes this
 * screen with the detail screen's result data.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTApplicationAdapter;
import com.melvenix.android.ui.fragment.XTApplicationFragment;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.AppSearchRequest;
import com.dornemex.emp.net.message.mcloud.AppSearchResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 按名称搜索应用中心的应用；在结果中添加（或在详情里添加）的应用号以 "app_id" 作为结果返回
 */
public class ApplicationAllSearchActivity extends SwipeBackActivity {

    private EditText mInput;
    private TextView mEmptyView;
    /**
     * Shared with the adapter by reference, so it is changed in place and never reassigned; each
     * change must be followed by notifyDataSetChanged.
     */
    private final List<PortalModel> mPortalModels = new ArrayList<PortalModel>();
    private XTApplicationAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_search);
        mInput = findViewById(R.id.app_search_input);
        mEmptyView = findViewById(R.id.app_search_empty);
        XTAppChooseDaoHelper helper = new XTAppChooseDaoHelper("");
        List<String> addedAppIds = helper.queryAllAppID();
        // Counts the document helper as already added even though its id does not come from the
        // local table.
        addedAppIds.add(XTApplicationFragment.DOCUMENT_HELPER_ID);
        mAdapter = new XTApplicationAdapter(this, mPortalModels, addedAppIds, helper, true);
        ((ListView) findViewById(R.id.app_search_list)).setAdapter(mAdapter);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter key-down; event is null when
                // the action did not come from an Enter key, hence the null check. Returning true
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(mInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.search_app_name);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    private void search(String keyword) {
        // A blank keyword sends no request and keeps the previous results on screen.
        if (StringUtils.isBlank(keyword)) {
            return;
        }
        AppSearchRequest request = new AppSearchRequest();
        request.setMID(Me.get().open_eid);
        request.setUserName(ShellContextParamsModule.getInstance().getCurUserName());
        request.setKeyword(keyword);
        NetInterface.doHttpRemote(this, request, new AppSearchResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                // Skipped when the activity is closing or the request failed; on failure the
                // previous results and empty-view state stay as they were.
                if (isFinishing() || !r.isOk()) {
                    return;
                }
                mPortalModels.clear();
                mPortalModels.addAll(((AppSearchResponse) r).getApps());
                mAdapter.notifyDataSetChanged();
                // The empty view shows only after a successful search with no matches, for example
                // a keyword that returns 0 apps.
                mEmptyView.setVisibility(mPortalModels.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** 在应用详情（请求码 1）中添加了应用：把结果带回去 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
