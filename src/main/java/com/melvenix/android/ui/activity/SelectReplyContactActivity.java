/*
 * Lets the user pick people from one group's participants, then either hands the picks back to the
 * caller or removes them from the group on the server. onCreate loads the group from Cache using
 * the "groupId" extra and keeps only participants whose hasOpened is not -1. It binds a searchable
 * list and a horizontal strip of chosen people, and both adapters share selectedPersonDetails, so
 * changing that list and notifying them refreshes both. Intent flags pick the mode: single-select,
 * member deletion, or the default multi-select with a select-all toggle. Finish either returns the
 * reversed selection with the select-all flag, or confirms, sends a delete request and, on
 * success, updates the cached participants and returns a flag.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任务选择回复人
 */
public class SelectReplyContactActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Result extra key for the selected PersonDetail list, which is sent as a Serializable.
     */
    public static final String GETCONTACTLIST_TYPE_RESULT_KEY = "reply_contact_result";
    /**
     * Result extra key for a boolean that holds mSelectAll at the moment finish is pressed.
     */
    public static final String AT_ALL = "at_all";

    PersonChooseAdapter mAdapter;
    SelectedPersonAdapter mSelectedAdapter;

    /**
     * The number shown on the finish button; only setBtnFinishTextAndStatue recomputes it.
     */
    private int count = 0;
    /**
     * Changed only through toggleSelectAll, which also swaps the select-all icon.
     */
    private boolean mSelectAll = false;

    Button btnFinish;
    EditText txtSearch;
    GridView mGridView;
    HorizontalScrollView scrollView;
    private LinearLayout ll_select_all;
    private ImageView imSelectAll;
    private TextView tvSelectAll;

    /**
     * Shared by reference with both adapters, so every change here must be followed by notifying
     * them.
     */
    private List<PersonDetail> selectedPersonDetails = new ArrayList<PersonDetail>();
    /**
     * Holds the current search matches; the item-click code reads this list instead of the source
     * list whenever it is non-empty.
     */
    private List<PersonDetail> searchPersonDetails = new ArrayList<PersonDetail>();
    /**
     * The group's participants whose hasOpened is not -1; this is the denominator for the "all
     * selected" checks.
     */
    private List<PersonDetail> sourcePersonDetails = new ArrayList<PersonDetail>();

    private ListView mListView;
    View headerView;
    View footerView;

    /**
     * Set to false only in chat-setting mode; selectPerson then clears the selection before
     * adding, so at most one person stays chosen.
     */
    private boolean isMulti = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The call order matters: initViewsValue uses the views found by initFindViews, loadDatas
        // builds both adapters, and notifyChoosePersonDataSetChanged needs mSelectedAdapter to
        // exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_contact_timeline);
        initFindViews();
        initViewsValue();
        initViewsEvent();
        loadDatas();
        notifyChoosePersonDataSetChanged();
    }

    public void initFindViews() {
        scrollView = (HorizontalScrollView) findViewById(com.melvenix.lib.R.id.scrollView);
        btnFinish = (Button) findViewById(R.id.finish);
        mGridView = (GridView) findViewById(R.id.gridView_header);
        mListView = (ListView) findViewById(R.id.nearest_listview);

        // Inflated with no parent and added as a list header, so the search box and select-all row
        // scroll with the list; the header also shifts item positions by one.
        headerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_reply_header, null);
        mListView.addHeaderView(headerView);
        txtSearch = (EditText) headerView.findViewById(R.id.txtSearchedit);
        txtSearch.setHint(getResources().getString(R.string.search));
        ll_select_all = (LinearLayout) headerView.findViewById(R.id.ll_select_all);

        // These two views are looked up in the activity layout, not in headerView.
        imSelectAll = (ImageView) findViewById(R.id.im_select_all);
        tvSelectAll = (TextView) findViewById(R.id.txt_local);

    }

    public void initViewsValue() {
        // Runs before the mode flags below are read, so it uses their default false values; the
        // chat-setting branches then overwrite the button text.
        setBtnFinishTextAndStatue();
        final String groupId = getIntent().getStringExtra("groupId");
        isFromChatSetting = getIntent().getBooleanExtra(
                INTENT_FROM_CHATSETTING, false);
        isFromChatSetting_DeleteMember = getIntent().getBooleanExtra(
                INTENT_FROM_CHATSETTING_DELETE_MEMBER, false);
        userId = getIntent().getStringExtra(INTENT_FROM_CHATSETTING_USERID);
        // The loop below reads group.paticipant with no null check, so the "groupId" extra must
        // resolve to a cached group.
        group = Cache.loadGroup(groupId);
        if (sourcePersonDetails != null && sourcePersonDetails.size() > 0) {
            // Emptied so that repeated calls do not add the participants twice.
            sourcePersonDetails.clear();
        }
        for (PersonDetail personDetail : group.paticipant) {
            // Participants with hasOpened == -1 are left out and cannot be selected.
            if (personDetail.hasOpened != -1)
                sourcePersonDetails.add(personDetail);
        }
        // Single-select mode hides the select-all row. The delete-member mode leaves that row's
        // visibility as the layout defines it.
        if (isFromChatSetting) {// 单选
            isMulti = false;
            ll_select_all.setVisibility(View.GONE);
            mTitleBar.setTopTitle(getResources()
                    .getString(R.string.select_contact));

            btnFinish.setText(getResources().getString(R.string.sure));
        } else if (isFromChatSetting_DeleteMember) {
            mTitleBar.setTopTitle(getResources().getString(
                    R.string.remove_member));
            btnFinish.setText(getResources().getString(R.string.delete));
        } else {
            ll_select_all.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getResources().getString(R.string.choose_reply_peoples));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    public void initViewsEvent() {
        btnFinish.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mGridView.setOnItemClickListener(this);
        imSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first, then rebuilds the selection to match it. For example, with
                // 5 source people and 2 picked, turning it on leaves all 5 selected and the button
                // shows 5.
                toggleSelectAll(!mSelectAll);
                if (mSelectAll) {//全选
                    selectedPersonDetails.clear();
                    // The selection is copied from the full source list, not from search results.
                    // While a search is active the icon is hidden, so this cannot run then.
                    for (PersonDetail p : sourcePersonDetails)
                        selectedPersonDetails.add(p);
                } else {
                    selectedPersonDetails.clear();
                }
                mAdapter.notifyDataSetChanged();
                notifyChoosePersonDataSetChanged();
                // Refreshes the button text; with mSelectAll set, count is taken from the source
                // size.
                setBtnFinishTextAndStatue();
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The filter is a case-sensitive substring match on name, or on pinyin when that
                // is present. For example, typing "li" matches a pinyin of "zhangli". Clearing the
                // text restores the full list.
                searchPersonDetails.clear();
                if (charSequence.length() > 0) {
                    for (PersonDetail p : sourcePersonDetails) {
                        if ((p.name.indexOf(charSequence.toString()) >= 0)
                                || (p.pinyin != null && p.pinyin.indexOf(charSequence.toString()) >= 0))
                            searchPersonDetails.add(p);
                    }
                    // Select-all is hidden during a search, so it can only act on the whole source
                    // list.
                    imSelectAll.setVisibility(View.INVISIBLE);
                    tvSelectAll.setVisibility(View.INVISIBLE);
                    // Only the adapter's data source changes; the shared selected list is kept, so
                    // checked states carry over into the filtered view.
                    mAdapter.setOriginalDatas(searchPersonDetails);
                } else {
                    imSelectAll.setVisibility(View.VISIBLE);
                    tvSelectAll.setVisibility(View.VISIBLE);
                    mAdapter.setOriginalDatas(sourcePersonDetails);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void loadDatas() {
        // The adapter receives both the source list and the shared selected list and uses the
        // latter to mark chosen rows.
        mAdapter = new PersonChooseAdapter(SelectReplyContactActivity.this, sourcePersonDetails, selectedPersonDetails);
        mListView.setAdapter(mAdapter);
        loadPrivateUserHeaderView();
    }

    private void loadPrivateUserHeaderView() {
        mSelectedAdapter = new SelectedPersonAdapter(SelectReplyContactActivity.this, selectedPersonDetails);
        mGridView.setAdapter(mSelectedAdapter);
    }

    private void toggleSelectAll(boolean selected) {
        // Changes only the flag and the icon; callers must update selectedPersonDetails
        // themselves.
        mSelectAll = selected;
        if (selected) {
            imSelectAll.setImageResource(R.drawable.common_select_check);
        } else {
            imSelectAll.setImageResource(R.drawable.common_select_uncheck);
        }
    }

    public void notifyChoosePersonDataSetChanged() {
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // The strip is sized to fit every chip. For example, 3 selected gives 3*51dp + 10dp =
        // 163dp. Each column is 47dp plus 3dp spacing, which fits inside its 51dp slot.
        params.width = selectedPersonDetails.size() * AndroidUtils.Screen.dp2pix(51)
                + AndroidUtils.Screen.dp2pix(10);
        mGridView.setLayoutParams(params);
        // One column per selected person keeps the grid to a single horizontal row.
        mGridView.setNumColumns(selectedPersonDetails.size());
        mGridView.setColumnWidth(AndroidUtils.Screen.dp2pix(47));
        mGridView.setHorizontalSpacing(AndroidUtils.Screen.dp2pix(3));
        mGridView.setStretchMode(GridView.NO_STRETCH);
        // Scrolls the strip rightward after 50 ms, which gives the new layout params time to apply
        // before the scroll is measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.arrowScroll(View.FOCUS_RIGHT);
            }
        }, 50);

        mSelectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the finish button is handled here. With an empty selection nothing happens, and the
        // button is disabled in that state anyway.
        switch (v.getId()) {
            case R.id.finish:
                if (selectedPersonDetails.size() > 0) {
                    if (isFromChatSetting_DeleteMember == true) {
                        if (selectedPersonDetails.size() == 1) {
                            // With one selection, the confirmation names that person. With more,
                            // it names the first and adds the total, for example the first name
                            // plus "and so on 3 members".
                            DialogFactory.showMyDialog2Btn(this, getResources().getString(R.string.tip),
                                    getResources().getString(R.string.delete_group_members) + selectedPersonDetails.get(0).name,
                                    getResources().getString(R.string.cancel), null, getResources().getString(R.string.sure),
                                    new MyDialogBase.onBtnClickListener() {

                                        @Override
                                        public void onBtnClick(View v) {
                                            // Passes false, so a successful delete takes the
                                            // remove-members path rather than the quit-group path.
                                            remoteDelGroupUser(selectedPersonDetails, false);
                                        }
                                    });
                        } else {
                            DialogFactory.showMyDialog2Btn(this, getResources().getString(R.string.tip),
                                    getResources().getString(R.string.delete_group_members) + selectedPersonDetails.get(0).name + getResources().getString(R.string.and_so_on)
                                            + selectedPersonDetails.size() + getResources().getString(R.string.members), getResources().getString(R.string.cancel), null,
                                    getResources().getString(R.string.sure), new MyDialogBase.onBtnClickListener() {

                                        @Override
                                        public void onBtnClick(View v) {
                                            remoteDelGroupUser(selectedPersonDetails, false);
                                        }
                                    });
                        }

                    } else {
                        // selectPerson inserts each new pick at index 0, so reversing puts the
                        // earliest pick first. This changes the shared list in place just before
                        // the activity finishes.
                        Collections.reverse(selectedPersonDetails);
                        Intent intent = new Intent();
                        // The cast works because the field is always an ArrayList.
                        intent.putExtra(GETCONTACTLIST_TYPE_RESULT_KEY, (Serializable) selectedPersonDetails);
                        intent.putExtra(AT_ALL, mSelectAll);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                }
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Grid taps map straight onto selected indices, and since that person is already selected,
        // selectPerson removes them.
        switch (parent.getId()) {
            case R.id.gridView_header:
                // This bounds check guards against a tap arriving after the list has shrunk.
                if (position < selectedPersonDetails.size()) {
                    PersonDetail p = selectedPersonDetails.get(position);
                    if (p != null) {
                        selectPerson(p);
                    }
                }
                break;
            case R.id.nearest_listview:
                if (v != headerView) {
                    PersonDetail personDetail = null;
                    // List positions include the header. For example, position 3 with one header
                    // maps to index 2.
                    int headerCount = mListView.getHeaderViewsCount();
                    // A non-empty search result means the adapter is showing it, so indices are
                    // resolved against that list.
                    if (searchPersonDetails.size() > 0) {
                        personDetail = searchPersonDetails.get((position - headerCount));
                    } else {
                        personDetail = sourcePersonDetails.get((position - headerCount));
                    }
                    if (personDetail != null) {
                        selectPerson(personDetail);
                    }
                }
                break;
        }
    }

    /**
     * 选中或取消选中
     */
    private void selectPerson(PersonDetail person) {
        // Toggles the person in or out of the selection, keeps select-all in step by comparing
        // sizes, then updates the button and both views.
        if (selectedPersonDetails.contains(person)) {
            // If every person was selected before this removal, select-all is turned off first.
            if (selectedPersonDetails.size() == sourcePersonDetails.size()) {
                toggleSelectAll(false);
            }
            selectedPersonDetails.remove(person);

        } else if (person != null) {
            if (!isMulti) {
                // Single-select mode drops any earlier pick so that only this person remains.
                selectedPersonDetails.clear();
            }
            selectedPersonDetails.add(0, person);
            // The check compares counts only. For example, with 4 source people and 3 picked,
            // tapping the fourth makes the sizes equal and turns select-all on.
            if (selectedPersonDetails.size() == sourcePersonDetails.size()) {
                toggleSelectAll(true);
            }
        }
        if (selectedPersonDetails.size() > 0) {
            if (isFromChatSetting) {
                btnFinish.setText(getResources().getString(R.string.sure));
            } else if (isFromChatSetting_DeleteMember) {
                // Shows the live count, for example 2 picks give the delete label plus "(2)".
                btnFinish.setText(getResources().getString(R.string.delete) + "("
                        + selectedPersonDetails.size() + ")");
            } else {
                btnFinish.setText(getResources().getString(R.string.start) + "("
                        + selectedPersonDetails.size() + ")");
            }
            btnFinish.setEnabled(true);

        } else {
            if (isFromChatSetting) {
                btnFinish.setText(getResources().getString(R.string.sure));
            } else if (isFromChatSetting_DeleteMember) {
                btnFinish.setText(getResources().getString(R.string.delete)
                        + "(0" + ")");
            } else {
                btnFinish.setText(getResources().getString(R.string.start)
                        + "(0" + ")");
            }
            // With nothing selected, finish is disabled in every mode.
            btnFinish.setEnabled(false);
        }
        mAdapter.notifyDataSetChanged();
        this.notifyChoosePersonDataSetChanged();
    }

    private void setBtnFinishTextAndStatue() {
        if (mSelectAll) {
            // Select-all reports the full source size even if the selection has not been rebuilt
            // yet.
            count = sourcePersonDetails.size();
        } else {
            // Yields the selected size, or 0 when the list is empty.
            count = selectedPersonDetails != null && selectedPersonDetails.size() != 0 ? selectedPersonDetails.size() : 0;
        }

        if (isFromChatSetting) {
            btnFinish.setText(getResources().getString(R.string.sure));
        } else if (isFromChatSetting_DeleteMember) {
            btnFinish.setText(getResources().getString(R.string.delete) + "("
                    + count + ")");
        } else {
            btnFinish.setText(getResources().getString(R.string.start) + "("
                    + count + ")");
        }
        // The button is enabled only when the count is positive.
        if (count > 0) {
            btnFinish.setEnabled(true);
        } else {
            btnFinish.setEnabled(false);
        }
    }

    // 来自人员管理
    public static final String INTENT_FROM_CHATSETTING = "intent_from_chatsetting";
    // 聊天管理删除人员
    public static final String INTENT_FROM_CHATSETTING_DELETE_MEMBER = "intent_from_chatsetting_delete_member";
    /**
     * Intent key whose value onCreate stores in userId.
     */
    public static final String INTENT_FROM_CHATSETTING_USERID = "intent_from_chatsetting_userid";
    private boolean isFromChatSetting_DeleteMember = false;
    /**
     * Set true after a successful delete and returned to the caller under "isDeleteMember".
     */
    private boolean isDeleteMember = false;
    private boolean isFromChatSetting = false;
    /**
     * Set only on the quit-group path; onClick always passes false for isDelGroup.
     */
    private boolean isQuitGroup = false; // 是否退出群组
    Group group;
    private String userId;

    /**
     * Collects the selected ids into a DelGroupUserRequest and sends it through NetInterface with
     * an AddGroupUserResponse parser. The callback then updates local state and finishes, or on
     * failure shows a toast and leaves the activity open.
     */
    private void remoteDelGroupUser(final List<PersonDetail> persons, final boolean isDelGroup) {
        if (group == null || (persons == null && persons.size() < 0)) {
            return;
        }
        // Declared final so the callback can reuse the same ids for the local cache update.
        final List<String> ids = new ArrayList<String>();
        for (PersonDetail person : persons) {
            ids.add(person.id);
        }
        DelGroupUserRequest request = new DelGroupUserRequest();
        request.setGroupId(group.groupId);
        request.userIds.addAll(ids);
        NetInterface.doHttpRemote(this, request,
                new AddGroupUserResponse(), new AsynCallback<Response>() {

                    @Override
                    public void callback(Response r) {
                        // The success branch shows a toast and records a tracking event before
                        // choosing between the quit-group and remove-member paths.
                        if (r.isSuccess()) {
                            isDeleteMember = true;
                            Toast toast = Toast.makeText(
                                    SelectReplyContactActivity.this,
                                    getResources().getString(R.string.delete_success),
                                    Toast.LENGTH_SHORT);
                            toast.show();

                            TrackUtil.traceEvent(SelectReplyContactActivity.this, "session_settings_cutdownuser");

                            if (isDelGroup) {
                                // The quit-group path ends the group's Agora session, deletes the
                                // group's stored messages and returns isQuitGroup to the caller.
                                Agora.logout(group.groupId);

                                delGroupInDb(group.groupId);
                                isQuitGroup = true;
                                Intent intent = new Intent();
                                intent.putExtra("isQuitGroup", isQuitGroup);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                TrackUtil.traceEvent(SelectReplyContactActivity.this, "session_settings_quit");
                            } else {
                                // Each call removes one participant and rewrites the cache, and
                                // the whole list is then written once more.
                                for (String id : ids) {
                                    delGroupUserInDb(id);
                                }
                                ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
                                Intent intent = new Intent();
                                intent.putExtra("isDeleteMember", isDeleteMember);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                TrackUtil.traceEvent(SelectReplyContactActivity.this, "session_settings_cutdownuser");
                            }
                        } else {
                            Toast toast = Toast.makeText(
                                    SelectReplyContactActivity.this,
                                    getResources().getString(R.string.delete_fail),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }
                });

    }

    /**
     * Removes the first participant whose id matches from group.paticipant in place, then writes
     * the list to ParticipantCacheItem. The id must be non-null because equals is called on it.
     */
    private void delGroupUserInDb(String id) {
        if (group != null) {
            for (PersonDetail person : group.paticipant) {
                if (id.equals(person.id)) {
                    group.paticipant.remove(person);
                    // Stopping right after the removal keeps a fail-fast iterator from advancing
                    // over a list that was changed during the loop, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            ParticipantCacheItem
                    .updateGroupParticipant(group.groupId, group.paticipant);
        }
    }

    /**
     * Deletes the group's rows through two XTMessageDataHelper instances built with different
     * second arguments; a null groupId does nothing.
     */
    private void delGroupInDb(String groupId) {
        if (groupId != null) {
            new XTMessageDataHelper(this, 0,
                    null).deleteByGroupId(groupId);
            new XTMessageDataHelper(this, 4,
                    null).deleteByGroupId(groupId);
        }
    }
}
