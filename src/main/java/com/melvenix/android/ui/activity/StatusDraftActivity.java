/*
 * Shows saved drafts in a list and lets the user reopen or delete them. mDrafts is the one list
 * shared by the adapter and both click handlers. loadDrafts refills it from StatusDraftHelper on
 * every onResume and after each delete, so changes made in StatusNewActivity are visible on
 * return. Pull-to-refresh is disabled, since loading happens only through loadDrafts.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.dao.StatusDraftHelper;
import com.melvenix.android.domain.Draft;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.DraftAdapter;
import com.melvenix.client.R;

import java.util.ArrayList;

/**
 * 草稿箱：未发出的动态、评论和转发。点击在StatusNewActivity中打开草稿重新发送，
 * 长按删除。
 */
public class StatusDraftActivity extends SwipeBackActivity {

    /**
     * Final and cleared in place, so the adapter, which was given this reference, always sees the
     * current contents.
     */
    private final ArrayList<Draft> mDrafts = new ArrayList<Draft>();
    private StatusDraftHelper mDraftHelper;
    private DraftAdapter mAdapter;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_common_list);
        mDraftHelper = new StatusDraftHelper();
        ((PullToRefreshLayout) findViewById(R.id.timeline_list_ptr)).setEnabled(false);
        mEmptyView = findViewById(R.id.timeline_list_empty);
        ListView listView = findViewById(R.id.timeline_list_lv);
        mAdapter = new DraftAdapter(this, mDrafts);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StatusDraftActivity.this, StatusNewActivity.class);
                // The Draft object itself goes into the extra, so Draft must be Serializable or
                // Parcelable for this putExtra to compile.
                intent.putExtra(StatusNewActivity.STATUS_DRAG_KEY, mDrafts.get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(StatusDraftActivity.this).setMessage(R.string.timeline_draft_delete)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position was captured when the dialog opened and is read from
                                // mDrafts only on confirm; reloading right after keeps positions
                                // aligned with what the adapter shows.
                                mDraftHelper.delete(mDrafts.get(position));
                                loadDrafts();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.timeline_drafts);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDrafts();
    }

    private void loadDrafts() {
        mDrafts.clear();
        mDrafts.addAll(mDraftHelper.queryAll());
        mAdapter.notifyDataSetChanged();
        // The empty placeholder appears exactly when the helper returned no drafts.
        mEmptyView.setVisibility(mDrafts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
