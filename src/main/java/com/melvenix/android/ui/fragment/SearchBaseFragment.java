/*
 * Provides a base search screen: it inflates a shared search layout, runs a local T9 search
 * thread, and merges the local results with paged web results in one SearchCommonAdapter. Typing
 * in the input box updates mCurKey in afterTextChanged and calls the execTextChangeTask hook. Each
 * local result is posted to the list view and then handed to execQueryAfterLocalTask, where
 * subclasses can call startQueryFromWeb. Web results for messages (4), files (5) and
 * public-account messages (6) are merged by execFromWebOK in a fixed block order, with local
 * public-account results kept at the bottom. mCurKey is compared against the keyword of every
 * result so that stale results are dropped, and the loading flags decide when the empty view may
 * appear. The ifSearchAll, ifSearchContact, ifSearchGroup, ifSearchPublicAccount, ifSearchMyFile
 * and limitCount setters are read in onCreateView, so they must be called before the view is
 * created to reach the adapter and the search thread.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dao.SearchHistoryDaoHelper;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.SearchHistory;
import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.SearchCommonAdapter;
import com.melvenix.android.ui.view.ContactSearchEmptyAndInviteView;
import com.melvenix.android.ui.view.FlowLayout;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.android.util.SearchFromWebUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.t9.T9SearchThread;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索BaseFragment。
 */
public class SearchBaseFragment extends KDBaseFragment {

    /**根view*/
    protected View                            mRootView;

    /** 历史搜索和默认布局 */
    protected FlowLayout                      mFlowLayout;

    /** 搜索内容为空时显示 */
    protected View                            mEmptyView;

    /** 搜索列表 */
    protected ListView                        mListView;

    /** 搜索输入框 */
    protected EditText                        mEditInput;

    /** 搜索历史数据库操作 */
    protected SearchHistoryDaoHelper          mHistoryDaoHelper;

    /** 搜索列表适配器 */
    protected SearchCommonAdapter             mAdapter;

    /** 取消按钮 */
    protected TextView                        tvSearchBtn;

    /** 删除按钮 */
    protected ImageView                       searchClearIcon;

    /** 本地搜索线程 */
    protected T9SearchThread                  mT9SearchThread;

    /**
     * Task ids start at -1, meaning no task has been stored. mHistoryTaskId is set by
     * initSearchHistory. The other three ids are read by startQueryFromWeb and passed to
     * cancelById in onDestroy.
     */
    protected int                             mHistoryTaskId             = -1;
    protected int                             mSearchTextTaskId          = -1;
    protected int                             mSearchFileTaskId          = -1;
    protected int                             mSearchPubAcctTaskId     = -1;

    /**
     * Filled on a worker task by initSearchHistory with at most 10 entries from
     * queryListByLimit(10), then read in that task's success callback to build the history chips.
     */
    protected List<SearchHistory>             mHistorys;

    /**
     * Created in onCreateView only when ifSearchAll is false and left null otherwise, so every use
     * checks it for null first.
     */
    protected ContactSearchEmptyAndInviteView mContactSearchEmptyAndInviteView;

    /**
     * Passed as the page number (cpage) by startQueryFromWeb for types 4, 5 and 6. Each starts at
     * 1, and nothing in this class changes it.
     */
    protected int                             mCurrentTextPage           = 1;  //当前网络查询消息的页码
    protected int                             mCurrentFilePage           = 1;  //当前网络查询文件的页码
    protected int                             mCurrentPubAcctPage           = 1;  //当前网络查询公共号消息的页码

    /**
     * A flag is set true when a web query of its type starts and set false when that query
     * succeeds or fails. The empty view is shown only when the adapter is empty and all three
     * flags are false, so a pending query keeps the empty view hidden.
     */
    protected boolean                         loadingWebMsg              = false;
    protected boolean                         loadingWebFile             = false;
    protected boolean                         loadingWebPubAcct             = false;

    /**
     * Holds the local public-account entries (searchType 2) that
     * getListSearchLocalPubAcctThenReset splits out of the local results. execFromWebOK removes
     * this list from the adapter and appends it again, so it stays below every web block.
     */
    protected List<SearchInfo>                listSearchLocalPubAcct  = null;     //本地查询到的公共号消息
    /**
     * Each full list holds the whole web response for its type and is returned by the matching
     * getter. The Part lists hold the same results cut to limitCount by getLimitPartResults. Only
     * the Part lists are added to and removed from the adapter.
     */
    protected List<SearchInfo>                listSearchWebMsgs          = null; //网络查询消息数据集合（全量）
    protected List<SearchInfo>                listSearchWebFiles         = null; //网络查询文档数据集合（全量）
    protected List<SearchInfo>                listSearchWebPubAcctMsgs         = null; //网络查询公共号消息数据集合（全量）
    protected List<SearchInfo>                listSearchWebMsgsPart  = null;     //网络查询消息数据集合（部分）
    protected List<SearchInfo>                listSearchWebFilesPart = null;     //网络查询文档数据集合（部分）
    protected List<SearchInfo>                listSearchWebPubAcctMsgsPart  = null;     //网络查询公共号消息数据集合（部分）

    protected LinearLayout                    mSearchTipBg;

    protected View                            searchBoxView;         //搜索框布局

    /**
     * When true, the first afterTextChanged call with a non-empty key skips execTextChangeTask and
     * resets the flag. It is used with preResults, which onActivityCreated loads into the adapter,
     * so the earlier results stay on screen without a new search.
     */
    protected boolean                         isFirstNotNeedChangeListener = false;
    protected List<SearchInfo>                preResults  = null;

    /**
     * At -1, startQueryFromWeb runs two queries, messages (4) and files (5). At 4, 5 or 6 it runs
     * one query of that type.
     */
    protected int                             mSearchType = -1; //网络查询时，指定要查询的类型，默认为-1，即全类型。
    protected boolean                         ifHideSearchBox = false; // 是否隐藏默认的搜索框
    protected String                          mCurKey = null; //当前搜索的关键词
    protected boolean                         ifSearchAll = true; //默认为搜索全类型
    protected boolean                         ifSearchContact = false;//是否只搜索联系人
    protected boolean                         ifSearchGroup = false;//是否只搜索组织
    protected boolean                         ifSearchPublicAccount = false;//是否只搜索公共号
    protected boolean                         ifSearchMyFile = false;//是否只搜索我的文件
    /**
     * limitCount is copied to mT9SearchThread in onCreateView. It is also passed to every web
     * query and to getLimitPartResults. For example, a limit of 3 with 5 web results keeps the
     * first 3.
     */
    protected int                             limitCount = 0; //数据结果集限制条数，0为不限制。 如果设置后，搜索结果集若大于该值，则进行切割，一般用于通讯录搜索“更多结果”的展示。
    /**
     * Returns the full web lists, which can be longer than limitCount, rather than the trimmed
     * Part lists shown in the adapter.
     */
    public List<SearchInfo> getListSearchWebMsgs(){
        return listSearchWebMsgs;
    }
    public List<SearchInfo> getListSearchWebFiles(){
        return listSearchWebFiles;
    }
    public List<SearchInfo> getListSearchWebPubAcctMsgs(){
        return listSearchWebPubAcctMsgs;
    }

    public void setIsFirstNotNeedChangeListener(boolean ifNeed){
        this.isFirstNotNeedChangeListener = ifNeed;
    }

    /**
     * The list is only stored here. onActivityCreated reloads the adapter with it when it is not
     * null.
     */
    public void setPreResults(List<SearchInfo> results){
        this.preResults = results;
    }

    /** 根据限制的条数进行切割并返回集合处理 */
    protected List<SearchInfo> getLimitPartResults(List<SearchInfo> results, int limitCount){
        // Results are trimmed only when limitCount is non-zero and smaller than the size. A null
        // list, a limitCount of 0, or a list no longer than the limit is returned unchanged. For
        // example, 5 results with a limit of 3 return a subList view of the first 3 items, which
        // is backed by the input list.
        if(results != null && results.size() > limitCount && limitCount != 0){
            if(VerifyTools.ifUpToLimitCounts(results, limitCount)){
                List<SearchInfo> myResult = results.subList(0, limitCount);
                // When VerifyTools.ifUpToLimitCounts allows it, the last kept entry is marked with
                // ifNextUpToLimit. With a limit of 3 this is the entry at index 2.
                SearchInfo searchInfo = results.get(limitCount - 1);
                searchInfo.ifNextUpToLimit = true;
                myResult.set(limitCount - 1, searchInfo); //置为true
                results = myResult;
            }else {
                results = results.subList(0, limitCount);
            }

        }
        return results;
    }

    /***
     * 指定要网络查询的类型
     */
    public void setMSearchType(int searchType){
        // Read each time startQueryFromWeb runs, so it can change between queries without
        // recreating the view.
        this.mSearchType = searchType;
    }

    /** 是否隐藏搜索框.  如果true，代表不显示，false代表显示。 */
    public void setIfHideSearchBox(boolean ifHide){
        // Read only in onCreateView. There it hides the search box and sets the window to keep the
        // soft keyboard hidden.
        this.ifHideSearchBox = ifHide;
    }
    /** 是否启用全部搜索，即根据keyWord匹配所有的搜索类型 */
    public void setIfSearchAll(boolean ifSearchAll){
        // Read in onCreateView to set the adapter's tips header and footer, the tip background and
        // the contact empty/invite view. It is also checked on every local result, in
        // showWhichView and in execFromWebOK through the adapter state.
        this.ifSearchAll = ifSearchAll;
    }

    /**
     * This setter and the three that follow are copied into mT9SearchThread in onCreateView. A
     * change made after that point does not reach the thread.
     */
    public void setIfSearchContact(boolean ifSearchContact){
        this.ifSearchContact = ifSearchContact;
    }

    public void setIfSearchGroup(boolean ifSearchGroup){
        this.ifSearchGroup = ifSearchGroup;
    }

    public void setIfSearchPublicAccount(boolean ifSearchPublicAccount){
        this.ifSearchPublicAccount = ifSearchPublicAccount;
    }

    public void setIfSearchMyFile(boolean ifSearchMyFile){
        this.ifSearchMyFile = ifSearchMyFile;
    }

    public void setLimitCount(int limitCount){
        this.limitCount = limitCount;
    }

    /**
     * A non-empty key set here is written into the input box by onActivityCreated after 250 ms.
     * That fires afterTextChanged, which starts a search just as typing would.
     */
    public void setmCurKey(String keyWord){
        this.mCurKey = keyWord;
    }

    /** 为了适配无titleBar的引用场景，需要子类进行恢复样式处理 */
    protected void resetWithoutTitleBar(){}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flow layout, the empty view and the list all start hidden. showWhichView and the
        // search callbacks make them visible later.
        View contentView = inflater.inflate(R.layout.fag_search_common, container, false);
        mFlowLayout = (FlowLayout) contentView.findViewById(R.id.search_common_flowlayout);
        mFlowLayout.setVisibility(View.GONE);
        mHistoryDaoHelper = new SearchHistoryDaoHelper();

        mRootView = contentView.findViewById(R.id.search_common_root);
        mEmptyView = contentView.findViewById(R.id.search_common_noresult);
        mEmptyView.setVisibility(View.GONE);
        mListView = (ListView) contentView.findViewById(R.id.search_listview);
        mListView.setVisibility(View.GONE);

        initFooterView();

        mEditInput = (EditText) contentView.findViewById(R.id.txtSearchedit);

        mAdapter = new SearchCommonAdapter(mActivity);
        // When full search is off, both the tips header and the tips footer of the adapter are
        // hidden.
        mAdapter.setIfHideTipsHeader(!ifSearchAll);
        mAdapter.setIfHideTipsFooter(ifSearchAll ? false : true);
        mListView.setAdapter(mAdapter);

        searchBoxView = contentView.findViewById(R.id.search_common_searchbox);
        searchBoxView.setVisibility(ifHideSearchBox ? View.GONE : View.VISIBLE);
        // When the search box is hidden there is no visible input, so the soft keyboard is kept
        // hidden as well.
        if(ifHideSearchBox){
            mActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        tvSearchBtn = (TextView) contentView.findViewById(R.id.searchBtn);
        // The button beside the input box is relabelled as cancel, and its click handler below
        // finishes the host activity.
        tvSearchBtn.setText(R.string.btn_cancel);
        tvSearchBtn.setVisibility(View.VISIBLE);

        searchClearIcon = (ImageView) contentView.findViewById(R.id.search_header_clear);
        searchClearIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty key. That stops the T9
                // search, resets the adapter and switches to the history view.
                mEditInput.setText("");
            }

        });
        tvSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        mT9SearchThread = new T9SearchThread(new T9SearchThread.SearchListener() {

            @Override
            public void onResult(final List<SearchInfo> results,
                    final String keyword) {
                // Posting to the list view runs the adapter and visibility changes on the main
                // thread's message queue.
                mListView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Results whose keyword no longer equals mCurKey are dropped. For example,
                        // results for "ab" that arrive after the user typed "abc" are ignored.
                        if (keyword.equals(mCurKey)) {
                            mAdapter.setKeyWord(keyword);
                            // In full search, the public-account entries are cut out of the
                            // results and appended again at the end, below contacts and groups.
                            // The cut-out list is also kept so execFromWebOK can place it below
                            // the web results.
                            if(ifSearchAll){ //如果开启了全搜索，则进行拆开
                                listSearchLocalPubAcct = getListSearchLocalPubAcctThenReset(results);
                                if(listSearchLocalPubAcct != null) {
                                    results.addAll(listSearchLocalPubAcct);
                                }
                            }
                            mAdapter.reload(results);
                            // Non-empty results show the list and scroll to the top. Empty results
                            // in full search change no visibility. In restricted mode, empty
                            // results show the invite tips only for contact search, and the plain
                            // empty view otherwise.
                            if (!(results == null || results.isEmpty())) {

                                if (mContactSearchEmptyAndInviteView != null) {
                                    mContactSearchEmptyAndInviteView.hideEmptyTips();
                                }
                                mEmptyView.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                mListView.setSelection(0);
                            }else if(!ifSearchAll){
                                if (mContactSearchEmptyAndInviteView != null) {
                                    if(ifSearchContact){ //只有在搜通讯录时，才显示邀请等布局
                                        mContactSearchEmptyAndInviteView.showEmptyTips(keyword);
                                    } else {
                                        mEmptyView.setVisibility(View.VISIBLE);
                                        mListView.setVisibility(View.GONE);
                                    }
                                } else {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                }
                            }

                            // 本地数据搜索完毕后，需要子类去实现其具体动作
                            execQueryAfterLocalTask(keyword);
                        }
                    }
                });

            }
        });
        /** 请均用set方法，避免变量含义混淆 */
        mT9SearchThread.setIfSearchContact(ifSearchContact);
        // The flags and the limit are copied into the thread at this point.
        mT9SearchThread.setIfSearchGroup(ifSearchGroup);
        mT9SearchThread.setIfSearchPublicAccount(ifSearchPublicAccount);
        mT9SearchThread.setIfSearchMyFile(ifSearchMyFile);
        mT9SearchThread.setLimitCount(limitCount);

        // The searcher starts 250 ms after the view is created, through the list view's queue.
        mListView.postDelayed(new Runnable() {
            public void run() {
                mT9SearchThread.startSearcher();
            }
        }, 250);

        // Only restricted search (ifSearchAll false) builds the empty/invite view, which is tagged
        // with a fixed label string.
        if (!ifSearchAll) {
            mContactSearchEmptyAndInviteView = new ContactSearchEmptyAndInviteView(mActivity, contentView, null, "通讯录搜索");
        }

        initListener();

        // A tap on the search_common_content view finishes the activity, just like the cancel
        // button.
        contentView.findViewById(R.id.search_common_content).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
        mSearchTipBg = (LinearLayout) contentView.findViewById(R.id.img_search_tip_bg);
        // The tip background is visible at first only in full search. showWhichView toggles it
        // later.
        mSearchTipBg.setVisibility(ifSearchAll ? View.VISIBLE : View.GONE);
        // Called last, after every view is bound, so a subclass can restyle any of them.
        resetWithoutTitleBar();
        return contentView;
    }

    /** 用于拆分出公共号的数据，然后统一排在结果集的最底端  */
    private List<SearchInfo> getListSearchLocalPubAcctThenReset(final List<SearchInfo> results){
        // Returns null for null or empty input, and an empty list when no entry has type 2. The
        // loop walks from the end so that removing an entry does not shift indices still to be
        // visited. Inserting at index 0 keeps the original order. For example, [A, P1, B, P2] with
        // P1 and P2 of type 2 gives [P1, P2] and leaves results as [A, B].
        List<SearchInfo> listPubAcct = null;
        if(!(results == null || results.isEmpty())){
            listPubAcct = new ArrayList<SearchInfo>();
            for(int i = results.size() - 1; i >= 0 ; i--){
                SearchInfo searchInfo = results.get(i);
                // 2 为本地公共号类型
                if(searchInfo != null && searchInfo.searchType == 2){
                    listPubAcct.add(0, searchInfo);
                    results.remove(searchInfo);
                }
            }
        }
        return listPubAcct;
    }

    /** 切换搜索历史记录和搜索结果显示的View */
    protected void showWhichView(boolean isHistory){
        // In restricted mode isHistory is ignored: the list is shown only when the adapter has
        // items, and the tip background is always hidden. In full search, isHistory true shows the
        // tip and hides the list, and false does the reverse.
        if(!ifSearchAll){
            if (mContactSearchEmptyAndInviteView != null) {
                mContactSearchEmptyAndInviteView.hideEmptyTips();
            }
            if(mAdapter != null && mAdapter.getCount() > 0){
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
            }
            mSearchTipBg.setVisibility(View.GONE);
        } else {
            if(isHistory){
                mListView.setVisibility(View.GONE);
                mSearchTipBg.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mSearchTipBg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A preset key is written into the input box after 250 ms, which fires afterTextChanged
        // and starts a search just as typing would.
        if(!VerifyTools.isEmpty(mCurKey)){
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditInput.setText(mCurKey);
                }
            }, 250);
        }

        // preResults go straight into the adapter. With isFirstNotNeedChangeListener set, the
        // first key change does not replace them with a new search.
        if(preResults != null){
            mAdapter.reload(preResults);
        }

    }

    /** 根据不同的搜索界面进行处理搜索列表底部的显示 */
    protected void initFooterView(){ }

    /***
     * 将本地搜索结果返回时的动作放在了onResult中，子类需要在这儿做一些请求返回后的动作，如从服务端请求搜索返回等。
     */
    protected void execQueryAfterLocalTask(final String keyword){ }

    /**
     * Hook called from afterTextChanged for each non-empty trimmed key, except the first one when
     * isFirstNotNeedChangeListener is set. The base version does nothing.
     */
    protected void execTextChangeTask(final String keyword) {
    }

    protected void initListener() {
        mEditInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The clear icon follows the untrimmed text, so input made only of spaces still
                // shows it.
                String keyWord = mEditInput.getText().toString();
                if (keyWord != null && keyWord.length() > 0) {
                    searchClearIcon.setVisibility(View.VISIBLE);
                } else {
                    searchClearIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed key is stored in mCurKey before any search starts, so late local or
                // web results for an older key fail the equality checks. Input made only of
                // whitespace trims to empty and takes the empty branch.
                String keyword = s.toString();
                keyword = keyword.trim();
                mCurKey = keyword;
                mAdapter.setKeyWord(keyword);
                if (keyword.length() > 0) {
                    showWhichView(false);

                    if(isFirstNotNeedChangeListener){ //如果为true，则表明不需要进行第一次改变该输入框的监听，即为进入搜索界面时，之前的搜索结果集需要展示时使用。
                        isFirstNotNeedChangeListener = false; //置为false，后续需要。
                    } else {
                        execTextChangeTask(keyword);
                    }

                } else {
                    mEmptyView.setVisibility(View.GONE);
                    showWhichView(true);

                    // An empty key stops the T9 search and clears the adapter, leaving the history
                    // view in place.
                    T9.get().stop();
                    mAdapter.reset();
                }
                DeviceTool.setEditTextIndex(mEditInput);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // Dispatches on searchType using the codes named in the case labels. Any other
                // type does nothing.
                final SearchInfo info = mAdapter.getItem(postion);
                if (info != null) {
                    switch (info.searchType) {
                        case 0: // 联系人
                            ActivityIntentTools.gotoPersonInfoActivity(mActivity, info.person);
                             break;
                        case 1: // 群组
                            ActivityIntentTools.gotoChatActivity(mActivity, info.group, null , null);
                            break;
                        case 2: // 公共号
                            ActivityIntentTools.checkForGotoPublicAccountChatAct(mActivity, info.group, null, null);
                            break;
                        case 3: // 文件
                            // File items need at least one param. The first param supplies the
                            // file id (picUrl), extension, name, size, upload time and encryption
                            // flag. A size that is not numeric, such as "12a", is stored as 0
                            // instead of throwing.
                            if(info != null && info.message != null && info.message.param != null && !info.message.param.isEmpty()) { //跳转至文件预览界面
                                Intent viewFileIntent = new Intent(mActivity,
                                        FilePreviewActivity.class);
                                KdDocInfos fileInfos = new KdDocInfos();
                                fileInfos.fileID = info.message.param.get(0).picUrl;
                                fileInfos.fileExt = info.message.param.get(0).type;

                                fileInfos.fileName = info.message.param.get(0).name;
                                try {
                                    fileInfos.length = Long.parseLong(info.message.param.get(0).value);
                                } catch (NumberFormatException e) {
                                    fileInfos.length = 0;
                                }
                                fileInfos.uploadDate = info.message.param.get(0).dateTime;
                                fileInfos.groupId = info.message.groupId;
                                fileInfos.msgId = info.message.msgId;

                                fileInfos.encrypted = info.message.param.get(0).isEncrypted;
                                viewFileIntent.putExtra("previewfile", fileInfos);

                                // 固定显示这个人的信息
                                viewFileIntent.putExtra("filefromdetail", info.person);
                                viewFileIntent.putExtra("fromwherekey", "fromwheremsgvalue");
                                viewFileIntent.putExtra("fromwherekey", "fromwheremsgvalue");

                                // 启动Activity
                                mActivity.startActivity(viewFileIntent);
                            }
                            break;
                        case 4: // 消息
                            // Either id stays null when the item has no group or no message, and
                            // both are passed to the chat screen as they are.
                            String groupId = null;
                            String msgId = null;
                            if (info.group != null) {
                                groupId = info.group.groupId;
                            }
                            if (info.message != null) {
                                msgId = info.message.msgId;
                            }
                            ActivityIntentTools.gotoChatActivity(mActivity, groupId, msgId);
                            break;
                        case 5: // 我的文件
                            // Same as case 3, except that groupId falls back to the group's id
                            // when the message has none, and the sender id is added as
                            // fileSendPersonId.
                            if(info != null && info.message != null && info.message.param != null && !info.message.param.isEmpty()) { //跳转至文件预览界面
                                Intent viewFileIntent = new Intent(mActivity,
                                        FilePreviewActivity.class);
                                KdDocInfos fileInfos = new KdDocInfos();
                                fileInfos.fileID = info.message.param.get(0).picUrl;
                                fileInfos.fileExt = info.message.param.get(0).type;

                                fileInfos.fileName = info.message.param.get(0).name;
                                try {
                                    fileInfos.length = Long.parseLong(info.message.param.get(0).value);
                                } catch (NumberFormatException e) {
                                    fileInfos.length = 0;
                                }
                                fileInfos.uploadDate = info.message.param.get(0).dateTime;
                                fileInfos.groupId = info.message.groupId;
                                if(fileInfos.groupId == null && info.group != null){
                                    fileInfos.groupId = info.group.groupId;
                                }
                                fileInfos.msgId = info.message.msgId;

                                fileInfos.encrypted = info.message.param.get(0).isEncrypted;
                                viewFileIntent.putExtra("previewfile", fileInfos);

                                // 固定显示这个人的信息
                                viewFileIntent.putExtra("filefromdetail", info.person);
                                viewFileIntent.putExtra("fileSendPersonId", info.message.fromUserId);
                                viewFileIntent.putExtra("fromwherekey", "fromwheremsgvalue");
                                viewFileIntent.putExtra("fromwherekey", "fromwheremsgvalue");

                                // 启动Activity
                                mActivity.startActivity(viewFileIntent);
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The final input text is sent for tracking. Then the T9 thread is stopped and the three
        // web query tasks are cancelled by id.
        super.onDestroy();

        // 埋点
        TrackUtil.sendContactSearchType(mActivity, mEditInput.getText().toString());

        if (mT9SearchThread != null) {
            mT9SearchThread.destorySeacher();
        }
        // Tasks that were never stored are cancelled with their default id of -1.
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mSearchTextTaskId, true);
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mSearchFileTaskId, true);
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mSearchPubAcctTaskId, true);

    }

    protected void initSearchHistory() {

        // run loads up to 10 history entries through the DAO. success rebuilds mFlowLayout with
        // one clickable chip per keyword, after removing the chips from any earlier call. Failures
        // are ignored.
        mHistoryTaskId = TaskManager.runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<String>() {
                    @Override
                    public void run(String data) throws AbsException {
                        mHistorys = mHistoryDaoHelper.queryListByLimit(10);
                    }

                    @Override
                    public void success(String data) {
                        // With no history, showWhichView(false) is called, which in full search
                        // shows the list and hides the tip instead of showing an empty history
                        // area.
                        if (mHistorys == null || mHistorys.isEmpty()) {
                            showWhichView(false);
                            return;
                        }

                        LayoutInflater mInflater = LayoutInflater
                                .from(mActivity);
                        mFlowLayout.removeAllViews();
                        for (int i = 0; i < mHistorys.size(); i++) {
                            TextView itemView = (TextView) mInflater.inflate(
                                    R.layout.fag_search_common_history_item,
                                    mFlowLayout, false);
                            final String keyWord = mHistorys.get(i).keyWord;
                            itemView.setText(keyWord);
                            itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Writing the keyword into the input box fires
                                    // afterTextChanged, which runs a search for that history
                                    // entry.
                                    mEditInput.setText(keyWord);
                                    DeviceTool.setEditTextIndex(mEditInput);
                                }
                            });

                            mFlowLayout.addView(itemView);
                        }

                    }

                    @Override
                    public void fail(String data, AbsException exception) {

                    }
                });
    }

    protected void insertSearchHistory(final String keyWord) {
        // Null or empty keys are not stored. insertOrUpdate runs on a task, and its outcome is
        // ignored.
        if (!TextUtils.isEmpty(keyWord)) {
            TaskManager.runInConcurrentTaskManager(keyWord,
                    new TaskManager.TaskRunnable<String>() {
                        @Override
                        public void run(String keyWord) throws AbsException {
                            mHistoryDaoHelper.insertOrUpdate(keyWord);
                        }

                        @Override
                        public void success(String data) {

                        }

                        @Override
                        public void fail(String data, AbsException exception) {

                        }
                    });
        }
    }

    protected void startQueryFromWeb(String keyword) {
        // The defaults, page 1 and task id -1, are used when mSearchType matches no case,
        // including -1.
        int cpage = 1;
        int taskId = -1;

        // Picks the page and task id for the requested type. Types 4 and 5 also set their loading
        // flag.
        switch (mSearchType) { //根据指定的搜索类型赋值变量信息
            case 4: //搜索消息
                cpage = mCurrentTextPage;
                taskId = mSearchTextTaskId;
                loadingWebMsg = true; //置为true
                break;
            case 5: //搜索文档
                cpage = mCurrentFilePage;
                taskId = mSearchFileTaskId;
                loadingWebFile = true;
                break;
            case 6: //搜索公共号消息
                cpage = mCurrentPubAcctPage;
                taskId = mSearchPubAcctTaskId;
                break;
            default:

                break;
        }

        // When a type is set, exactly one query of that type runs. When it is -1, a message query
        // (4) and a file query (5) both run with page 1 and task id -1. Both loading flags are set
        // before either query starts, so the empty view waits for both.
        if(mSearchType != -1){
            SearchFromWebUtils.startQueryFromWeb(taskId, keyword, cpage, mSearchType, limitCount, new SearchFromWebUtils.SearchFromWebListener() {

                @Override
                public void onSuccess(String keyword, List<SearchInfo> infos, boolean hasMore) {
                    // The callback passes mSearchType as it stands at callback time, so the result
                    // is filed under the current type.
                    execFromWebOK(keyword, mSearchType, infos, hasMore);
                }

                @Override
                public void onFailed(String e) {
                    execFromWebFailed(mSearchType, e);
                }
            });

        } else {
            loadingWebMsg = true; //置为true
            loadingWebFile = true;

            SearchFromWebUtils.startQueryFromWeb(taskId, keyword, cpage, 4, limitCount, new SearchFromWebUtils.SearchFromWebListener() {

                @Override
                public void onSuccess(String keyword, List<SearchInfo> infos, boolean hasMore) {
                    execFromWebOK(keyword, 4, infos, hasMore);
                }

                @Override
                public void onFailed(String e) {
                    execFromWebFailed(4, e);
                }
            });


            SearchFromWebUtils.startQueryFromWeb(taskId, keyword, cpage, 5, limitCount, new SearchFromWebUtils.SearchFromWebListener() {

                @Override
                public void onSuccess(String keyword, List<SearchInfo> infos, boolean hasMore) {
                    execFromWebOK(keyword, 5, infos, hasMore);
                }

                @Override
                public void onFailed(String e) {
                    execFromWebFailed(5, e);
                }
            });
        }

    }

    /**
     * Clears the loading flag of the failed type. The empty view appears only when nothing is
     * listed and no query is still loading. For example, if messages fail while files are still
     * loading, nothing changes until the file query finishes.
     */
    protected void execFromWebFailed(int searchType, String e){
        switch (searchType) { //根据指定的搜索类型赋值变量信息
            case 4:
                loadingWebMsg = false;
                break;
            case 5:
                loadingWebFile = false;
                break;
        }
        if (mAdapter.getCount() <= 0 && !loadingWebMsg && !loadingWebFile && !loadingWebPubAcct) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }


    /**
     * The loading flag is cleared before the key check, so a stale response still ends the loading
     * state for its type.
     */
    protected void execFromWebOK(String keyword, int searchType, List<SearchInfo> infos, boolean hasMore){
        switch (searchType) { //根据指定的搜索类型赋值变量信息
            case 4:
                loadingWebMsg = false; //置为false
                break;
            case 5:
                loadingWebFile = false;
                break;
        }

        // Responses for an older key leave the adapter and views unchanged. Null infos update no
        // list, but visibility is still recalculated below.
        if (mCurKey != null && mCurKey.equals(keyword) && mAdapter != null) {
            if(infos != null){
                switch (searchType) {
                    case 4: //搜索消息
                        // The adapter order kept here is: local results, messages, files, web
                        // public-account messages, then local public-account entries. To place
                        // messages, the blocks already below them are removed and added back
                        // after. For example, [contacts, files, localPub] becomes [contacts, msgs,
                        // files, localPub].
                        listSearchWebMsgs = infos;
                        listSearchWebMsgsPart = getLimitPartResults(infos, limitCount);
                        if (!(listSearchLocalPubAcct == null || listSearchLocalPubAcct.isEmpty())) {
                            mAdapter.removeAll(listSearchLocalPubAcct);
                            if(!(listSearchWebPubAcctMsgsPart == null || listSearchWebPubAcctMsgsPart.isEmpty())) {
                                mAdapter.removeAll(listSearchWebPubAcctMsgsPart);
                                if(!(listSearchWebFilesPart == null || listSearchWebFilesPart.isEmpty())) {
                                    mAdapter.removeAll(listSearchWebFilesPart);
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                    mAdapter.addAll(listSearchWebFilesPart);
                                } else {
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                }
                                mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            } else {
                                if(!(listSearchWebFilesPart == null || listSearchWebFilesPart.isEmpty())) {
                                    mAdapter.removeAll(listSearchWebFilesPart);
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                    mAdapter.addAll(listSearchWebFilesPart);
                                } else {
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                }
                            }
                            mAdapter.addAll(listSearchLocalPubAcct);
                        } else {

                            if(!(listSearchWebPubAcctMsgsPart == null || listSearchWebPubAcctMsgsPart.isEmpty())) {
                                mAdapter.removeAll(listSearchWebPubAcctMsgsPart);
                                if(!(listSearchWebFilesPart == null || listSearchWebFilesPart.isEmpty())) {
                                    mAdapter.removeAll(listSearchWebFilesPart);
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                    mAdapter.addAll(listSearchWebFilesPart);
                                } else {
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                }
                                mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            } else {
                                if(!(listSearchWebFilesPart == null || listSearchWebFilesPart.isEmpty())) {
                                    mAdapter.removeAll(listSearchWebFilesPart);
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                    mAdapter.addAll(listSearchWebFilesPart);
                                } else {
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                }
                            }
                        }
                        break;
                    case 5: //搜索文档
                        // Files go after messages and before both public-account blocks. Any
                        // public-account blocks already present are removed and added back after
                        // the files.
                        listSearchWebFiles = infos;
                        listSearchWebFilesPart = getLimitPartResults(infos, limitCount);
                        if (!(listSearchLocalPubAcct == null || listSearchLocalPubAcct.isEmpty())) {
                            mAdapter.removeAll(listSearchLocalPubAcct);
                            if(!(listSearchWebPubAcctMsgsPart == null || listSearchWebPubAcctMsgsPart.isEmpty())) {
                                mAdapter.removeAll(listSearchWebPubAcctMsgsPart);
                                mAdapter.addAll(listSearchWebFilesPart);
                                mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            } else {
                                mAdapter.addAll(listSearchWebFilesPart);
                            }
                            mAdapter.addAll(listSearchLocalPubAcct);
                        } else {
                            if(!(listSearchWebPubAcctMsgsPart == null || listSearchWebPubAcctMsgsPart.isEmpty())) {
                                mAdapter.removeAll(listSearchWebPubAcctMsgsPart);
                                mAdapter.addAll(listSearchWebFilesPart);
                                mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            } else {
                                mAdapter.addAll(listSearchWebFilesPart);
                            }
                        }
                        break;
                    case 6: //搜索公共号消息
                        // Web public-account messages go just above the local public-account
                        // block, which is removed and appended again so it stays at the bottom.
                        listSearchWebPubAcctMsgs = infos;
                        listSearchWebPubAcctMsgsPart = getLimitPartResults(infos, limitCount);
                        if (!(listSearchLocalPubAcct == null || listSearchLocalPubAcct.isEmpty())) {
                            mAdapter.removeAll(listSearchLocalPubAcct);
                            mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            mAdapter.addAll(listSearchLocalPubAcct);
                        } else {
                            mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                        }
                        break;
                    default:

                        break;
                }
            }
            // When the adapter is empty and no query is loading, the empty view is shown. In every
            // other case the list is shown.
            if (mAdapter.getCount() <= 0 && !loadingWebMsg && !loadingWebFile && !loadingWebPubAcct) {
                mEmptyView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

}
