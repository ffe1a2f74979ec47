/*
 * Shows the apps the current user can add, with a horizontal bar of category tabs that filters the
 * list. When the network is available, a background task loads the IDs of apps already added, then
 * the list is built from an app JSON array cached in shared config. In parallel, category types
 * are requested from the server, and a successful reply repeats that load so the categories can be
 * matched. Matching fills a name-to-apps map, drops empty categories and rebuilds the tab bar on
 * the UI thread. Tapping a tab or the next button selects a tab and swaps the adapter's data, and
 * the search box opens a search screen whose OK result closes the host activity.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.XTApplicationAdapter;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SortedTypes;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.PortalUtil;
import com.dornemex.emp.net.message.mcloud.AppAcquireRequest;
import com.dornemex.emp.net.message.mcloud.AppAcquireResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class EnterpriseAppFragment extends KDBaseFragment implements View.OnClickListener {
    public static final String PORTALMODELS = "portalmodels";
    private ListView mPortalModelListView;
    /**
     * Full decoded app list; the adapter is built on this same list object, so filterApps refills
     * it in place rather than replacing it.
     */
    private List<PortalModel> mPortalModels = new ArrayList<PortalModel>();
    private XTApplicationAdapter mApplicationAdapter;
    //已添加的应用ID
    private List<String> localAddedAppIds = new ArrayList<String>();
    private XTAppChooseDaoHelper appChooseDaoHelper;
    private RelativeLayout appClassification;//应用分类
    private HorizontalScrollView scrollView;//应用类型滚动
    private LinearLayout appType;//应用类型
    /**
     * Category types from the last successful server response; deleteNoDataLabel removes entries
     * in place, so afterwards it holds only categories with at least one app, in tab order after
     * the leading 'all' tab.
     */
    private List<SortedTypes> types;
    private Button btnNext;//下一个应用类型
    private View blankView;//空白区域
    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
    private boolean isfromSearchActivity = false;
    private int scrollPosition = 0;//记录滚动的距离
    /**
     * Measured natural width of each tab, indexed like the children of appType, so widths.get(i)
     * is the width of tab i and index 0 is the 'all' tab.
     */
    private ArrayList<Integer> widths = new ArrayList<Integer>();
    /**
     * Index 0 is the 'all' tab; any index i of 1 or more stands for types.get(i - 1).
     */
    private int typePosition = 0;//记录应用类型点击的位置
    /**
     * Trimmed category name to the apps listing it; rebuilt by each filterApps call and read when
     * a tab other than 'all' is chosen.
     */
    private HashMap<String, ArrayList<PortalModel>> map = new HashMap<String, ArrayList<PortalModel>>();
    /**
     * Label of the leading tab, also compared against tab text to tell the 'all' tab from category
     * tabs; only set when the network is available.
     */
    private String all;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_app_center_portal_main, container, false);
        appChooseDaoHelper = new XTAppChooseDaoHelper("");
        initControl(view);
        // Without a network nothing is loaded and the list stays empty; both loads below start
        // only when a connection exists.
        if (!NetworkStateReceiver.isNetworkAvailable()) {
            com.dornemex.eas.eclite.ui.utils.T.showShort(getActivity(), getResources().getString(R.string.network_unavailable));
        } else {
            all = getString(R.string.all);
            // This first load can run before categories arrive; with types still null,
            // deleteNoDataLabel returns early and no tab bar appears until remoteAppList's
            // callback loads again.
            initPortalList();
            remoteAppList();
        }
        return view;
    }

    private void initControl(View view) {
        appClassification = (RelativeLayout) view.findViewById(R.id.application_classification);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.app_scrollview);
        appType = (LinearLayout) view.findViewById(R.id.application_type);
        btnNext = (Button) view.findViewById(R.id.application_choose);
        blankView = (View) view.findViewById(R.id.app_blank);
        mPortalModelListView = (ListView) view.findViewById(R.id.application_list);
        //搜索
        TextView searchText = (TextView) view.findViewById(com.dornemex.eas.eclite.ui.R.id.txtSearchedit);
        searchText.setHint(getString(R.string.search_app_name));
        searchText.setOnClickListener(this);
        // The adapter receives the list objects the fields hold at this point; localAddedAppIds is
        // later replaced by a new list, so filterApps hands it over again through
        // setLocalAddedAppIds.
        mApplicationAdapter = new XTApplicationAdapter(getActivity(), mPortalModels, localAddedAppIds, appChooseDaoHelper, isfromSearchActivity);
        mPortalModelListView.setAdapter(mApplicationAdapter);
        btnNext.setOnClickListener(this);
    }

    private void remoteAppList() {
        // Asks for type 0 apps for the current enterprise ID and user; the response object passed
        // alongside is read in the callback once the remoter reports success.
        final AppAcquireRequest appAcquireRequest = new AppAcquireRequest();
        appAcquireRequest.setAppType(0);
        appAcquireRequest.setMID(Me.get().open_eid);
        appAcquireRequest.setUserName(shellContext.getCurUserName());
        final AppAcquireResponse acquireResponse = new AppAcquireResponse();
        acquireResponse.setApp_type(0);
        acquireResponse.setFirst(false);
        NetInterface.doSimpleHttpRemoter(appAcquireRequest, acquireResponse, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    // Old types are cleared before the field points at the new sorted types, and
                    // the second initPortalList then rebuilds the map and tab bar against them.
                    if (types != null && types.size() > 0) {
                        types.clear();
                    }
                    types = acquireResponse.getSortedTypes();
                    PortalUtil.index=1;
                    initPortalList();
                }
            }
        });
    }

    //设置应用类型
    private void setTypeView(final List<SortedTypes> list) {
        // Can be reached from a background callback, so all view changes are posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appClassification.setVisibility(View.VISIBLE);
                // Clearing the views and widths together keeps widths index-aligned with the
                // children added below.
                appType.removeAllViews();
                widths.clear();
                // Runs list.size() + 1 times: index 0 builds the highlighted 'all' tab and each
                // later index i builds the tab for list.get(i - 1), so two types give three tabs.
                for (int i = 0; i <= list.size(); i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.app_type_item, null);
                    final TextView tv = (TextView) view.findViewById(R.id.app_tv_type);//应用类型名称
                    final View line = (View) view.findViewById(R.id.app_tv_bottom_view);//应用类型下标线
                    if (i == 0) {
                        tv.setTextColor(getResources().getColor(R.color.app_tv_color_backgroud));
                        line.setVisibility(View.VISIBLE);
                        tv.setText(all);
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.app_tv_color));
                        tv.setText(list.get(i - 1).getAppName());
                    }
                    appType.addView(view, i);
                    //获得宽
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    widths.add(view.getMeasuredWidth());
                    //添加应用类型tv的点击事件
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //先初始化所有的应用类型字体颜色和下标线
                            for (int i = 0; i < appType.getChildCount(); i++) {
                                View temp = appType.getChildAt(i);
                                TextView tv1 = (TextView) temp.findViewById(R.id.app_tv_type);
                                View line1 = (View) temp.findViewById(R.id.app_tv_bottom_view);
                                tv1.setTextColor(getResources().getColor(R.color.app_tv_color));
                                line1.setVisibility(View.INVISIBLE);
                                //记录所点击的应用类型下标
                                if (all.equals(tv.getText().toString().trim())) {
                                    typePosition = 0;
                                } else if (i > 0 && tv.getText().toString().trim().equals(types.get(i - 1).getAppName().trim())) {
                                    typePosition = i;
                                }
                            }
                            //应用类型tv点击效果
                            tv.setTextColor(getResources().getColor(R.color.app_tv_color_backgroud));
                            line.setVisibility(View.VISIBLE);
                            // Filters by the trimmed tab text, which matches the trimmed keys
                            // stored in map.
                            appTypeClassification(tv.getText().toString().trim());
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the full list and the category map from the app JSON cached under the current
     * enterprise ID; when nothing is stored both stay cleared, and parse errors are printed
     * without refreshing the adapter.
     */
    private void filterApps() {
        mPortalModels.clear();
        map.clear();
        List<PortalModel> result = new ArrayList<PortalModel>();
        ShellSPConfigModule configModule = ShellSPConfigModule.getInstance();
        String appJsonString = configModule.fetchString(Me.get().open_eid, "app_can_added_key");
        if (StringUtils.hasText(appJsonString)) {
            try {
                List<PortalModel> decodedApps = AppAcquireResponse.decodeAppJson(new JSONArray(appJsonString));
                if (decodedApps != null) {
                    mPortalModels.addAll(decodedApps);
                }
                // Must run after the list is filled, since it groups mPortalModels into map and
                // prunes types against them.
                deleteNoDataLabel();
                // Passes the list set by the latest initPortalList run, because its background
                // step replaced the field's earlier list.
                mApplicationAdapter.setLocalAddedAppIds(localAddedAppIds);
                mApplicationAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    //应用分类，应用列表中没有某个标签的app,移除该标签
    private void deleteNoDataLabel() {
        if (mPortalModels == null || mPortalModels.size() == 0) {
            return;
        } else {
            if (types == null || types.size() == 0)
                return;
            // Each app whose class list contains the trimmed type name is appended to that name's
            // map entry. A type no app lists is removed and i is stepped back so the type shifted
            // into slot i is not skipped. Example: types [A, B, C] with apps classed [A] and [A,
            // C] give map A to both apps, C to the second, and types [A, C].
            for (int i = 0; i < types.size(); i++) {
                boolean flage = false;//判断应用列表中是否存在该标签
                for (int y = 0; y < mPortalModels.size(); y++) {
                    ArrayList<String> array = mPortalModels.get(y).getAppClasses();
                    if (array != null && array.size() != 0 && array.contains(types.get(i).getAppName().trim())) {
                        flage = true;
                        ArrayList<PortalModel> list = map.get(types.get(i).getAppName().trim());
                        if (list == null) {
                            list = new ArrayList<PortalModel>();
                        }
                        list.add(mPortalModels.get(y));
                        map.put(types.get(i).getAppName().trim(), list);
                    }
                }
                if (!flage) {
                    types.remove(i);
                    i--;
                }
            }
            // Tabs are rebuilt only when at least one category remains.
            if (types != null && types.size() > 0)
                setTypeView(types);
        }
    }
    //应用分类
    private void appTypeClassification(String title) {
        // 'all' restores the full list, and any other title selects that category's apps from map.
        if (title.equals(all)) {
            mApplicationAdapter.setPortalModels(mPortalModels);
        } else {
            ArrayList<PortalModel> list = map.get(title);
            mApplicationAdapter.setPortalModels(list);
        }
        mApplicationAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the IDs of apps already added from the local store on a background task, then runs
     * filterApps on success. The fixed ID is appended to each freshly queried list. Failures are
     * ignored, so filterApps does not run and the list keeps its previous content.
     */
    private synchronized void initPortalList() {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void success(Object callbackValue) {
                filterApps();
            }

            @Override
            public void run(Object callbackValue) throws AbsException {
                localAddedAppIds = appChooseDaoHelper.queryAllAppID();
                //添加固定的应用ID
                localAddedAppIds.add("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
            }

            @Override
            public void fail(Object callbackValue, AbsException exx) {

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the search screen started from onClick; an OK result is passed through
        // unchanged as the host activity's result, and the activity finishes.
        switch (requestCode) {
            case 1:
                if (getActivity().RESULT_OK == resultCode) {
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        switch (vId) {
            case R.id.application_choose://下一个
                // Advances to the next tab and wraps to 'all' after the last.
                int sumWidth = 0;
                typePosition++;
                //记录已经滚动的宽度
                scrollPosition = scrollView.getScrollX();
                //应用类型
                if (typePosition < appType.getChildCount()) {
                    for (int i = 0; i < appType.getChildCount(); i++) {
                        View temp = appType.getChildAt(i);
                        TextView tv = (TextView) temp.findViewById(R.id.app_tv_type);
                        View line = (View) temp.findViewById(R.id.app_tv_bottom_view);
                        tv.setTextColor(getResources().getColor(R.color.app_tv_color));
                        line.setVisibility(View.INVISIBLE);
                        //获得应用类型下标
                        if (typePosition == i) {
                            tv.setTextColor(getResources().getColor(R.color.app_tv_color_backgroud));
                            line.setVisibility(View.VISIBLE);
                            appTypeClassification(tv.getText().toString().trim());
                        }
                        // sumWidth ends as the right edge of the selected tab in the scroll
                        // content, the sum of widths 0 through typePosition.
                        if (i <= typePosition) {
                            sumWidth += widths.get(i);
                        }
                    }
                    //手动滚动
                    if (sumWidth > scrollPosition + appClassification.getWidth() - btnNext.getWidth() - blankView.getWidth()) {
                        scrollView.scrollTo(sumWidth - (appClassification.getWidth() - btnNext.getWidth() - blankView.getWidth()), 0);
                    }
                } else {
                    // Past the last tab, 'all' is selected again and the bar returns to its start.
                    typePosition = 0;
                    for (int i = 0; i < appType.getChildCount(); i++) {
                        View temp = appType.getChildAt(i);
                        TextView tv = (TextView) temp.findViewById(R.id.app_tv_type);
                        View line = (View) temp.findViewById(R.id.app_tv_bottom_view);
                        tv.setTextColor(getResources().getColor(R.color.app_tv_color));
                        line.setVisibility(View.INVISIBLE);
                        //获得应用类型下标
                        if (typePosition == i) {
                            tv.setTextColor(getResources().getColor(R.color.app_tv_color_backgroud));
                            line.setVisibility(View.VISIBLE);
                            appTypeClassification(tv.getText().toString().trim());
                        }
                        scrollView.scrollTo(0, 0);
                        sumWidth += widths.get(i);
                    }
                }
                break;
            case com.dornemex.eas.eclite.ui.R.id.txtSearchedit://搜索
                Intent intent = new Intent(getActivity(), ApplicationAllSearchActivity.class);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }
    }
}
