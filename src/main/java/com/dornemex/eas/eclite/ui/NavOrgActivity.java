/*
 * Lets the user walk an organization tree one level at a time, fetching each level from the server
 * with either the network-tree request or the local-tree request. The choice is made the same way
 * everywhere: the network request is used when the app preference says so or when the intent's
 * partnerType is 1. Each load that was not started from the breadcrumb puts its response at the
 * front of a queue and an OrgInfo at the front of a breadcrumb list shown in a horizontal
 * RecyclerView. Back, or the title's left button, removes both front entries and re-renders the
 * previous level, or finishes once the queue is empty. Department heads and members are drawn as
 * rows in a list header above the child-department list. In person-select mode those rows toggle
 * entries in mSelectedPersons, which the finish() override returns to the caller; leaf departments
 * and footers hand off to other activities whose results come back through onActivityResult.
 */
package com.dornemex.eas.eclite.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.ColleagueDialog;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTColleagueAdapter;
import com.melvenix.android.ui.fragment.XTColleagueOrgNullActivity;
import com.melvenix.android.ui.fragment.XTNavOrgLastFragmentActivity;
import com.melvenix.android.ui.view.WaterMarkListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.PinyinUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.message.NetworkOrgTreeInfoRequest;
import com.dornemex.eas.eclite.message.NetworkOrgTreeInfoResponse;
import com.dornemex.eas.eclite.message.OrgTreeInfoRequest;
import com.dornemex.eas.eclite.message.OrgTreeInfoResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * Holds all navigation state in instance fields shared by the UI callbacks and the asynchronous
 * load callbacks. Only the queue that matches the mode chosen in onCreate is ever allocated; the
 * other stays null.
 */
public class NavOrgActivity extends SwipeBackActivity
{

    /**
     * Shares the value 1 with REQ_NAVORG_LAST. Because of that, onActivityResult handles a
     * RESULT_OK from the person-info screen in the same branch as one from
     * XTNavOrgLastFragmentActivity, and finishes this screen.
     */
    private static final int REQ_PERSON_INFO = 1;
    public static final int REQ_NAVORG_LAST = 1;

    /**
     * This handler is used only to post delayed runnables on the thread that created the activity.
     * handleMessage reads msg.what and acts on no message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

        }
    };
    /**
     * Alias for this, used where an Activity reference is wanted inside anonymous classes, such as
     * the XTColleagueAdapter constructor.
     */
    private Activity that = this;
    private Activity mAct;
    /**
     * Read from the intent with a default of 0. The value 1 forces network-tree requests even when
     * the preference is off, is sent in the network request, and hides per-department person
     * counts in OrgListAdapter.
     */
    private int partnerType;
    private WaterMarkListView orgListView = null;
    private OrgListAdapter orgListAdapter = null;
    /**
     * Stack of loaded local-tree levels, with index 0 as the level on screen. Loads push at index
     * 0, and back or a breadcrumb tap removes from index 0.
     */
    private List<OrgTreeInfoResponse> orgInfoQueue = null;
    /**
     * Network-tree counterpart of orgInfoQueue with the same index-0-is-current rule. It is
     * non-null only in network mode.
     */
    private List<NetworkOrgTreeInfoResponse> networkOrgInfoQueue = null;
    /**
     * Org id sent on the first load, when remoteLoadOrg gets a null OrgInfo. It stays "" unless
     * the intent carries a non-blank "orgId".
     */
    private String orgId = "";
    /**
     * Forwarded as the "isOrgItemClick" extra to XTNavOrgLastFragmentActivity. A leaf load whose
     * parent id is blank sets it to false, and a load with children or an org row tap sets it back
     * to true.
     */
    private boolean isOrgItemClick = true;
    private ListView orgPersonListView;
    private List<PersonDetail> orgPersons;
    private List<PersonDetail> sortedPersonDetails;
    private XTColleagueAdapter personAdapter;
    /**
     * Buckets of people keyed by initial letter, with "#" for anything outside A-Z. Because it is
     * a TreeMap, iteration runs "#", then "A" to "Z".
     */
    private TreeMap<String, List<PersonDetail>> person_detail_fav;
    private OrgTreeInfoResponse curResp = null;

    private NetworkOrgTreeInfoResponse networkCurResp = null;
    private LinearLayout person_select_header_layout;
    private String contactStyle;
    private HorizontalScrollView horizontalScoll_view;
    private LinearLayout selectedPersonLayout;
    /**
     * Set to true after a load with children has been rendered; nothing in this class reads it.
     */
    private boolean isload = false;
    private boolean isFirstPrant = false;
    private boolean isFromPersonSelect = false;
    private String fromwhere = "";
    /**
     * People picked so far, handed in by the caller and returned by sendSelectResult. Row clicks,
     * the CollectionContactActivity result and updateNewSelectedPersons all modify this one list
     * in place.
     */
    private List<PersonDetail> mSelectedPersons;
    private boolean isConfirmToShare = false;
    /**
     * Stays true until a load returns child departments. While it and isNoHeaderPeople are both
     * true, the handoff methods and onActivityResult close this screen as well.
     */
    private boolean isOrgTreeBlank = true;
    /**
     * Cleared by the first refreshQuickPersonUI call and never set back to true, so once a header
     * has been built, handoffs no longer finish this screen.
     */
    private boolean isNoHeaderPeople = true;
    private View list_top_container1;
    private ColleagueDialog colleagueDialog = null;
    /**
     * False means single choice: tapping a new person clears mSelectedPersons and unticks the row
     * held in convertViewls.
     */
    private boolean isMult = true;
    private LinearLayout list_dividing_line;
    private View list_dividing_lined;
    private TextView lable_departmentd;
    /**
     * Set by a breadcrumb tap, which has already trimmed the queue and the breadcrumb. While it is
     * true the next successful load neither pushes onto the queue nor adds a breadcrumb entry, and
     * the load resets it to false.
     */
    public boolean isClickByTitle;
    private RecyclerView department_list_switch;
    private LinearLayoutManager mLayoutManager;
    private DepartmentListSwitchAdapter departmentListSwitchAdapter;
    /**
     * Breadcrumb model for department_list_switch. A newly loaded org is inserted at index 0, and
     * a parent not found by name is appended at the end. remove() takes index 0, and
     * scrollHorizontalListViewEnd scrolls to the last index.
     */
    private LinkedList<OrgInfo> departmentListSwitch = null;
    private View footerView;
    private LinearLayout ly_org_footer;
    /**
     * In single-choice mode this is the row whose tick is currently shown, so the next selection
     * can reset that row's tick image.
     */
    private View convertViewls;
    /**
     * When true, the next successful load with children hides the org list and clears the flag. A
     * runnable posted for 3000 ms later shows the list again.
     */
    protected boolean myFlag;
    /**
     * Last local-tree response received. It is a field so the anonymous callback can assign it.
     */
    OrgTreeInfoResponse orgTreeResp;
    NetworkOrgTreeInfoResponse netTreeResp;
    /**
     * Row currently being built in refreshQuickPersonUI. It is overwritten for every person, and
     * each row's listeners read the person from the view tag instead of from this field.
     */
    PersonDetail person;

    /**
     * Shared by all header rows outside person-select mode. It opens the person-info screen for
     * the PersonDetail stored as the row's tag, and ignores rows without a tag.
     */
    private View.OnClickListener quickPersonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PersonDetail personDetail = (PersonDetail) v.getTag();
            if (personDetail != null) {
                ActivityIntentTools.gotoPersonInfoActivityForResult(NavOrgActivity.this, personDetail, REQ_PERSON_INFO);
            }
        }
    };

    /**
     * Static flag that is true from onCreate until onDestroy, so other code can check whether an
     * instance of this screen exists.
     */
    public static boolean openStatusActivity = false;

    /**
     * Every path through this.finish(), including backing past the top level, first stores the
     * current selection as the result. Calls to super.finish() elsewhere skip that step on
     * purpose, so a result already set is not overwritten.
     */
    @Override
    public void finish() {
        sendSelectResult();
        super.finish();
    }

    /**
     * Returns the selection under "intent_selected_from" with RESULT_OK. The cast requires the
     * list to be Serializable: either the ArrayList made in onCreate or whatever list came in with
     * the intent.
     */
    private void sendSelectResult() {
        Intent result = new Intent();
        result.putExtra("intent_selected_from", (Serializable) mSelectedPersons);
        setResult(Activity.RESULT_OK, result);
    }

    /**
     * Goes up one level in local mode. It removes the current breadcrumb entry and queue head,
     * then re-renders the new head with isfooter false, or finishes when nothing is left. For
     * example, queue [B, A] becomes [A] and A is shown, while queue [A] becomes empty and the
     * screen finishes.
     */
    private void gotoParentOrgForLocalOrg() {
        // A leaf level hides the "subordinate department" header rows, so going back must show
        // them again before the parent's child list is rendered.
        list_dividing_lined.setVisibility(View.VISIBLE);
        lable_departmentd.setVisibility(View.VISIBLE);
        if(!departmentListSwitch.isEmpty()){
            // LinkedList.remove() drops the first element, which is the entry inserted at index 0
            // for the level being left.
            departmentListSwitch.remove();
            setdepartmentListSwitchVisible();
            departmentListSwitchAdapter.notifyDataSetChanged();
            scrollHorizontalListViewEnd();
        }
        // The empty check keeps remove(0) from throwing when the queue has nothing in it, for
        // example when back is pressed before the first load returns. In that case the screen
        // simply finishes.
        if (!orgInfoQueue.isEmpty()) {
            orgInfoQueue.remove(0);
        }

        if (orgInfoQueue.isEmpty()) {
            finish();
        } else {
            OrgTreeInfoResponse resp = orgInfoQueue.get(0);
            refreshUI(resp, false);
        }
    }

    /**
     * Scrolls the breadcrumb to its last item 100 ms later. The size is checked again when the
     * runnable runs, because the list may have been emptied in the meantime.
     */
    private void scrollHorizontalListViewEnd() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (departmentListSwitch.size() > 0) {
                    department_list_switch.smoothScrollToPosition(departmentListSwitch.size() - 1);
                }
            }
        }, 100);
    }
    /**
     * Network-mode twin of gotoParentOrgForLocalOrg. It works on networkOrgInfoQueue and calls the
     * NetworkOrgTreeInfoResponse overload of refreshUI.
     */
    private void gotoParentOrgForNetworkOrg() {
        list_dividing_lined.setVisibility(View.VISIBLE);
        lable_departmentd.setVisibility(View.VISIBLE);
        if(!departmentListSwitch.isEmpty()){
            departmentListSwitch.remove();
            setdepartmentListSwitchVisible();
            departmentListSwitchAdapter.notifyDataSetChanged();
            scrollHorizontalListViewEnd();
        }
        if (!networkOrgInfoQueue.isEmpty()) {
            networkOrgInfoQueue.remove(0);
        }

        if (networkOrgInfoQueue.isEmpty()) {
            finish();
        } else {
            NetworkOrgTreeInfoResponse resp = networkOrgInfoQueue.get(0);
            refreshUI(resp, false);
        }
    }

    /**
     * Reads the intent options, builds the list header, divider, label, breadcrumb and footer
     * around the org list, and then schedules the first load. The header and footer views must
     * exist before any load callback runs, because refreshUI and refreshQuickPersonUI use them
     * without checking for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.xt_nav_org_activity);
        departmentListSwitch = new LinkedList<OrgInfo>();
        partnerType = this.getIntent().getIntExtra("partnerType", 0);
        // This is the mode test that every later branch repeats. Only the queue it allocates is
        // non-null for the rest of the activity's life.
        if(AppPrefs.getIsNetworkOrgTreeInfo()||partnerType ==1){
            networkOrgInfoQueue = new LinkedList<NetworkOrgTreeInfoResponse>();
        }else{
            orgInfoQueue = new LinkedList<OrgTreeInfoResponse>();
        }
        openStatusActivity = true;
        mAct = this;
        contactStyle = ShellContextParamsModule.getInstance().getContactStyle();
        isMult = this.getIntent().getBooleanExtra("is_multiple_choice", true);
        isConfirmToShare = this.getIntent().getBooleanExtra("intent_is_confirm_to_share", false);
        isFromPersonSelect = this.getIntent().getBooleanExtra("intent_is_from_person_select", false);
        fromwhere = this.getIntent().getStringExtra("fromwhere");
        // This is an unchecked cast of the caller's list. A missing extra is replaced with an
        // empty ArrayList, so contains, add and clear never run on null.
        mSelectedPersons = (List<PersonDetail>) getIntent().getSerializableExtra("intent_selected_person");
        if (mSelectedPersons == null) {
            mSelectedPersons = new ArrayList<PersonDetail>();
        }
        // A blank or missing "orgId" leaves the field as "", and the first request then sends an
        // empty org id.
        String orgid = this.getIntent().getStringExtra("orgId");
        if (!StringUtils.isBlank(orgid)) {
            this.orgId = orgid;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because ListView.addHeaderView attaches it later. The row views
        // built by refreshQuickPersonUI go into person_select_header_layout inside it.
        LinearLayout headerView = (LinearLayout) inflater.inflate(com.melvenix.client.R.layout.xt_nav_org_quick_person, null);
        person_select_header_layout = (LinearLayout) headerView.findViewById(com.melvenix.client.R.id.person_select_header_layout);
        horizontalScoll_view = (HorizontalScrollView) headerView.findViewById(com.melvenix.client.R.id.horizontalScoll_view1);
        selectedPersonLayout = (LinearLayout) headerView.findViewById(com.melvenix.client.R.id.selected_person_layout1);
        list_dividing_line = (LinearLayout) headerView.findViewById(R.id.list_dividing_line);
        list_top_container1 = headerView.findViewById(com.melvenix.client.R.id.list_top_container1);
        // Kept hidden until refreshQuickPersonUI has people to show.
        list_top_container1.setVisibility(View.GONE);
        orgListAdapter = new OrgListAdapter(this);

        this.orgListView = (WaterMarkListView) this.findViewById(R.id.org_list);
        this.orgListView.setWaterMarkCompanyName(getResources().getString(R.string.app_name));
        this.orgListView.setWaterMarkUserName(Me.get().name);
        this.orgListView.setIsShowWaterMark(AppPrefs.getWaterMarkVisibal());
        // The header views are added in this order: the quick-person block, then the grey divider,
        // then the "subordinate department" label. That order is the order shown above the child
        // departments, and all of them are added before setAdapter is called.
        orgListView.addHeaderView(headerView);
        // 分割线
        list_dividing_lined = new View(this);
        // Both built-in headers use AbsListView.LayoutParams, which a ListView header needs. The
        // heights of 25 and 50 are raw pixels.
        list_dividing_lined.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 25));
        list_dividing_lined.setBackgroundColor(getResources().getColor(com.melvenix.client.R.color.downloaded_annex_operation_bg));
        // 下级部门标题
        lable_departmentd = new TextView(this);
        lable_departmentd.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 50));
        lable_departmentd.setPadding(30,0,0,0);
        lable_departmentd.setText(com.melvenix.client.R.string.subordinate_department);
        lable_departmentd.setBackgroundResource(R.color.common_all_bg);
        lable_departmentd.setTextSize(12);
        lable_departmentd.setGravity(Gravity.CENTER_VERTICAL);
        orgListView.addHeaderView(list_dividing_lined);
        orgListView.addHeaderView(lable_departmentd);
        department_list_switch= (RecyclerView)findViewById(com.melvenix.client.R.id.department_list_switch);
        // Fixed size lets the RecyclerView skip re-measuring itself when only breadcrumb items
        // change.
        department_list_switch.setHasFixedSize(true);
        // 水平显示部门路径
        mLayoutManager =new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        department_list_switch.setLayoutManager(mLayoutManager);
        departmentListSwitchAdapter = new DepartmentListSwitchAdapter(NavOrgActivity.this, departmentListSwitch);
        department_list_switch.setAdapter(departmentListSwitchAdapter);

        // A breadcrumb tap jumps straight to that org. It first removes entries from the front of
        // the breadcrumb and the queue so the reload will not be pushed twice, then reloads the
        // tapped org with isClickByTitle set.
        departmentListSwitchAdapter.setOnItemClickListener(new DepartmentListSwitchAdapter.OnRecyclerItemClickListener() {
            @Override
            public void itemClick(OrgInfo item, int position, RecyclerView.Adapter adapter) {
                list_dividing_lined.setVisibility(View.VISIBLE);
                lable_departmentd.setVisibility(View.VISIBLE);
                isClickByTitle = true;
                int size = departmentListSwitch.size();
                // This removes size - position - 1 entries. For example, with 4 breadcrumb entries
                // and a tap at position 1, two entries are removed from the front of the
                // breadcrumb and up to two from the queue. A tap at the last position removes
                // nothing.
                for (int i = 0;i < size -position - 1;i++){
                    departmentListSwitch.remove(0);
                    if (AppPrefs.getIsNetworkOrgTreeInfo()||partnerType==1) {
                        // The queue can be shorter than the breadcrumb, because parent entries are
                        // appended without a matching queue push. The size checks keep remove(0)
                        // from throwing.
                        if(networkOrgInfoQueue.size()>0)
                        networkOrgInfoQueue.remove(0);
                    }else {
                        if(orgInfoQueue.size()>0)
                            orgInfoQueue.remove(0);
                    }
                }
                // Runs with isClickByTitle true, so the callback re-renders this org without
                // pushing it onto the queue or the breadcrumb again.
                remoteLoadOrg(item,partnerType);
                setdepartmentListSwitchVisible();
                adapter.notifyDataSetChanged();
            }
        });

        // The footer is a separate inflation of the footer layout whose ly_org_footer container is
        // refilled by refreshUI. It stays hidden until a level has people to list there.
        footerView = inflater.inflate(com.melvenix.client.R.layout.xt_nav_org_list_footer, null);
        ly_org_footer = (LinearLayout) footerView.findViewById(com.melvenix.client.R.id.ly_org_footer);
        footerView.setVisibility(View.GONE);
        this.orgListView.addFooterView(footerView);
        this.orgListView.setAdapter(orgListAdapter);
        // 延迟加载首屏组织数据
        this.mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                remoteLoadOrg(null,partnerType);
            }
        }, 100);
        // These lists back the alphabet loader (getPersonToAddressbook and initStartValues).
        // personAdapter wraps sortedPersonDetails, so the loader refills that list in place rather
        // than replacing it.
        orgPersons = new ArrayList<PersonDetail>();
        sortedPersonDetails = new ArrayList<PersonDetail>();
        personAdapter = new XTColleagueAdapter(that, sortedPersonDetails, true, true, false);
    }

    /**
     * The left title button goes up one level, just like the back key, while the right button
     * closes the whole screen through the finish() override, which still returns the selection.
     */
    @Override
    protected void initTitleBar(){
        super.initTitleBar();
        getTitleBar().setTopTitle(com.melvenix.client.R.string.organizational_structure);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppPrefs.getIsNetworkOrgTreeInfo()||partnerType ==1) {
                    gotoParentOrgForNetworkOrg();
                } else {
                    gotoParentOrgForLocalOrg();
                }
            }
        });
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NavOrgActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openStatusActivity = false;
    }

    /**
     * The back key always returns true, so the framework never finishes the activity directly.
     * Leaving happens only through the navigate-up methods once their queue is empty.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (AppPrefs.getIsNetworkOrgTreeInfo()||partnerType ==1) {
                gotoParentOrgForNetworkOrg();
            } else {
                gotoParentOrgForLocalOrg();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    /**
     * Rebuilds the whole header block from scratch on each call: a head section when there are
     * heads, then a member section, with one row per person. In person-select mode rows toggle
     * selection; otherwise they open person info. When isShowAll is false the member rows can be
     * collapsed, depending on viewMore.
     */
    private void refreshQuickPersonUI(List<PersonDetail> personIds, List<PersonDetail> headPerson, boolean isShowAll) {
        if (isFromPersonSelect)
            getTitleBar().setRightBtnText(com.melvenix.client.R.string.btn_confirm);
        // Old rows are dropped before new ones are added, because the collapse and expand labels
        // call this method again with the same lists.
        person_select_header_layout.removeAllViews();
        list_top_container1.setVisibility(View.GONE);
        if (personIds == null || personIds.size() == 0) {
            list_top_container1.setVisibility(View.GONE);
        }
        // Clearing this flag means that later handoffs and the CollectionContactActivity result no
        // longer finish this screen, since a header is now on show.
        isNoHeaderPeople = false;
        list_top_container1.setVisibility(View.VISIBLE);
        // The divider and "department head" label are added only when there is at least one head,
        // so an org without heads starts directly with the member section.
        if (headPerson.size() > 0) {
            LinearLayout list_dividing_line = new LinearLayout(this);
            list_dividing_line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 25));
            list_dividing_line.setBackgroundColor(getResources().getColor(com.melvenix.client.R.color.downloaded_annex_operation_bg));
            TextView lable_department = new TextView(this);
            lable_department.setGravity(Gravity.CENTER_VERTICAL);
            lable_department.setLayoutParams(new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 50));
            lable_department.setPadding(30,0,0,0);
            lable_department.setText(com.melvenix.client.R.string.department_head);
            lable_department.setTextSize(12);
            lable_department.setBackgroundResource(R.color.common_all_bg);
            person_select_header_layout.addView(list_dividing_line);
            person_select_header_layout.addView(lable_department);
        }

        // Head rows use the response's PersonDetail objects as they are, with no cache lookup, in
        // both modes.
        for (PersonDetail person_ : headPerson) {

            person = person_ ;
                if (person == null) {
                    continue;
                }
                person.isDeptLeader = person_.isDeptLeader;
            person.isPartTimeJob=person_.isPartTimeJob;
                person.jobTitle = person_.jobTitle;

            LayoutInflater inflater = LayoutInflater.from(this);
            final View convertView = inflater.inflate(com.melvenix.client.R.layout.common_member_item, null);
            // The tag is the link that the click listeners and updatePersonHeaderLayout use to
            // find the person behind a row. Divider and label views carry no tag, so those passes
            // skip them.
            convertView.setTag(person);
            ImageView photo = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_avatar);
            ImageView view1 = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_open);
            TextView view2 = (TextView) convertView.findViewById(com.melvenix.client.R.id.partTimeJob);
            TextView person_name = (TextView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_tv_name);
            TextView person_department = (TextView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_tv_department);
            final ImageView righticon = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_righticon);
            ImageView tip_person_businesspartner = (ImageView) convertView.findViewById(com.melvenix.client.R.id.tip_person_businesspartner);
            TextView tv_unactivated=(TextView)convertView.findViewById(R.id.tv_unactivated);
            final ImageView lefticon = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
            // A hasOpened value of -1 shows the "canceled" text. Otherwise the "unactivated" text
            // is shown only when hasOpened() is false.
            if (person.hasOpened==-1) {
                tv_unactivated.setVisibility(View.VISIBLE);
                tv_unactivated.setText(getResources().getString(com.melvenix.client.R.string.canceled));
            }else {
                tv_unactivated.setVisibility(person.hasOpened() ? View.GONE : View.VISIBLE);
                if (!person.hasOpened())
                    tv_unactivated.setText(getResources().getString(R.string.unactivated));
            }
                tip_person_businesspartner.setVisibility(person.partnerType == 1 ? View.VISIBLE : View.GONE);
                String url = ImageLoaderUtils.getResizeUrl(((PersonDetail) person).photoUrl, 180);
                ImageLoaderUtils.displayImage(url, photo, com.melvenix.client.R.drawable.common_img_userpic_normal, false, 90);
                // The literal string "null" is treated like a missing value, so the name and job
                // title fields show empty text instead of the word.
                if (com.melvenix.android.util.StringUtils.hasText(person.name) && !"null".equals(person.name)) {
                    person_name.setText(person.name);
                } else {
                    person_name.setText("");
                }
                if (!StringUtils.isBlank(person.jobTitle) && !"null".equals(person.jobTitle.trim())) {
                    person_department.setText((person).jobTitle);
                } else {
                    person_department.setText("");
                }
                // In select mode the right arrow is hidden and the left icon shows a tick state.
                // The initial tick comes from mSelectedPersons.contains, which relies on
                // PersonDetail.equals.
                if (isFromPersonSelect) {
                    righticon.setVisibility(View.GONE);
                    lefticon.setVisibility(View.VISIBLE);
                    if (mSelectedPersons.contains(person)) {
                        lefticon.setImageResource(R.drawable.file_img_tick_down);
                        // In single choice, the row that starts out ticked is remembered so that
                        // choosing someone else can clear its tick.
                        if (!isMult) {
                            convertViewls = convertView;
                        }
                    } else {
                        lefticon.setImageResource(R.drawable.file_img_tick_normal);
                    }
                    // Toggles the tapped person. In single choice, picking a new person clears the
                    // list and unticks the remembered row first. For example, with A selected,
                    // tapping B clears the list, unticks A's row, remembers B's row and adds B.
                    // Tapping B again removes B and leaves nothing selected.
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PersonDetail person = (PersonDetail) v.getTag();
                            if (mSelectedPersons.contains(person)) {
                                mSelectedPersons.remove(person);
                                lefticon.setImageResource(R.drawable.file_img_tick_normal);
                            } else {
                                if (!isMult) {
                                    mSelectedPersons.clear();
                                    if (convertViewls != null) {
                                        ImageView checkBox = (ImageView) convertViewls.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
                                        checkBox.setImageResource(R.drawable.file_img_tick_normal);
                                    }
                                    convertViewls = convertView;
                                }
                                mSelectedPersons.add(person);
                                lefticon.setImageResource(R.drawable.file_img_tick_down);
                            }
                        }
                    });
                } else {
                    // Outside select mode the row shows the right arrow and opens the person-info
                    // screen.
                    righticon.setVisibility(View.VISIBLE);
                    convertView.setOnClickListener(quickPersonOnClickListener);
                }

                person_select_header_layout.addView(convertView);



        }
        // The member label is added when there are members, unless the only member is the current
        // user in select mode. Trace: personIds = [me] with isFromPersonSelect true makes all
        // three tests false, so no label is added, which matches the self row being skipped below.
        if (personIds.size() > 0) {
            LinearLayout list_dividing_line = new LinearLayout(this);
            list_dividing_line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 25));
            list_dividing_line.setBackgroundColor(getResources().getColor(com.melvenix.client.R.color.downloaded_annex_operation_bg));

            TextView lable_department = new TextView(this);
            lable_department.setGravity(Gravity.CENTER_VERTICAL);
            lable_department.setLayoutParams(new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 50));
            lable_department.setPadding(30,0,0,0);
            lable_department.setText(com.melvenix.client.R.string.department_member);
            lable_department.setTextSize(12);
            lable_department.setBackgroundResource(R.color.common_all_bg);
            if (personIds.size() != 1 || !Me.get().id.equals(personIds.get(0).id) || !isFromPersonSelect) {
                person_select_header_layout.addView(list_dividing_line);
                person_select_header_layout.addView(lable_department);
            }
        }
        // Counts member rows actually added. Rows skipped by continue do not increment it, so it
        // can be smaller than a person's index in personIds.
        int i = 0;
        for (PersonDetail person_ : personIds) {
            // Network mode uses the response's PersonDetail objects directly. Local mode swaps
            // each one for the cached record with the same id and skips ids the cache does not
            // return.
            if(AppPrefs.getIsNetworkOrgTreeInfo()||partnerType ==1){
            person = (PersonDetail)person_;
            }else{
                person = Cache.getPersonDetail(person_.id);
            }

                if (person == null) {
                    continue;
                }
                // In local mode these three fields are copied from the response entry onto the
                // cached record, so the row shows the per-department leader, part-time and job
                // title values.
                person.isDeptLeader = person_.isDeptLeader;
            person.isPartTimeJob=person_.isPartTimeJob;
                person.jobTitle = person_.jobTitle;
            // In select mode the current user is never offered as a choice, so their row is
            // skipped.
            if (person != null && Me.get().id.equals(person.id) && isFromPersonSelect) {
                continue;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            final View convertView = inflater.inflate(com.melvenix.client.R.layout.common_member_item, null);
            convertView.setTag(person);
            ImageView photo = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_avatar);
            ImageView view1 = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_open);
            TextView view2 = (TextView) convertView.findViewById(com.melvenix.client.R.id.partTimeJob);
            TextView person_name = (TextView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_tv_name);
            TextView person_department = (TextView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_tv_department);
            final ImageView righticon = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_righticon);
            ImageView tip_person_businesspartner = (ImageView) convertView.findViewById(com.melvenix.client.R.id.tip_person_businesspartner);
            TextView tv_unactivated=(TextView)convertView.findViewById(R.id.tv_unactivated);
            final ImageView lefticon = (ImageView) convertView.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
            if (person.hasOpened==-1) {
                tv_unactivated.setVisibility(View.VISIBLE);
                tv_unactivated.setText(getResources().getString(com.melvenix.client.R.string.canceled));
            }else {
                tv_unactivated.setVisibility(person.hasOpened() ? View.GONE : View.VISIBLE);
                if (!person.hasOpened())
                    tv_unactivated.setText(getResources().getString(R.string.unactivated));
            }
                String url = ImageLoaderUtils.getResizeUrl(((PersonDetail) person).photoUrl, 180);
                ImageLoaderUtils.displayImage(url, photo, com.melvenix.client.R.drawable.common_img_userpic_normal, false, 90);
                tip_person_businesspartner.setVisibility(person.partnerType == 1 ? View.VISIBLE : View.GONE);
                if (com.melvenix.android.util.StringUtils.hasText(person.name) && !"null".equals(person.name)) {
                    person_name.setText(person.name);
                } else {
                    person_name.setText("");
                }
                if (!StringUtils.isBlank(person.jobTitle) && !"null".equals(person.jobTitle.trim())) {
                    person_department.setText((person).jobTitle);
                } else {
                    person_department.setText("");
                }
                if (isFromPersonSelect) {
                    righticon.setVisibility(View.GONE);
                    lefticon.setVisibility(View.VISIBLE);
                    if (mSelectedPersons.contains(person)) {
                        lefticon.setImageResource(R.drawable.file_img_tick_down);
                        if (!isMult) {
                            convertViewls = convertView;
                        }
                    } else {
                        lefticon.setImageResource(R.drawable.file_img_tick_normal);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PersonDetail person = (PersonDetail) v.getTag();
                            if (mSelectedPersons.contains(person)) {
                                mSelectedPersons.remove(person);
                                lefticon.setImageResource(R.drawable.file_img_tick_normal);
                            } else {
                                if (!isMult) {
                                    mSelectedPersons.clear();
                                    if (convertViewls != null) {
                                        ImageView checkBox = (ImageView) convertViewls.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
                                        checkBox.setImageResource(R.drawable.file_img_tick_normal);
                                    }
                                    convertViewls = convertView;
                                }
                                mSelectedPersons.add(person);
                                lefticon.setImageResource(R.drawable.file_img_tick_down);
                            }
                        }
                    });
                } else {
                    righticon.setVisibility(View.VISIBLE);
                    convertView.setOnClickListener(quickPersonOnClickListener);
                }

                person_select_header_layout.addView(convertView);

            // Collapsing applies only when isShowAll is false, which is the case for calls from
            // refreshUI; leaf loads pass true and list everyone. While viewMore is true, the loop
            // stops after the third counted row and adds a label that expands the list.
            if (!isShowAll) {

                // Once viewMore is false, this block adds a collapse label after the last row, but
                // only when that row's index is above 2. For example, five members give five rows
                // and a collapse label at i = 4. Three members give an expand label at i = 2, and
                // after expanding, no collapse label, because 2 is not above 2.
                if (i < 2 || (!viewMore)) {
                    if (i == (personIds.size() - 1) && i > 2) {
                        TextView lable_department = new TextView(this);
                        lable_department.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
                        lable_department.setGravity(Gravity.CENTER);
                        lable_department.setText(com.melvenix.client.R.string.label_stop);
                        lable_department.setBackgroundResource(R.color.white);
                        lable_department.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                viewMore = true;
                                // personIds and headPerson are captured by this listener, so the
                                // rebuild reuses the same lists with the toggled viewMore.
                                refreshQuickPersonUI(personIds, headPerson, false);
                            }
                        });
                        person_select_header_layout.addView(lable_department);
                    }
                }

                // With viewMore true this runs at the third counted row. It appends the label that
                // sets viewMore to false and rebuilds, then breaks, so no further members are
                // drawn.
                if (i == 2&&viewMore) {
                    TextView lable_department = new TextView(this);
                    lable_department.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
                    lable_department.setGravity(Gravity.CENTER);
                    lable_department.setText(com.melvenix.client.R.string.search_common_tips_footer);
                    lable_department.setBackgroundResource(R.color.white);
                    lable_department.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewMore = false;
                            refreshQuickPersonUI(personIds, headPerson, false);
                        }
                    });
                    person_select_header_layout.addView(lable_department);
                    break;
                }

            }
            i++;
        }
        // The header block is shown, while the selected-person strip and the header layout's own
        // divider are hidden in every case.
        person_select_header_layout.setVisibility(View.VISIBLE);
        horizontalScoll_view.setVisibility(View.GONE);
        selectedPersonLayout.setVisibility(View.GONE);
        list_dividing_line.setVisibility(View.GONE);
    }

    /**
     * Collapse state for the member section. Only the expand and collapse labels change it, so it
     * carries over between levels and between rebuilds.
     */
    public boolean viewMore = true;

    /**
     * Renders one network-tree level: the footer, the header people and the child departments.
     * When the parent id is blank and isfooter is true, the footer shows the count from
     * getPersonIds and leads to the person list; otherwise the header is rebuilt and the footer
     * shows unassigned people.
     */
    private void refreshUI(NetworkOrgTreeInfoResponse orgTreeResp, boolean isfooter) {
        // The footer is reset first because ly_org_footer is reused between levels; without this,
        // rows from the previous level would pile up.
        footerView.setVisibility(View.GONE);
        ly_org_footer.removeAllViews();
        if (StringUtils.isBlank(orgTreeResp.getParentId()) && isfooter) {
        	if (orgTreeResp.getPersonIds().size() > 0) {
        		footerView.setVisibility(View.VISIBLE);
        		LayoutInflater inflater = LayoutInflater.from(this);
        		View ly_footer_view = inflater.inflate(com.melvenix.client.R.layout.xt_nav_org_list_footer, null);
        		TextView textView = (TextView) ly_footer_view.findViewById(com.melvenix.client.R.id.org_name);
                // The count is passed as a format argument to the noassigned_personnel string.
                textView.setText(getResources().getString(com.melvenix.client.R.string.noassigned_personnel,orgTreeResp.getPersonIds().size()));
                // Person counts appear only when the shell config value is exactly "1"; any other
                // value hides them.
                if (ShellSPConfigModule.getInstance().getIsShowPersonCount().equals("1")) {
                	textView.setVisibility(View.VISIBLE);
                } else {
                	textView.setVisibility(View.GONE);
                }
                ly_org_footer.addView(ly_footer_view);
                // In select mode the footer opens CollectionContactActivity with this level's
                // people; otherwise it opens XTNavOrgLastFragmentActivity.
                footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(isFromPersonSelect){
		                	gotoPersonSelectFrom(orgTreeResp);
		                } else {
		                    gotoNavOrgLastActivity(orgTreeResp);
		                }
						
					}
				});
        	}
        } else {
        	refreshQuickPersonUI(orgTreeResp.getPerson(),orgTreeResp.getheadPerson(), false);
			 // Only the network response has an unassigned-people list. When it is non-empty, the
			 // footer shows the count and opens those people on tap.
			 if(orgTreeResp.getUnallotPersons().size() >0){
				 footerView.setVisibility(View.VISIBLE);
					LayoutInflater inflater = LayoutInflater.from(this);
					View ly_footer_view = inflater.inflate(com.melvenix.client.R.layout.xt_nav_org_list_footer, null);
					TextView textView = (TextView) ly_footer_view.findViewById(com.melvenix.client.R.id.org_person_count);
					textView.setText(""+orgTreeResp.getUnallotPersons().size());
					if (ShellSPConfigModule.getInstance().getIsShowPersonCount().equals("1")) {
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setVisibility(View.GONE);
					}
					ly_org_footer.addView(ly_footer_view);
					footerView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							gotoUnallotPersonsActivity(orgTreeResp);

						}
					});
			}
        	 
        }
        
        // The child list is reloaded in both branches, so a level with no children leaves the
        // department list empty.
        this.orgListAdapter.reload(orgTreeResp.getChildren());
    }

    /**
     * Hides the breadcrumb when it is empty, or when its only entry has the same name as the
     * current network. For example, with a single entry named like
     * RuntimeConfig.getCurrentNetworkName() the breadcrumb is hidden, while two entries show it.
     */
    private void setdepartmentListSwitchVisible(){
        if((departmentListSwitch.size() == 1 && RuntimeConfig.getCurrentNetworkName().equals(departmentListSwitch.get(0).name))||departmentListSwitch.size()==0){
            department_list_switch.setVisibility(View.GONE);
        }else {
            department_list_switch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Local-tree version of refreshUI. The footer branch counts getPerson() instead of
     * getPersonIds(), and there is no unassigned-people footer.
     */
    private void refreshUI(OrgTreeInfoResponse orgTreeResp, boolean isfooter) {
        this.footerView.setVisibility(View.GONE);
        ly_org_footer.removeAllViews();
        if (StringUtils.isBlank(orgTreeResp.getParentId()) && isfooter) {
        	if(orgTreeResp.getPerson().size() >0){
                this.footerView.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(this);
                View ly_footer_view = inflater.inflate(com.melvenix.client.R.layout.xt_nav_org_list_footer, null);
                TextView textView = (TextView) ly_footer_view.findViewById(com.melvenix.client.R.id.org_name);
                textView.setText(getResources().getString(com.melvenix.client.R.string.noassigned_personnel, orgTreeResp.getPerson().size()));
                if (ShellSPConfigModule.getInstance().getIsShowPersonCount().equals("1")) {
                	textView.setVisibility(View.VISIBLE);
                } else {
                	textView.setVisibility(View.GONE);
                }
                ly_org_footer.addView(ly_footer_view);
                this.footerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(isFromPersonSelect){
                            gotoPersonSelectFrom(orgTreeResp);
                        } else {
                            gotoNavOrgLastActivity(orgTreeResp);
                        }
                    }
                });
            }
        } else {
        	        		refreshQuickPersonUI(orgTreeResp.getPerson(),orgTreeResp.getheadPerson(), false);

        }
        this.orgListAdapter.reload(orgTreeResp.getChildren());
    }

    /**
     * Requests one level and updates the queue, breadcrumb and UI from the callback. A null org
     * loads the orgId field. On failure only a toast is shown, and the queue and breadcrumb stay
     * as they were. A level with no children is handled as a leaf; a level with children becomes
     * the new current level.
     */
    private void remoteLoadOrg(final OrgInfo org,int partnerType) {
             if (AppPrefs.getIsNetworkOrgTreeInfo()||partnerType ==1){
                                NetworkOrgTreeInfoRequest netOrgRequest = new NetworkOrgTreeInfoRequest();
                                // Both inner branches send the orgId field's value, since the else
                                // branch sends "" only when orgId is already "".
                                if (org == null) {
                                    if(!"".equals(orgId)){
                                        netOrgRequest.setOrgId(orgId);
                                    }else{
                                        netOrgRequest.setOrgId("");
                                    }

                                } else {
                                    netOrgRequest.setOrgId(org.getId());
                                }
                                // Only the network request carries partnerType; the local request
                                // has no such field.
                                netOrgRequest.setPartenerType(partnerType);
                                NetInterface.doHttpRemote(NavOrgActivity.this, netOrgRequest, new NetworkOrgTreeInfoResponse(), new AsynCallback<Response>() {
                                    @Override
                                    public void callback(Response r) {
                                        if (!r.isSuccess()) {
                                            // A failed first load has no org name to show, so the
                                            // generic message is used; later failures name the org
                                            // that was tapped.
                                            if (org == null) {
                                                Toast.makeText(NavOrgActivity.this, com.melvenix.client.R.string.load_organization_failed, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(NavOrgActivity.this, getResources().getString(com.melvenix.client.R.string.load_which_organization_failed, org.getName()), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            netTreeResp = (NetworkOrgTreeInfoResponse) r;
                                            // A leaf level has no child departments. A blank
                                            // parent id here marks it as a top-level leaf, and
                                            // isOrgItemClick is set to false for any later
                                            // XTNavOrgLastFragmentActivity handoff.
                                            if (netTreeResp.getChildren().size() == 0) {
                                                if (StringUtils.isBlank(netTreeResp.getParentId())) {
                                                    isOrgItemClick = false;
                                                }
                                                // In select mode a leaf goes straight to
                                                // CollectionContactActivity with its people, and
                                                // nothing is pushed onto the queue or the
                                                // breadcrumb.
                                                if (isFromPersonSelect) {
                                                    gotoPersonSelectFrom(netTreeResp);
                                                } else {
                                                    ArrayList<PersonDetail> persons = netTreeResp.getPerson();
                                                    ArrayList<PersonDetail> getheadPerson = netTreeResp.getheadPerson();

                                                    // Leaf members are listed in full (isShowAll true)
                                                    // and the subordinate-department header rows are
                                                    // hidden, since there is no child list to label.
                                                    refreshQuickPersonUI(persons, getheadPerson, true);
                                                    list_dividing_lined.setVisibility(View.GONE);
                                                    lable_departmentd.setVisibility(View.GONE);
                                                    orgListAdapter.reload(new ArrayList<OrgInfo>());
                                                    if(!isClickByTitle) networkOrgInfoQueue.add(0, netTreeResp);
                                                    if(!isClickByTitle) {
                                                        department_list_switch.setVisibility(View.VISIBLE);
                                                        OrgInfo orgInfo = new OrgInfo();
                                                        orgInfo.name = netTreeResp.getName();
                                                        orgInfo.id = netTreeResp.getId();
                                                        departmentListSwitch.add(0, orgInfo);
                                                        // This repeats the setdepartmentListSwitchVisible
                                                        // test, minus the empty case, because the list can
                                                        // no longer be empty after the insert above.
                                                        if ((departmentListSwitch.size() == 1 && RuntimeConfig.getCurrentNetworkName().equals(departmentListSwitch.get(0).name))) {
                                                            department_list_switch.setVisibility(View.GONE);
                                                        } else {
                                                            department_list_switch.setVisibility(View.VISIBLE);
                                                        }

                                                        departmentListSwitchAdapter.notifyDataSetChanged();
                                                        scrollHorizontalListViewEnd();
                                                    }
                                                    // If this level has a parent whose name does not
                                                    // match any breadcrumb entry, an entry for the
                                                    // parent is appended at the end. The match is by
                                                    // name, not id, so two orgs with the same name share
                                                    // one entry.
                                                    if (!TextUtils.isEmpty(netTreeResp.getParentId())) {
                                                        boolean contain = false;
                                                        for (OrgInfo info : departmentListSwitch) {
                                                            if (netTreeResp.getParentName().equals(info.getName())) {
                                                                contain = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!contain) {
                                                            OrgInfo orgInfo = new OrgInfo();
                                                            orgInfo.setId(netTreeResp.getParentId());
                                                            orgInfo.setName(netTreeResp.getParentName());
                                                            departmentListSwitch.add(orgInfo);
                                                            setdepartmentListSwitchVisible();
                                                            departmentListSwitchAdapter.notifyDataSetChanged();
                                                            scrollHorizontalListViewEnd();
                                                        }
                                                    }
                                                    // Reset here so that only the load started by a
                                                    // breadcrumb tap skips the push.
                                                    isClickByTitle = false;
                                                }
                                            } else {
                                                // A level with children exists, so handoffs and the
                                                // person-select result will no longer close this
                                                // screen on their own.
                                                isOrgTreeBlank = false;
                                                networkCurResp = netTreeResp;
                                                if (!isClickByTitle) {
                                                    networkOrgInfoQueue.add(0, netTreeResp);
                                                }
                                                if(!isClickByTitle) {
                                                    department_list_switch.setVisibility(View.VISIBLE);
                                                    OrgInfo orgInfo = new OrgInfo();
                                                    orgInfo.name = netTreeResp.getName();
                                                    orgInfo.id = netTreeResp.getId();
                                                    departmentListSwitch.add(0, orgInfo);
                                                    setdepartmentListSwitchVisible();
                                                    departmentListSwitchAdapter.notifyDataSetChanged();
                                                    scrollHorizontalListViewEnd();
                                                }
                                                isClickByTitle = false;
                                                isOrgItemClick = true;
                                                netTreeResp.getChildren();
                                                // The list is hidden before refreshUI and shown
                                                // again 3000 ms later, whether or not it was hidden.
                                                if (myFlag) {
                                                    orgListView.setVisibility(View.GONE);
                                                    myFlag = false;
                                                }
                                                refreshUI(netTreeResp, false);
                                                // new Handler() binds to the Looper of the thread
                                                // running this callback and needs one on that
                                                // thread.
                                                new Handler().postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        orgListView.setVisibility(View.VISIBLE);
                                                    }
                                                }, 3000);
                                                if (!TextUtils.isEmpty(networkCurResp.getParentId())) {
                                                    boolean contain = false;
                                                    for (OrgInfo info : departmentListSwitch) {
                                                        if (networkCurResp.getParentName().equals(info.getName())) {
                                                            contain = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!contain) {
                                                        OrgInfo orgInfo = new OrgInfo();
                                                        orgInfo.setId(networkCurResp.getParentId());
                                                        orgInfo.setName(networkCurResp.getParentName());
                                                        departmentListSwitch.add(orgInfo);
                                                        setdepartmentListSwitchVisible();
                                                        departmentListSwitchAdapter.notifyDataSetChanged();
                                                        scrollHorizontalListViewEnd();
                                                    }
                                                }
                                                isload = true;
                                            }

                                        }
                                    }
                                });
                            }
             else {
                 // Local-tree branch. It mirrors the network branch step for step, using
                 // orgInfoQueue, curResp and the OrgTreeInfoResponse overloads.
                 OrgTreeInfoRequest request = new OrgTreeInfoRequest();
                 if (org == null) {
                     if(!"".equals(orgId)){
                         request.setOrgId(orgId);
                     }else{
                         request.setOrgId("");
                     }
                 } else {
                     request.setOrgId(org.getId());
                 }


                 NetInterface.doHttpRemote(NavOrgActivity.this, request, new OrgTreeInfoResponse(), new AsynCallback<Response>() {

                     @Override
                     public void callback(Response r) {
                         if (!r.isSuccess()) {
                             if (org == null) {
                                 Toast.makeText(NavOrgActivity.this, com.melvenix.client.R.string.load_organization_failed, Toast.LENGTH_SHORT).show();
                             } else {
                                 Toast.makeText(NavOrgActivity.this, getResources().getString(com.melvenix.client.R.string.load_which_organization_failed, org.getName()), Toast.LENGTH_SHORT).show();
                             }
                         } else {
                             // Stored in a field because the callback is an anonymous class and
                             // the value is also kept after the call ends.
                             orgTreeResp = (OrgTreeInfoResponse) r;

                             if (orgTreeResp.getChildren().size() == 0) {
                                 if (StringUtils.isBlank(orgTreeResp.getParentId())) {
                                     isOrgItemClick = false;
                                 }
                                 if (isFromPersonSelect) {
                                     // In select mode a local leaf hands off its cached members
                                     // without being pushed, just like the network branch.
                                     gotoPersonSelectFrom(orgTreeResp);
                                 } else {
                                     ArrayList<PersonDetail> persons = orgTreeResp.getPerson();
                                     ArrayList<PersonDetail> getheadPerson = orgTreeResp.getheadPerson();

                                     refreshQuickPersonUI(persons, getheadPerson, true);
                                     list_dividing_lined.setVisibility(View.GONE);
                                     lable_departmentd.setVisibility(View.GONE);
                                     orgListAdapter.reload(new ArrayList<OrgInfo>());
                                     if (!isClickByTitle) orgInfoQueue.add(0, orgTreeResp);
                                     if (!isClickByTitle) {
                                         department_list_switch.setVisibility(View.VISIBLE);
                                         OrgInfo orgInfo = new OrgInfo();
                                         orgInfo.name = orgTreeResp.getName();
                                         orgInfo.id = orgTreeResp.getId();
                                         departmentListSwitch.add(0, orgInfo);
                                         if ((departmentListSwitch.size() == 1 && RuntimeConfig.getCurrentNetworkName().equals(departmentListSwitch.get(0).name))) {
                                             department_list_switch.setVisibility(View.GONE);
                                         } else {
                                             department_list_switch.setVisibility(View.VISIBLE);
                                         }
                                         departmentListSwitchAdapter.notifyDataSetChanged();
                                         scrollHorizontalListViewEnd();
                                     }
                                     if (!TextUtils.isEmpty(orgTreeResp.getParentId())) {
                                         boolean contain = false;
                                         for (OrgInfo info : departmentListSwitch) {
                                             if (orgTreeResp.getParentName().equals(info.getName())) {
                                                 contain = true;
                                                 break;
                                             }
                                         }
                                         if (!contain) {
                                             OrgInfo orgInfo = new OrgInfo();
                                             orgInfo.setId(orgTreeResp.getParentId());
                                             orgInfo.setName(orgTreeResp.getParentName());
                                             departmentListSwitch.add(orgInfo);
                                             setdepartmentListSwitchVisible();
                                             departmentListSwitchAdapter.notifyDataSetChanged();
                                             scrollHorizontalListViewEnd();
                                         }
                                     }
                                     isClickByTitle = false;
                                 }
                             } else {

                                 // From here on, the steps match the network branch: push unless
                                 // the load came from a breadcrumb tap, add the breadcrumb entry,
                                 // render, and append the parent entry when its name is missing.
                                 isOrgTreeBlank = false;
                                 curResp = orgTreeResp;

                                 if (!isClickByTitle) {
                                     orgInfoQueue.add(0, orgTreeResp);
                                 }

                                 if (!isClickByTitle) {
                                     department_list_switch.setVisibility(View.VISIBLE);
                                     OrgInfo orgInfo = new OrgInfo();
                                     orgInfo.name = orgTreeResp.getName();
                                     orgInfo.id = orgTreeResp.getId();
                                     departmentListSwitch.add(0, orgInfo);
                                     setdepartmentListSwitchVisible();
                                     departmentListSwitchAdapter.notifyDataSetChanged();
                                     scrollHorizontalListViewEnd();
                                 }
                                 isClickByTitle = false;
                                 isOrgItemClick = true;
                                 orgTreeResp.getChildren();
                                 if (myFlag) {
                                     orgListView.setVisibility(View.GONE);
                                     myFlag = false;
                                 }
                                 refreshUI(orgTreeResp, false);
                                 new Handler().postDelayed(new Runnable() {

                                     @Override
                                     public void run() {
                                         orgListView.setVisibility(View.VISIBLE);
                                     }
                                 }, 3000);
                                 if (!TextUtils.isEmpty(orgTreeResp.getParentId())) {
                                     boolean contain = false;
                                     for (OrgInfo info : departmentListSwitch) {
                                         if (orgTreeResp.getParentName().equals(info.getName())) {
                                             contain = true;
                                             break;
                                         }
                                     }
                                     if (!contain) {
                                         OrgInfo orgInfo = new OrgInfo();
                                         orgInfo.setId(orgTreeResp.getParentId());
                                         orgInfo.setName(orgTreeResp.getParentName());
                                         departmentListSwitch.add(orgInfo);
                                         setdepartmentListSwitchVisible();
                                         departmentListSwitchAdapter.notifyDataSetChanged();
                                         scrollHorizontalListViewEnd();
                                     }
                                 }
                                 isload = true;
                             }

                         }
                     }
                 });
             }
    }

    /**
     * Builds the candidate list from the level's person ids via the cache, skipping ids the cache
     * does not return and the current user. It then opens CollectionContactActivity for a result;
     * the result is handled under the same request code in onActivityResult.
     */
    private void gotoPersonSelectFrom(OrgTreeInfoResponse orgTreeResp) {
        List<String> orgPersonIds = orgTreeResp.getPersonIds();
        List<PersonDetail> originalDatas = new ArrayList<PersonDetail>();

        for (String personId : orgPersonIds) {
            PersonDetail pd = Cache.getPersonDetail(personId);
            if (pd != null && !Me.get().id.equals(personId)) {
                originalDatas.add(pd);
            }
        }
        Intent intent = new Intent();
        intent.setClass(NavOrgActivity.this, CollectionContactActivity.class);
        intent.putExtra("is_multiple_choice", isMult);
        // The current selection goes with the request so the picker can show existing ticks. The
        // picker's answer replaces it in updateNewSelectedPersons.
        intent.putExtra("intent_selected_person", (Serializable) mSelectedPersons);
        intent.putExtra("intent_original_datas", (Serializable) originalDatas);
        intent.putExtra("intent_is_confirm_to_share", isConfirmToShare);
        intent.putExtra("intent_is_from_what", getResources().getString(com.melvenix.client.R.string.person_select_choose_item));
        intent.putExtra("intent_org_name", orgTreeResp.getName());
        intent.putExtra("fromwhere", fromwhere);
        startActivityForResult(intent, 291);
    }

    /**
     * Network version. Members come first, then heads, both taken as they are with the current
     * user skipped. A person present in both lists is added once for each list.
     */
    private void gotoPersonSelectFrom(NetworkOrgTreeInfoResponse orgTreeResp) {
        List<PersonDetail>  orgPerson=orgTreeResp.getPerson();
        List<PersonDetail>  orgPersonHeader=orgTreeResp.getheadPerson();
        List<PersonDetail> originalDatas = new ArrayList<PersonDetail>();

        for (PersonDetail person : orgPerson) {
            if (!Me.get().id.equals(person.id)) {
                originalDatas.add(person);
            }
        }
        for (PersonDetail person : orgPersonHeader) {
            if (!Me.get().id.equals(person.id)) {
                originalDatas.add(person);
            }
        }
        Intent intent = new Intent();
        intent.setClass(NavOrgActivity.this, CollectionContactActivity.class);
        intent.putExtra("is_multiple_choice", isMult);
        intent.putExtra("intent_selected_person", (Serializable) mSelectedPersons);
        intent.putExtra("intent_original_datas", (Serializable) originalDatas);
        intent.putExtra("intent_is_confirm_to_share", isConfirmToShare);
        intent.putExtra("intent_is_from_what", getResources().getString(com.melvenix.client.R.string.person_select_choose_item));
        intent.putExtra("intent_org_name", orgTreeResp.getName());
        intent.putExtra("fromwhere", fromwhere);
        startActivityForResult(intent, 291);
    }

    /**
     * Variant for a ready-made list. It uses the generic organizational-structure title as the org
     * name.
     */
    private void gotoPersonSelectFrom(List<PersonDetail> originalDatas) {
        Intent intent = new Intent();
        intent.setClass(NavOrgActivity.this, CollectionContactActivity.class);
        intent.putExtra("is_multiple_choice", isMult);
        intent.putExtra("intent_selected_person", (Serializable) mSelectedPersons);
        intent.putExtra("intent_original_datas", (Serializable) originalDatas);
        intent.putExtra("intent_is_confirm_to_share", isConfirmToShare);
        intent.putExtra("intent_is_from_what", getResources().getString(com.melvenix.client.R.string.person_select_choose_item));
        intent.putExtra("intent_org_name", getResources().getString(com.melvenix.client.R.string.organizational_structure));
        intent.putExtra("fromwhere", fromwhere);
        startActivityForResult(intent, 291);
    }

    /**
     * Opens the person list for a network level, sliding in from the right. If no level with
     * children has loaded and no header has been built, this screen is closed with super.finish(),
     * which sets no selection result here.
     */
    private void gotoNavOrgLastActivity(NetworkOrgTreeInfoResponse orgTreeResp) {
        Intent intent = new Intent();
        intent.setClass(NavOrgActivity.this, XTNavOrgLastFragmentActivity.class);
        intent.putExtra("orgName", orgTreeResp.getName());
        intent.putExtra("person", orgTreeResp.getPerson());
        intent.putExtra("isOrgItemClick", isOrgItemClick);
        startActivityForResult(intent, REQ_NAVORG_LAST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        if (isOrgTreeBlank && isNoHeaderPeople) {
            super.finish();
        }
    }
    /**
     * Same as gotoNavOrgLastActivity but passes the unassigned-people list, so the footer tap
     * shows only those people.
     */
    private void gotoUnallotPersonsActivity(NetworkOrgTreeInfoResponse orgTreeResp) {
        Intent intent = new Intent();
        intent.setClass(NavOrgActivity.this, XTNavOrgLastFragmentActivity.class);
        intent.putExtra("orgName", orgTreeResp.getName());
        intent.putExtra("person", orgTreeResp.getUnallotPersons());
        intent.putExtra("isOrgItemClick", isOrgItemClick);
        startActivityForResult(intent, REQ_NAVORG_LAST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        if (isOrgTreeBlank && isNoHeaderPeople) {
            super.finish();
        }
    }

    /**
     * Local-tree version of gotoNavOrgLastActivity with the same close rule.
     */
    private void gotoNavOrgLastActivity(OrgTreeInfoResponse orgTreeResp) {
        Intent intent = new Intent();
        intent.setClass(NavOrgActivity.this, XTNavOrgLastFragmentActivity.class);
        intent.putExtra("orgName", orgTreeResp.getName());
        intent.putExtra("person", orgTreeResp.getPerson());
        intent.putExtra("isOrgItemClick", isOrgItemClick);
        startActivityForResult(intent, REQ_NAVORG_LAST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        if (isOrgTreeBlank && isNoHeaderPeople) {
            super.finish();
        }
    }

    /**
     * Shows XTColleagueOrgNullActivity with a fade, then closes this screen one second later
     * through the finish() override, which still returns the selection.
     */
    private void gotoNavOrgNullActivity(boolean isAdmin) {
        Intent intent = new Intent();
        intent.setClass(NavOrgActivity.this, XTColleagueOrgNullActivity.class);
        intent.putExtra("IsAdmin", isAdmin);
        startActivity(intent);
        overridePendingTransition(com.melvenix.lib.R.anim.fade_in, com.melvenix.lib.R.anim.fade_out);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                NavOrgActivity.this.finish();
            }
        }, 1000);
    }

    /**
     * Replaces the selection in place, so the list object already passed to other screens and to
     * sendSelectResult stays the same. A null or empty result leaves the selection empty, and the
     * header ticks are then refreshed.
     */
    private void updateNewSelectedPersons(List<PersonDetail> itemsDetails) {
        mSelectedPersons.clear();
        if (itemsDetails != null && itemsDetails.size() > 0) {
            mSelectedPersons.addAll(itemsDetails);
        }

        updatePersonHeaderLayout(mSelectedPersons);
    }

    /**
     * Walks the direct children of the header block and re-ticks each row tagged with a
     * PersonDetail by contains. Dividers, labels and buttons have no tag and are skipped.
     */
    private void updatePersonHeaderLayout(List<PersonDetail> mSelectedPersons) {
        int count = person_select_header_layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = person_select_header_layout.getChildAt(i);
            PersonDetail person = (PersonDetail) view.getTag();
            if (person != null) {
                ImageView tick_image = (ImageView) view.findViewById(com.melvenix.client.R.id.common_member_item_iv_lefticon);
                if (mSelectedPersons.contains(person)) {
                    tick_image.setImageResource(R.drawable.file_img_tick_down);
                } else {
                    tick_image.setImageResource(R.drawable.file_img_tick_normal);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the person list closes this screen through the finish() override, so
        // the selection is still returned.
        if (requestCode == REQ_NAVORG_LAST) {
            if (Activity.RESULT_OK == resultCode) {
                this.finish();
            }
        } else if (requestCode == 291) {
            // This reads the picker's result intent; the code uses data without checking it for
            // null.
            List<PersonDetail> itemsDetails = (List<PersonDetail>) data.getSerializableExtra("intent_selected_from");
            boolean is_confrim_to_end = data.getBooleanExtra("intent_is_confirm_to_end", false);
            // When the picker confirms the final choice, its intent becomes this screen's result
            // as it is. super.finish() is used so sendSelectResult does not overwrite that result
            // with mSelectedPersons.
            if (is_confrim_to_end) {
                setResult(RESULT_OK, data);
                super.finish();
            } else {
                updateNewSelectedPersons(itemsDetails);
                // If nothing else is on show here (no child levels and no header people), this
                // screen closes after the picker returns instead of showing an empty tree.
                if (isOrgTreeBlank && isNoHeaderPeople) {
                    this.finish();
                }
            }

        }
    }

    /**
     * Section letter of the previous entry. It is kept across initStartValues calls, so a second
     * pass compares its first entry with the last letter of the previous pass.
     */
    String charNumCompare;

    /**
     * Creates an empty bucket for "#" and for each letter A to Z. Only these keys receive people,
     * and the TreeMap keeps them in that order because '#' sorts before 'A'.
     */
    private void initSlideAlphabetContent() {
        person_detail_fav = new TreeMap<String, List<PersonDetail>>();

        person_detail_fav.put("#", new ArrayList<PersonDetail>());
        person_detail_fav.put("A", new ArrayList<PersonDetail>());
        person_detail_fav.put("B", new ArrayList<PersonDetail>());
        person_detail_fav.put("C", new ArrayList<PersonDetail>());
        person_detail_fav.put("D", new ArrayList<PersonDetail>());
        person_detail_fav.put("E", new ArrayList<PersonDetail>());
        person_detail_fav.put("F", new ArrayList<PersonDetail>());
        person_detail_fav.put("G", new ArrayList<PersonDetail>());
        person_detail_fav.put("H", new ArrayList<PersonDetail>());
        person_detail_fav.put("I", new ArrayList<PersonDetail>());
        person_detail_fav.put("J", new ArrayList<PersonDetail>());
        person_detail_fav.put("K", new ArrayList<PersonDetail>());
        person_detail_fav.put("L", new ArrayList<PersonDetail>());
        person_detail_fav.put("M", new ArrayList<PersonDetail>());
        person_detail_fav.put("N", new ArrayList<PersonDetail>());
        person_detail_fav.put("O", new ArrayList<PersonDetail>());
        person_detail_fav.put("P", new ArrayList<PersonDetail>());
        person_detail_fav.put("Q", new ArrayList<PersonDetail>());
        person_detail_fav.put("R", new ArrayList<PersonDetail>());
        person_detail_fav.put("S", new ArrayList<PersonDetail>());
        person_detail_fav.put("T", new ArrayList<PersonDetail>());
        person_detail_fav.put("U", new ArrayList<PersonDetail>());
        person_detail_fav.put("V", new ArrayList<PersonDetail>());
        person_detail_fav.put("W", new ArrayList<PersonDetail>());
        person_detail_fav.put("X", new ArrayList<PersonDetail>());
        person_detail_fav.put("Y", new ArrayList<PersonDetail>());
        person_detail_fav.put("Z", new ArrayList<PersonDetail>());
    }

    /**
     * Resets the buckets, then reads all cached people on a worker task and files each one under
     * an initial. The success callback flattens the buckets into sortedPersonDetails and refreshes
     * personAdapter; fail does nothing.
     */
    private void getPersonToAddressbook() {
        initSlideAlphabetContent();
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object data) {
                initStartValues();
                personAdapter.notifyDataSetChanged();
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void run(Object data) throws AbsException {
                orgPersons = Cache.getAllPersonList("contact_select");

                for (PersonDetail model : orgPersons) {
                    // The first character of the name goes through the pinyin first-letter helper
                    // and is upper-cased. If the trimmed first line is a single A-Z letter it
                    // becomes the sort key, otherwise "#".
                    String charNum = PinyinUtils.pinyinFirstLetter(model.name.substring(0, 1)).toUpperCase();
                    Scanner scanner = new Scanner(charNum);
                    if (scanner.nextLine().trim().matches("[A-Z]")) {

                        model.stort = charNum;
                    } else {
                        model.stort = "#";
                    }
                    // Only keys created by initSlideAlphabetContent are filed, so a person whose
                    // key is missing is left out of the list.
                    if (person_detail_fav.containsKey(model.stort)) {
                        person_detail_fav.get(model.stort).add(model);
                    }
                    scanner.close();
                }
            }

            @Override
            public void fail(Object data, AbsException exception) {
            }
        });
    }

    /**
     * Flattens the buckets in key order into sortedPersonDetails and flags the first person of
     * each new letter. Trace: [#x, A1, A2, B1] with charNumCompare unset gives #x unflagged (it
     * only sets "#"), A1 flagged, A2 unflagged and B1 flagged.
     */
    private void initStartValues() {
        sortedPersonDetails.clear();
        final List<PersonDetail> sortedAddressBooks = new ArrayList<PersonDetail>();

        // An empty or missing person list leaves sortedPersonDetails empty, since it was cleared
        // above.
        if (orgPersons != null && orgPersons.size() > 0) {
            Iterator<List<PersonDetail>> userIterator = person_detail_fav.values().iterator();
            while (userIterator.hasNext()) {
                List<PersonDetail> userList = userIterator.next();
                Iterator<PersonDetail> userListSub = userList.iterator();
                while (userListSub.hasNext()) {
                    PersonDetail userEntity = userListSub.next();
                    if (!com.melvenix.android.util.StringUtils.hasText(charNumCompare)) {
                        charNumCompare = userEntity.stort;
                    } else if (!charNumCompare.equals(userEntity.stort)) {
                        charNumCompare = userEntity.stort;
                        userEntity.isFirstAlphabet = true;
                    }

                    sortedAddressBooks.add(userEntity);
                }
            }
        }

        if (sortedAddressBooks.size() > 0) {
            sortedPersonDetails.addAll(sortedAddressBooks);
        }

    }

    /**
     * Renders the child departments of the current level. Tapping a row loads that department
     * through remoteLoadOrg, which pushes it as the new current level.
     */
    private class OrgListAdapter extends CommonListAdapter<OrgInfo> {
        public OrgListAdapter(Context context) {
            super(context, com.melvenix.client.R.layout.xt_nav_org_list_item);
        }

        @Override
        protected void render(final OrgInfo item, View view, int position) {
            // The holder is kept in the view's tag, so recycled rows skip the findViewById calls.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.orgName = (TextView) view.findViewById(com.melvenix.client.R.id.org_name);
                viewHolder.orgPersonCount = (TextView) view.findViewById(com.melvenix.client.R.id.org_person_count);
                viewHolder.tip_org_businesspartner = (ImageView) view.findViewById(com.melvenix.client.R.id.tip_org_businesspartner);
                viewHolder.dividingLine = view.findViewById(R.id.list_dividing_line);
                view.setTag(viewHolder);
            }
            viewHolder.orgName.setText(item.getName());
            viewHolder.orgPersonCount.setText(item.getPersonCount());

            // The count is shown only when the config value is "1" and partnerType is not 1; all
            // other cases hide it.
            if (ShellSPConfigModule.getInstance().getIsShowPersonCount().equals("1")) {
                viewHolder.orgPersonCount.setVisibility(View.GONE);
                // 合作伙伴时不显示人数
                if(partnerType !=1){
                    viewHolder.orgPersonCount.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.orgPersonCount.setVisibility(View.GONE);
            }
            // The last row's divider is made INVISIBLE rather than GONE, so the row keeps its
            // height while no line is drawn.
            if (position == getCount() - 1) {
                viewHolder.dividingLine.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.dividingLine.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A row tap sets this back to true before loading. isClickByTitle is left
                    // untouched, so unless a breadcrumb tap is still pending, the result is pushed
                    // onto the queue and the breadcrumb.
                    isOrgItemClick = true;
                    remoteLoadOrg(item,partnerType);
                }
            });
            // The partner badge shows only for orgs whose own partnerType is 1, separate from the
            // activity's partnerType.
            if (item.partnerType == 1) {
                viewHolder.tip_org_businesspartner.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tip_org_businesspartner.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the four child views of one department row so render can rebind them without
         * looking them up again.
         */
        class ViewHolder {
            TextView orgName;
            TextView orgPersonCount;
            View dividingLine;
            ImageView tip_org_businesspartner;
        }

    }

}
