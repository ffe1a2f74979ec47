/*
 * Shows the contacts tab: a list of colleagues under a header of navigation rows, with a footer
 * count and a touch strip for jumping to an initial letter. getPersonToAddressbook loads favorite
 * and common persons from Cache through TaskManager. Its run step sorts them into the
 * person_detail_fav buckets keyed by group character, and its success step flattens those buckets
 * in key order into sortedPersonDetails, the very list the adapter shows. The contact style in
 * mScheme picks the grouping: "A" buckets by pinyin initial and shows the letter strip, while "B"
 * lists favorites and then all common persons. A reload runs when the view is built, on the
 * recent-contacts broadcast, and when a launched screen returns a matching result code.
 */
package com.melvenix.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dailog.ColleaguesDialog;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.XTColleagueCommonAdapter;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.FavoriteRequest;
import com.dornemex.eas.eclite.message.FavoriteResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.GroupListActivity;
import com.dornemex.eas.eclite.ui.NavOrgActivity;
import com.dornemex.eas.eclite.ui.PersonAllSearchActivity;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.widget.OnDoubleClick;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class XTColleagueFragment extends KDBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Serves as the request code when a person's info screen is opened, and also as the result
     * code that screen must return for onActivityResult to reload the list.
     */
    public static final int PERSON_FAV_INTENT = 4386;
    /**
     * Request code shared by the search, org and chat screens; a RESULT_OK return under this code
     * reloads the contacts.
     */
    public static final int REQ_PERSON_ALL = 1;

    /**
     * Holds one character per touch band of the letter strip, in the same order the bucket keys
     * sort in the TreeMap. Its 26 characters match band indexes 0 to 25. The "!" band means scroll
     * to the very top.
     */
    private String alphabet = "!*ABCDEFGHJKLMNOQRSTVWXYZb";

    /**
     * Replaced in initViewsValue by the configured style before any load reads it. "A" groups
     * persons by initial letter, "B" uses one flat group, and any other value creates no buckets.
     */
    private String mScheme = "A";

    private ColleaguesDialog colleaguesDialog = null;

    /**
     * Marks a load in progress so that overlapping triggers return early; run sets it and success
     * or fail clears it.
     */
    private AtomicBoolean isUpdating = new AtomicBoolean(false);

    /**
     * 收到最近联系人广播时刷新通讯录
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        // The filter also delivers connectivity changes, but only the recent-contacts action
        // triggers a reload.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.dornemex.xt.recent_contacts")) {
                XTColleagueFragment.this.getPersonToAddressbook();
            }

        }
    };

    /**
     * After a load this refers to the same list object as commonList.
     */
    private List<PersonDetail> allPersonList;
    private List<PersonDetail> commonList;
    private List<PersonDetail> favList;

    private LinearLayout mHeaderLayout;
    private XTColleagueCommonAdapter searchAdapter;
    private ListView searchListView;
    /**
     * Flattened display order shared with searchAdapter. It is cleared and refilled in place and
     * never replaced, so notifyDataSetChanged is enough to refresh the list.
     */
    private List<PersonDetail> sortedPersonDetails;
    private TextView personSizeText;
    /**
     * Buckets keyed by group character. TreeMap's natural String order puts "!" and "*" before
     * "A".."Z" and "b" last, and "*" before "a" for style B; this is the order the list shows.
     */
    private TreeMap<String, List<PersonDetail>> person_detail_fav;
    private ImageView alphabetButton;

    private TitleBar mTitleBar;
    private TextView searchET;
    private View navOrgMenu;
    private View partnerOrgMenu;
    private View myGroupMenu;
    private View publicAccountMenu;
    /**
     * Group key of the last person initStartValues saw. It is kept across reloads, so the first
     * person of a later reload is flagged as a group start when its key differs from the previous
     * load's last key.
     */
    String charNumCompare;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.dornemex.xt.recent_contacts");

        mActivity.registerReceiver(myBroadcastReceiver, intentFilter);
        View view = inflater.inflate(R.layout.act_fag_colleague, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLayout must run first: initViewsValue binds the adapter to the list view it finds,
        // and starts a load whose success touches alphabetButton and personSizeText.
        initLayout(view);
        initViewsValue();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onViewCreated has looked up every view they use.
        initViewsEvent();
    }

    @Override
    public void onShowInParentActivity(Activity parentActivity) {
        TrackUtil.traceEvent(parentActivity, "bottombar_contact");
        OnDoubleClick onDoubleClick = new OnDoubleClick();
        onDoubleClick.setDoubleClickAction(new OnDoubleClick.DoubleClickAction() {
            @Override
            public void doubleClickCallBack() {
                searchListView.smoothScrollToPosition(0);
            }
        });
        // The host must be a HomeMainFragmentActivity, or this cast throws. The title bar belongs
        // to the host, so the invite button's state and click handler are set again each time this
        // tab is shown.
        mTitleBar = ((HomeMainFragmentActivity) parentActivity).getTitleBar();
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_invite);
        // The invite button shows when the invitation setting is "1", or when it is "0" and
        // Me.get().isAdmin() is true; any other value hides it. The same rule gates the prompt
        // dialog in getPersonToAddressbook.
        if (!"1".equals(ShellSPConfigModule.getInstance().getInvitation())
                && !("0".equals(ShellSPConfigModule.getInstance().getInvitation()) && Me.get().isAdmin())) {
            mTitleBar.setRightBtnStatus(View.INVISIBLE);
        } else {
            mTitleBar.setRightBtnStatus(View.VISIBLE);
        }
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.checkIsAdmin(mActivity, getString(R.string.tongxunlu));
            }
        });

    }

    protected void initLayout(View view) {
        searchListView = (ListView) view.findViewById(R.id.colleague_list);

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and handed to addHeaderView. The search box and the menu rows
        // are looked up inside this header.
        mHeaderLayout = (LinearLayout) inflater.inflate(R.layout.act_colleague_list_header, null);
        searchListView.addHeaderView(mHeaderLayout);

        // Footer holding the contact count text. It is added as non-selectable so the list does
        // not treat it as an item.
        personSizeText = new TextView(mActivity);
        personSizeText.setTextColor(getResources().getColor(R.color.common_textcolor_fourthary));
        personSizeText.setGravity(Gravity.CENTER_HORIZONTAL);
        personSizeText.setPadding(0, 80, 0, 80);
        personSizeText.setTextSize(18);
        searchListView.addFooterView(personSizeText, null, false);

        searchET = (TextView) mHeaderLayout.findViewById(R.id.txtSearchedit);
        navOrgMenu = mHeaderLayout.findViewById(R.id.navOrgMenu);
        // Partner type 1 hides the own-organisation row and 0 hides the partner row; any other
        // value keeps both.
        if (ShellSPConfigModule.getInstance().getPartnerType() == 1) {
            navOrgMenu.setVisibility(View.GONE);
        }
        partnerOrgMenu = mHeaderLayout.findViewById(R.id.partnerOrgMenu);
        if (ShellSPConfigModule.getInstance().getPartnerType() == 0) {
            partnerOrgMenu.setVisibility(View.GONE);
        }

        myGroupMenu = mHeaderLayout.findViewById(R.id.my_group_layout);
        publicAccountMenu = mHeaderLayout.findViewById(R.id.public_account_layout);
        // The public-account row and its divider line are hidden or shown together, depending on
        // the company check on Me.
        if (Me.isKingdeeCompany()) {
            publicAccountMenu.setVisibility(View.GONE);
            mHeaderLayout.findViewById(R.id.item_public_down_line).setVisibility(View.GONE);
        } else {
            publicAccountMenu.setVisibility(View.VISIBLE);
            mHeaderLayout.findViewById(R.id.item_public_down_line).setVisibility(View.VISIBLE);
        }
        alphabetButton = (ImageView) view.findViewById(R.id.alphabetButton);
    }

    public void initViewsValue() {
        // Read only here, so a change of contact style applies only when the view is created
        // again.
        mScheme = ShellContextParamsModule.getInstance().getContactStyle();

        favList = new ArrayList<>();
        commonList = new ArrayList<>();
        allPersonList = new ArrayList<>();
        sortedPersonDetails = new ArrayList<>();

        // The adapter is bound to sortedPersonDetails itself, so later loads only need to refill
        // that list.
        searchAdapter = new XTColleagueCommonAdapter(mActivity, sortedPersonDetails, null, true,
                false);
        searchListView.setAdapter(searchAdapter);

        getPersonToAddressbook();
    }

    private void initViewsEvent() {
        searchListView.setOnItemClickListener(this);

        mHeaderLayout.findViewById(R.id.txtSearchedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search returns under REQ_PERSON_ALL, so a RESULT_OK from it reloads the list.
                gotoPersonAllSreachActivity();
                TrackUtil.traceEvent(mActivity, "contact_search");
                TrackUtil.traceEvent(mActivity, "contact_total");

            }
        });

        navOrgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Org screens open only when a network is available; otherwise T.showShort is
                // called with the socket-timeout message.
                if (!NetworkStateReceiver.isNetworkAvailable()) {
                    com.dornemex.eas.eclite.ui.utils.T.showShort(mActivity, R.string.error_socket_timeout_error);
                } else {
                    // Opens with partnerType 0, the own-organisation entry.
                    gotoOrgActivity(0);
                    TrackUtil.traceEvent(mActivity, "contact_org_open");
                    TrackUtil.traceEvent(mActivity, "contact_org");
                    TrackUtil.traceEvent(mActivity, "contact_total");
                }
            }
        });
        partnerOrgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkStateReceiver.isNetworkAvailable()) {
                    com.dornemex.eas.eclite.ui.utils.T.showShort(mActivity, R.string.error_socket_timeout_error);
                } else {
                    // Opens with partnerType 1, the partner entry.
                    gotoOrgActivity(1);
                    TrackUtil.traceEvent(mActivity, "contact_org_open");
                    TrackUtil.traceEvent(mActivity, "contact_org");
                    TrackUtil.traceEvent(mActivity, "contact_total");
                }
            }
        });
        myGroupMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gotoMyGroupActivity();
                TrackUtil.traceEvent(mActivity, "contact_muiltsession_open");
                TrackUtil.traceEvent(mActivity, "contact_muiltsession");
                TrackUtil.traceEvent(mActivity, "contact_total");
            }
        });

        publicAccountMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoPublicSubscriptionActivity();
                TrackUtil.traceEvent(mActivity, "contact_pubacc_open");
                TrackUtil.traceEvent(mActivity, "contact_public");
                TrackUtil.traceEvent(mActivity, "contact_total");
            }
        });

        alphabetButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float height = alphabetButton.getHeight();
                float y = event.getY();

                // 索引图分为 26 段，每段占高度的 1/26
                int sectionOfScreen = (int) ((y / height) / 0.03846154f);
                // 0.03846154 is about 1/26, so (y / height) / 0.0385 gives the band. For example,
                // height 520 and y 130 give 0.25 / 0.0385 = 6.5, which truncates to 6, "E" in
                // alphabet. Touches dragged above or below the strip give bands outside 0..25 and
                // are clamped here.
                if (sectionOfScreen < 0) {
                    sectionOfScreen = 0;
                } else if (sectionOfScreen > 25) {
                    sectionOfScreen = 25;
                }
                String letter = String.valueOf(alphabet.charAt(sectionOfScreen));
                // Turns the letter into a list index, or a -1 or -2 marker, through getCharAt.
                int position = getCharAt(letter);
                switch (event.getAction()) {
                    // ACTION_DOWN has no break. A press swaps in the pressed image and then falls
                    // through to scroll the same way a move does.
                    case MotionEvent.ACTION_DOWN:
                        alphabetButton.setImageResource(R.drawable.college_img_a_z_press);
                    case MotionEvent.ACTION_MOVE:
                        // -2 is the "!" band and jumps to the header row. -1 means no person has
                        // that key, so the list stays where it is.
                        if (position == -2) {
                            searchListView.setSelection(0);
                        } else if (position != -1) {
                            // The adapter index plus the header count gives the ListView position.
                            searchListView.setSelection(position + searchListView.getHeaderViewsCount());
                        }
                        break;
                    default:
                        // Up, cancel and any other action restore the normal strip image.
                        alphabetButton.setImageResource(R.drawable.college_img_a_z_normal);
                        break;
                }
                // Consuming every event keeps later move events coming to this listener.
                return true;
            }

        });

    }

    /**
     * Scans sortedPersonDetails linearly and returns the index of the first person whose stort
     * equals letter. Because the list is in group order, that match is the start of the group. It
     * returns -1 when no person has the key, and -2 for "!" without scanning.
     */
    public int getCharAt(String letter) {
        if (!("!").equals(letter)) {
            for (int i = 0; i < sortedPersonDetails.size(); i++) {
                PersonDetail contact = sortedPersonDetails.get(i);
                String firstAlphabet = contact.stort;
                if (firstAlphabet.toString().equals(letter)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -2;
        }
    }

    /**
     * 按首字母分类排序
     */

    private void initSlideAlphabetContent() {
        person_detail_fav = new TreeMap<String, List<PersonDetail>>();
        // Style A creates every bucket up front: "!", favorites under "*", A to Z, and "b" for
        // names whose initial is not a letter. Only keys created here can receive persons in run.
        if ("A".equals(mScheme)) {
            person_detail_fav.put("!", new ArrayList<PersonDetail>());
            person_detail_fav.put("*", new ArrayList<PersonDetail>());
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
            person_detail_fav.put("b", new ArrayList<PersonDetail>());
        } else if ("B".equals(mScheme)) {
            person_detail_fav.put("*", new ArrayList<PersonDetail>());
            person_detail_fav.put("a", new ArrayList<PersonDetail>());
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the tab dismisses the prompt and clears the inherited isHasShow flag, so the
        // prompt may appear again after a later load.
        if (hidden && colleaguesDialog != null && colleaguesDialog.isShowing()) {
            this.colleaguesDialog.dismiss();
            this.isHasShow = false;
        }
    }

    private void getPersonToAddressbook() {
        // Returns at once while a load is marked in progress; that trigger is dropped, not queued.
        if (isUpdating.get()) {
            return;
        }

        // run fills the buckets and success flattens and displays them. fail only clears the flag,
        // so the previous list stays on screen.
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object result) {
                // Rebuilds sortedPersonDetails from the buckets run just filled.
                initStartValues();
                isUpdating.set(false);
                if ("A".equals(mScheme)) {
                    alphabetButton.setVisibility(View.VISIBLE);
                } else {
                    alphabetButton.setVisibility(View.GONE);
                }
                searchAdapter.notifyDataSetChanged();
                int contactListSize = getShowContactSize();
                // The count footer and prompt apply only to style A with fewer than 7 contacts.
                // For example, 5 other people sets the footer to 5 followed by the gelianxiren
                // text, while 7 or more returns here and leaves the footer text as it was.
                if(!("A".equals(mScheme)) || contactListSize >= 7){
                    return;
                }
                personSizeText.setText(contactListSize + getString(R.string.gelianxiren));
                // isOnHidden and isHasShow are inherited. The prompt is offered at most once until
                // onHiddenChanged clears isHasShow.
                if (isOnHidden || isHasShow) {
                    return;
                }
                isHasShow = true;
                // Goes on only when isMaskingPrompt() returns true.
                if (!AppSPConfigModule.getInstance().isMaskingPrompt()) {
                    return;
                }
                // Created on first need and reused by later loads.
                if (colleaguesDialog == null) {
                    colleaguesDialog = new ColleaguesDialog(mActivity);
                }
                // Assumes the host is a HomeMainFragmentActivity; its footer height and the
                // contact count are passed to the dialog.
                final int footerHeight = ((HomeMainFragmentActivity) mActivity).getFooterViewHeight();
                if ("1".equals(ShellSPConfigModule.getInstance().getInvitation())
                        || ("0".equals(ShellSPConfigModule.getInstance().getInvitation()) && Me.get()
                        .isAdmin())) {
                    colleaguesDialog.showColleagueDialog(footerHeight, contactListSize);
                }

                // Hides the count footer here; the dismiss listener below shows it again.
                personSizeText.setVisibility(View.INVISIBLE);
                colleaguesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        personSizeText.setVisibility(View.VISIBLE);
                    }
                });
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void run(Object object) throws AbsException {
                isUpdating.set(true);

                // Fresh buckets on each load, so persons from an earlier load do not linger.
                initSlideAlphabetContent();
                commonList = Cache.getCommonNewPerson();
                favList = Cache.getFavoriteNewPerson();
                // Same list object, not a copy, so the stort keys written below land on the
                // PersonDetail objects Cache returned.
                allPersonList = commonList;

                if (favList != null && favList.size() > 0) {
                    // Favorites go into "*" under both styles; a null or empty favorite list adds
                    // nothing.
                    person_detail_fav.get("*").addAll(favList);
                }

                if ("A".equals(mScheme)) {
                    for (PersonDetail personDetail : allPersonList) {
                        // The person whose name equals R.string.yunzhijiatuandui is left out of
                        // the letter groups.
                        if (!getString(R.string.yunzhijiatuandui).equals(personDetail.name)) {
                            // The key comes from PinyinUtils.pinyinFirstLetter of the name's first
                            // character, upper-cased. If that result, trimmed, is exactly one
                            // letter A to Z, it becomes the group key; anything else goes to "b".
                            String firstAlphabet = PinyinUtils.pinyinFirstLetter(
                                    personDetail.name.substring(0, 1)).toUpperCase();
                            Scanner scanner = new Scanner(firstAlphabet);
                            if (scanner.nextLine().trim().matches("[A-Z]")) {
                                personDetail.stort = firstAlphabet;
                            } else {
                                personDetail.stort = "b";
                            }
                            if (person_detail_fav.containsKey(personDetail.stort)) {
                                person_detail_fav.get(personDetail.stort).add(personDetail);
                            }

                            scanner.close();
                        }

                    }
                } else if ("B".equals(mScheme)) {

                    // A null or empty common list gives one placeholder entry in group "a", named
                    // from R.string.ninghaimeiyoulianxirenheren with identity_postion "5".
                    if (commonList != null && commonList.size() > 0) {
                        person_detail_fav.get("a").addAll(commonList);
                    } else {
                        PersonDetail add = new PersonDetail();
                        add.name = getString(R.string.ninghaimeiyoulianxirenheren);
                        add.identity_postion = "5";
                        add.stort = "a";
                        person_detail_fav.get("a").add(add);
                    }
                }

            }

            @Override
            public void fail(Object exception, AbsException e) {
                isUpdating.set(false);
            }
        });
    }

    // 按字母分组顺序合并联系人
    private void initStartValues() {
        // Cleared in place because the adapter holds this same list object.
        sortedPersonDetails.clear();
        List<PersonDetail> sortedAddressBooks = new ArrayList<PersonDetail>();

        // Walks the buckets in TreeMap key order, so favorites come before the letter groups and
        // "b" comes last; empty buckets add nothing.
        for (Iterator<List<PersonDetail>> userIterator = person_detail_fav.values()
                .iterator(); userIterator.hasNext(); ) {
            List<PersonDetail> userList = userIterator.next();
            for (Iterator<PersonDetail> userListSub = userList.iterator(); userListSub
                    .hasNext(); ) {
                PersonDetail userEntity = userListSub.next();
                // Flags isFirstAlphabet only where the key changes from the previous person. For
                // example, keys *, *, A, A, B flag the A at index 2 and the B at index 4. When
                // charNumCompare has no text, the person only records its key.
                if (!StringUtils.hasText(charNumCompare)) {
                    charNumCompare = userEntity.stort;
                } else {
                    if (!charNumCompare.equals(userEntity.stort)) {
                        charNumCompare = userEntity.stort;
                        userEntity.isFirstAlphabet = true;
                    }
                }

                sortedAddressBooks.add(userEntity);
            }
        }

        if (sortedAddressBooks.size() > 0) {
            sortedPersonDetails.addAll(sortedAddressBooks);
        }
    }

    /**
     * Style A counts the common persons whose id differs from Me.get().id. Style B adds favorites
     * not found in the common list, by contains, to the common list size; for example, 10 common
     * and 4 favorites with 3 of them common gives 11. Any other style counts only the common list
     * size.
     */
    private int getShowContactSize() {
        int count = 0;
        if ("A".equals(mScheme)) {
            for (PersonDetail personDetail : allPersonList) {
                if (!Me.get().id.equals(personDetail.id)) {
                    count++;
                }
            }
        } else {
            if ("B".equals(mScheme)) {
                for (PersonDetail personDetail : favList) {
                    if (!commonList.contains(personDetail)) {
                        count++;
                    }
                }
            }
            count = commonList.size() + count;
        }
        return count;
    }

    private void refUI(String nametotal) {
        searchET.setHint(getString(R.string.sousuoquangongsiren) + "  (" + nametotal + "人)");
    }

    private void initData() {
        // Sets the plain search hint each time the fragment resumes.
        searchET.setHint(getString(R.string.sousuoquangongsiren));
    }

    private void gotoPersonAllSreachActivity() {
        Intent intent = new Intent();
        intent.setClass(mActivity, PersonAllSearchActivity.class);
        startActivityForResult(intent, REQ_PERSON_ALL);
        TrackUtil.traceEvent(mActivity, "contact_search");
    }

    public void gotoOrgActivity(int partnerType) {
        Intent intent = new Intent();
        intent.setClass(mActivity, NavOrgActivity.class);
        // 0 opens the own organisation and 1 the partner organisation, matching the two header
        // rows.
        intent.putExtra("partnerType", partnerType);
        startActivityForResult(intent, REQ_PERSON_ALL);
    }

    public void gotoMyGroupActivity() {
        ActivityIntentTools.gotoNewMsgFragmentAct(mActivity, 2);
    }

    public void gotoMyFavsActivity() {
        Intent i = new Intent();
        i.setClass(mActivity, XTColleagueFavFragmentActivity.class);
        startActivityForResult(i, REQ_PERSON_ALL);
    }

    private void gotoPublicSubscriptionActivity() {
        Intent i = new Intent();
        i.setClass(mActivity, PublicSubscriptionActivity.class);
        startActivity(i);
    }

    public void gotoInvitesColleaguesActivity() {
        Intent intent = new Intent();
        intent.setClass(mActivity, InvitesColleaguesActivity.class);
        startActivity(intent);
    }

    public void gotoPublicActivity(PersonDetail p) {
        // A blank id does nothing. A cached participant group with groupType 5 opens the group
        // list, any other group opens its chat, and no cached group opens a chat with the person.
        if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(p.id)) {
            Group group = Cache.loadParticipantGroup(p.id);
            if (group != null) {
                if (group.groupType == 5) {
                    gotoGroupListActivity(group);
                } else {
                    gotoChatActivity(group);
                }
            } else {
                gotoChatActivity(p);
            }
        }
    }

    public void gotoChatActivity(Group g) {
        Intent intent = new Intent();
        intent.setClass(mActivity, ChatActivity.class);
        intent.putExtra("groupId", g.groupId);
        intent.putExtra("header", g);
        intent.putExtra("title", g.groupName);
        intent.putExtra("menu", (Serializable) g.menu);
        // userId is added only when the group has exactly one participant.
        if (g.paticipant.size() == 1) {
            intent.putExtra("userId", g.paticipant.get(0).id);
        }
        startActivity(intent);
    }

    public void gotoChatActivity(PersonDetail p) {
        Intent intent = new Intent();
        intent.putExtra("userId", p.id);
        intent.putExtra("header", p);
        intent.putExtra("title", p.name);
        intent.putExtra("hasOpened", p.hasOpened());
        intent.putExtra("defaultPhone", p.defaultPhone);
        intent.putExtra("menu", (Serializable) p.menu);
        intent.setClass(mActivity, ChatActivity.class);
        // Opened for result under REQ_PERSON_ALL, so a RESULT_OK return reloads the contacts.
        startActivityForResult(intent, REQ_PERSON_ALL);
    }

    public void gotoGroupListActivity(Group g) {
        Intent intent = new Intent();
        intent.setClass(mActivity, GroupListActivity.class);
        intent.putExtra("groupId", g.groupId);
        intent.putExtra("header", g);
        intent.putExtra("title", g.groupName);
        intent.putExtra("tag", g.subTag);
        if (g.paticipant.size() == 1) {
            intent.putExtra("userId", g.paticipant.get(0).id);
        }
        startActivity(intent);
    }

    public void remoteFavorite(final PersonDetail item) {

        final FavoriteRequest req = new FavoriteRequest();
        req.setUserId(item.id);
        // Bit 1 (value 2) of hasOpened is read as the favorite state. Flag 0 is sent when it is
        // set and 1 when it is clear. For example, hasOpened 3 counts as favorited, sends 0, and
        // on success becomes 3 ^ 2 = 1.
        final boolean favorited = ((item.hasOpened >> 1) & 1) == 1;
        if (favorited) {
            req.setFlag(0);
        } else {
            req.setFlag(1);
        }

        NetInterface.doSimpleHttpRemoter(req, new FavoriteResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response res) {
                if (res.isSuccess()) {
                    // The bit is toggled only after the server reports success, then the item goes
                    // to PersonCacheItem.changeFavorite. The toast is picked by the state before
                    // the request.
                    item.hasOpened = item.hasOpened ^ 2;
                    PersonCacheItem.changeFavorite(item);
                    if (!favorited) {
                        AndroidUtils
                                .toastShort(getString(R.string.collection_success2));
                    } else {
                        AndroidUtils
                                .toastShort(getString(R.string.uncollection_success2));
                    }
                } else {
                    // On failure the item keeps its old hasOpened value.
                    AndroidUtils
                            .toastShort(getString(R.string.collect_file_failed));
                }
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        mActivity.unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either matching pair reloads the list; other request or result codes are ignored.
        if (requestCode == PERSON_FAV_INTENT && resultCode == PERSON_FAV_INTENT) {
            getPersonToAddressbook();
        } else if (requestCode == REQ_PERSON_ALL && resultCode == Activity.RESULT_OK) {
            getPersonToAddressbook();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the header view are ignored.
        if (view == mHeaderLayout) {
            return;
        }
        // Subtracting the header count turns the list position into an index in
        // sortedPersonDetails.
        int index = searchListView.getHeaderViewsCount();
        PersonDetail personDeatil = sortedPersonDetails.get(position - index);
        if (personDeatil != null) {
            // Order matters: the exact "XT-10000" check must come before the "XT-" prefix check,
            // or that id would take the prefix branch.
            if (Me.get().id.equals(personDeatil.id)) {
                ActivityIntentTools.gotoSettingFragmentActivity(mActivity, "personal_label_colleague");
            } else if (personDeatil.id.equals("XT-10000")) {
                gotoPublicActivity(personDeatil);
            } else if (personDeatil.id.startsWith("XT-")
                    || personDeatil.id.startsWith("EXT_")
                    || personDeatil.id.startsWith("XT_")) {
                AppOperationsUtil.gotoPublicInfoActivity(mActivity, personDeatil.id);
            } else {
                // Opened for result with PERSON_FAV_INTENT, so a return with that code reloads the
                // list.
                ActivityIntentTools.gotoPersonInfoActivityForResult(this, sortedPersonDetails.get(position - index), PERSON_FAV_INTENT);
            }

            // Favorites head the list, so with one header view, positions 1 up to favList.size()
            // are tracked as favorite opens. For example, 3 favorites covers positions 1 to 3.
            // Otherwise, with a non-empty common list, the tap is tracked as an existing-session
            // open.
            if (favList != null && !favList.isEmpty() && position <= favList.size()) {
                TrackUtil.traceEvent(mActivity, "contact_favorites_open");
            } else if (commonList != null && !commonList.isEmpty()) {
                TrackUtil.traceEvent(mActivity, "contact_existing_session_open");
            }

        }
    }

}
