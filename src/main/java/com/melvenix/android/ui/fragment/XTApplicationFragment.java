/*
 * Shows the user's application grid and a short list of recommended apps, keeping both in step
 * with local database tables and remote services. onActivityCreated first draws what is already
 * stored, then asks the server for default apps. That reply is written to the database, after
 * which the grid source is reloaded, recommendations are requested, and the user's own app list is
 * fetched, merged and redrawn. refreshGridView puts fixed built-in tiles first and a synthetic add
 * tile last; built-in tiles are told apart by a non-null drawable id. A long press on a removable
 * app turns on delete mode in the adapter; deletion goes to the server first, then through the
 * handler to the in-memory list and the database.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.preview.QrCodeCameraPreviewActivity;
import com.melvenix.android.dailog.TipsApplicationMyFileDialog;
import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.dao.XTAppRecommendDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.event.MCloudParamLastUpdateTimeChangeEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.TodoActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.Base64;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.AppAddToUserRequest;
import com.dornemex.eas.eclite.message.AppDelFromUserRequest;
import com.dornemex.eas.eclite.message.AppQueryUserListRequest;
import com.dornemex.eas.eclite.message.AppQueryUserListResponse;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.portal.AddAppActivity;
import com.dornemex.eas.eclite.ui.portal.AppDetailActivity;
import com.dornemex.eas.eclite.ui.portal.ApplicationAllSearchActivity;
import com.dornemex.eas.eclite.ui.utils.DESUtils;
import com.dornemex.eas.eclite.ui.utils.PortalUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.AppAcquireRequest;
import com.dornemex.emp.net.message.mcloud.AppAcquireResponse;
import com.dornemex.emp.net.message.mcloud.DefaultLightAppRequest;
import com.dornemex.emp.net.message.mcloud.DefaultLightAppResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有APP fragment
 */
public class XTApplicationFragment extends KDBaseFragment implements View.OnClickListener
{
	/**
	 * Intent extra key that onActivityResult reads as the id of the app to add when a screen
	 * started with REQ_PERSON_ALL returns RESULT_OK.
	 */
	public static final String APP_ID = "app_id";

	/**
	 * Request code shared by the add, search and detail screens, so any of them returning -1
	 * (RESULT_OK) leads onActivityResult to add the returned app.
	 */
	public static final int REQ_PERSON_ALL = 1;

	/**
	 * Process-wide shell context that supplies the current user name for requests and the customer
	 * number checked in the tile click handler.
	 */
	private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();

	public static final String DOCUMENT_HELPER_ID = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";

	private LocalAppGridAdapter adapter;

	private GridView profile_gridview;

	private View convertView;

	/**
	 * Static flag set true in onResume and false in onDestroy, so it reads true from the first
	 * resume until the fragment is destroyed.
	 */
	public static boolean isRun = false;

	/**
	 * Upper bound on the rows addRecommandAppView inflates; eligible apps after the third are not
	 * shown.
	 */
	private final int MAX_RECOMMEND_APPS = 3;

	/**
	 * In-memory recommended apps, refilled by updateNewReccommedApps from the recommendation table
	 * or from the latest server reply.
	 */
	private List<PortalModel> recommendPortalModels;

	/**
	 * Working list of grid tiles, reassigned by isDefaultAppsInLocal and refilled from the
	 * database in several callbacks; its contents reach the grid only when setDatas copies them
	 * into the adapter's list.
	 */
	private List<PortalModel> portalModels = new ArrayList<PortalModel>();

	/**
	 * Fixed built-in tiles built once by initTitleApps; refreshGridView prepends them, and
	 * deletLocalAppData compares sizes against this list to see whether only built-ins remain.
	 */
	private List<PortalModel> titlePotalModels;

	private ImageUitls.ImageStatus status = ImageUitls.ImageStatus.IMAGELOGO;

	private LinearLayout ll_recommend_app_num;

	private TextView recomend_app_num;

	private LinearLayout recommend_apps_layout;

	private LinearLayout recommend_loading_layout;

	/**
	 * 10000 is a sentinel meaning the free screen height has not been measured; initBlankHeight
	 * replaces it once with the measured value.
	 */
	private int BLANK_HEIGHT = 10000;

	/**
	 * Pixel height of one grid tile; zero means unknown, in which case getTitleAppLayoutHeight
	 * reads the stored value and getView records one.
	 */
	private int singleAppLayoutHeight = 0;

	private XTAppChooseDaoHelper portalModelHelper;

	private XTAppRecommendDaoHelper recommendDaoHelper;

	/**
	 * App awaiting deletion; delApp sets it before the remote call and deletLocalAppData reads it
	 * when the success message arrives.
	 */
	PortalModel deleteitem;

	private TipsApplicationMyFileDialog mTipsApplicationMyFileDialog = null;

	/**
	 * Bound to the looper of the thread that creates the fragment; message 2 is posted by the
	 * delete callback so the local removal runs on that thread after the server confirms.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 2:
					deletLocalAppData();
					break;

				default:
					break;
			}
		}
	};

	private int recommendHeight = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		convertView = inflater.inflate(R.layout.fag_app_local_main, container, false);
		// Both helpers must exist before onActivityCreated, which queries them straight away.
		portalModelHelper = new XTAppChooseDaoHelper("");
		recommendDaoHelper = new XTAppRecommendDaoHelper("");
		return convertView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		profile_gridview = (GridView) view.findViewById(R.id.user_main_gridview);
		ll_recommend_app_num = (LinearLayout) view.findViewById(R.id.ll_recomend_app_num);
		recommend_apps_layout = (LinearLayout) view.findViewById(R.id.recommend_apps_layout);
		recommend_loading_layout = (LinearLayout) view.findViewById(R.id.recommend_loading_layout);
		recomend_app_num = (TextView) view.findViewById(R.id.recomend_app_num);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Lists start empty each time the activity is created; initControl must run before
		// isDefaultAppsInLocal because the adapter is built around the list that exists at that
		// moment.
		portalModels = new ArrayList<PortalModel>();
		recommendPortalModels = new ArrayList<PortalModel>();
		titlePotalModels = new ArrayList<PortalModel>();
		initControl();
		initViewsEvent();
		if (isDefaultAppsInLocal())// 如果默认的APP已经获取过了便先显示
		{
			// Reached only when stored apps exist; otherwise the grid keeps just the built-in
			// tiles added by initControl until a network reply arrives.
			refreshGridView();
			if (isRecommendAppsInLocal())
				addRecommandAppView(recommendPortalModels);
		}

		// Without a connection the grid stays on local data; the bus event subscribed below can
		// trigger the same fetch later.
		if (NetworkUtils.isNetConnect(mActivity))
		{
			// 获取默认的轻应用
			remoteGetDefaultLightApp();
		}
		// Registered here and unregistered in onDestroy, so the event handler only runs while the
		// fragment exists.
		BusProvider.register(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isRun = true;
	}

	/**
	 * A change in the cloud parameters' last update time re-runs the default-app fetch and with it
	 * the whole reload chain.
	 */
	@Subscribe
	public void onMCloudParamLastupdateTimeEvent(MCloudParamLastUpdateTimeChangeEvent event)
	{
		remoteGetDefaultLightApp();
	}

	/**
	 * Runs from the handler after a confirmed remote delete: removes the app from the grid,
	 * decides whether delete mode continues, redraws, then removes the row from the database.
	 */
	private void deletLocalAppData()
	{
		String pId = deleteitem.getAppId();
		for (PortalModel item : portalModels)
		{
			// A null entry ends the method at once, leaving the adapter, layout and database
			// untouched.
			if (item == null)
				return;
			if (pId != null && pId.equals(item.getAppId()))
			{
				// Breaking right after remove keeps the for-each iterator from throwing a
				// ConcurrentModificationException; only the first entry with that id is removed.
				portalModels.remove(item);
				break;
			}
		}
		// Ends false when any removable app (no drawable id, portal type 1) remains, and delete
		// mode stays on only in that case.
		boolean hasDefalutApps = true;
		for (PortalModel item : portalModels)
		{
			if (item.getDefaultDrawableId() == null && item.getPortalType().intValue() == 1)
			{
				hasDefalutApps = false;
				break;
			}
		}
		adapter.setDelete(hasDefalutApps ? false : true);
		// Delete mode continues with the updated list only while entries beyond the built-in count
		// remain; otherwise delete mode is switched off and the grid is redrawn normally.
		if (adapter.isDelete() && portalModels.size() != titlePotalModels.size())
		{
			adapter.setDatas(portalModels);
			adapter.notifyDataSetChanged();
		}
		else
		{
			adapter.setDelete(false);
			addBtn();
		}
		refreshSurfaceLayout();
		// Database removal runs last in the background; its completion re-renders recommendations,
		// where the deleted app can reappear because it is no longer in portalModels.
		deleteAppInDatabase(deleteitem);
	}

	/**
	 * Fetches the user's app list; on failure redraws from the list in memory, on success merges
	 * the reply into the table, reloads the whole table, redraws, and re-renders recommendations
	 * so apps now in the grid are filtered out.
	 */
	private void remoteAppToUser(final int portalType)
	{
		AppQueryUserListRequest listApp = new AppQueryUserListRequest();
		AppQueryUserListResponse res = new AppQueryUserListResponse();
		NetInterface.doSimpleHttpRemoter(listApp, res, new AsynCallback<Response>()
		{

			@Override
			public void callback(Response r)
			{
				if (!r.isOk())
				{
					refreshGridView();
				}
				else
				{
					AppQueryUserListResponse re = (AppQueryUserListResponse) r;
					List<PortalModel> listPortalModel = re.getPortalModels();
					portalModelHelper.insertAppointedAppsWithOutType(listPortalModel, portalModelHelper);
					List<PortalModel> items = portalModelHelper.queryAll();
					DebugTool.info("XTApplicationFragment", items.size() + "");
					portalModels.clear();
					portalModels.addAll(items);
					refreshGridView();
					if (recommendPortalModels != null)
					{
						addRecommandAppView(recommendPortalModels);
					}
				}
			}
		});
	}

	/**
	 * When stored rows exist this also copies them into recommendPortalModels, which the caller
	 * relies on before calling addRecommandAppView.
	 */
	private boolean isRecommendAppsInLocal()
	{
		List<PortalModel> dataInDatabase = recommendDaoHelper.queryAll();
		boolean hasRecommendApps = true;
		if (dataInDatabase.size() == 0)
		{
			hasRecommendApps = false;
		}
		else
		{
			updateNewReccommedApps(dataInDatabase);
		}
		return hasRecommendApps;
	}

	@Override
	public void onShowRepeat(Activity mActivity)
	{
		// When the tab is shown again with no recommendation row on screen, recommendations are
		// requested once more.
		if (recommend_apps_layout.getChildCount() <= 0)
		{
			remoteAppList(1, false);
		}
	}

	private boolean isDefaultAppsInLocal()
	{
		// Reassigns portalModels to the query result, so from here it is a different object from
		// the adapter's list; refreshGridView copies one into the other.
		portalModels = portalModelHelper.queryAll();
		boolean hasDefaultApps = true;
		if (portalModels.size() == 0)
			hasDefaultApps = false;
		return hasDefaultApps;
	}

	@Override
	public void onShowInParentActivity(Activity mActivity)
	{
		// Records a tracking event, then sets the shared title bar's right button icon and hides
		// the button for this tab.
		TrackUtil.traceEvent(mActivity, "bottombar_app");
		HomeMainFragmentActivity parent = (HomeMainFragmentActivity) mActivity;
		TitleBar mTitleBar = parent.getTitleBar();
		mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_create);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void initViewsEvent()
	{
		convertView.findViewById(R.id.main_app_grlayout).setOnClickListener(this);
		profile_gridview.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean res = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// The first touch on the grid while deleting leaves delete mode and consumes
					// the event, so the tap does not also open an app.
					if (adapter != null && adapter.isDelete())
					{
						reloadAndNotify();
					}
					else
					{
						res = v.onTouchEvent(event);
					}
				}
				else
				{
					res = v.onTouchEvent(event);
				}
				return res;
			}
		});
	}

	/**
	 * Synchronized on the fragment, the same monitor as addRecommandAppView and the block in
	 * initFirstShowingViews.
	 */
	synchronized private void reloadAndNotify()
	{
		adapter.setDelete(false);
		adapter.setDatas(portalModels);
		adapter.notifyDataSetChanged();
		refreshSurfaceLayout();
	}

	/**
	 * Prepends the built-in tiles and appends an add tile to whatever portalModels holds; for
	 * example 2 built-ins and 3 stored apps give 6 tiles.
	 */
	private void refreshGridView()
	{
		portalModels.addAll(0, titlePotalModels);
		PortalModel model = new PortalModel();
		model.setAppName(getString(R.string.add_application));
		// The drawable resource id is kept as text; getView parses it for the icon, onClick
		// matches it to open the add screen, and delete mode hides this tile.
		model.setDefaultDrawableId(String.valueOf(R.drawable.app_img_tianjia_normal));
		portalModels.add(model);
		adapter.setDelete(false);
		adapter.setDatas(portalModels);
		adapter.notifyDataSetChanged();
	}

	private void initControl()
	{
		// Built-in tiles go into portalModels before the adapter is created around it, so they
		// show before any data loads.
		initTitleApps();

		addFirstTitleApps(titlePotalModels);

		adapter = new LocalAppGridAdapter(mActivity, portalModels);

		profile_gridview.setAdapter(adapter);
	}

	private void initTitleApps()
	{
		// Names and drawable ids are paired by index; a missing drawable entry yields id 0.
		String[] titleAppNames = mActivity.getResources().getStringArray(R.array.app_title_fixedapps);
		TypedArray typedArray = mActivity.getResources().obtainTypedArray(R.array.app_title_drawableIds);
		boolean isTaskNew = AppPrefs.getIsAppTaskNew();
		boolean isFileNew = AppPrefs.getIsAppFileNew();
		for (int i = 0; i < titleAppNames.length; i++)
		{
			PortalModel pm = new PortalModel();
			pm.setAppName(titleAppNames[i]);
			pm.setDefaultDrawableId(String.valueOf(typedArray.getResourceId(i, 0)));
			// New-app badges come from preferences; opening the to-do or file tile clears the
			// matching flag.
			if (typedArray.getResourceId(i, 0) == R.drawable.app_img_daiban_normal && isTaskNew)
			{
				pm.setIsNewApp(isTaskNew);
			}
			if (typedArray.getResourceId(i, 0) == R.drawable.app_img_file_assistance_normal && isFileNew)
			{
				pm.setIsNewApp(isFileNew);
			}
			titlePotalModels.add(pm);
		}
		// Returns the TypedArray for reuse; it must not be read after this call.
		typedArray.recycle();
	}

	private void addFirstTitleApps(List<PortalModel> titleApps)
	{
		for (PortalModel pm : titleApps)
		{
			portalModels.add(pm);
		}
	}

	/**
	 * Reloads the grid source from the table and requests recommendations; it does not redraw the
	 * grid itself.
	 */
	private void initFirstShowingViews()
	{
		synchronized (this)
		{
			List<PortalModel> items = portalModelHelper.queryAll();
			DebugTool.info("XTApplicationFragment", items.size() + "");
			portalModels.clear();
			portalModels.addAll(items);
			remoteAppList(1, false);
		}
	}

	private void remoteGetPortalList(final PortalModel pm)
	{
		// Reads the table in the task's run step, then on success redraws and re-renders
		// recommendations so a newly added app drops out of them; failure leaves the grid as it
		// was.
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>()
		{
			@Override
			public void success(Object data)
			{
				refreshGridView();
				updateRecommendLayout(pm, 1);
			}

			@Override
			public void run(Object data) throws AbsException
			{
				List<PortalModel> items = portalModelHelper.queryAll();
				portalModels.clear();
				portalModels.addAll(items);

			}

			@Override
			public void fail(Object data, AbsException exception)
			{

			}
		});
	}

	private void updateRecommendLayout(PortalModel pm, int style)
	{
		// Re-renders the recommendation rows from recommendPortalModels against the current grid.
		addRecommandAppView(recommendPortalModels);
	}

	private void updateNewReccommedApps(List<PortalModel> datasInDatabase)
	{

		recommendPortalModels.clear();
		recommendPortalModels.addAll(datasInDatabase);

	}

	synchronized private void addRecommandAppView(List<PortalModel> recommendApps)
	{
		// Rows are rebuilt from scratch each time, so repeated calls never stack duplicates.
		recommend_apps_layout.removeAllViews();
		int addedCount = 0;
		for (int i = 0; i < recommendApps.size(); i++)
		{
			final PortalModel item = recommendApps.get(i);
			// An app is skipped when it equals a grid entry or shares a non-null app id with one;
			// apps with a null id pass the id test.
			if (item != null && !portalModels.contains(item))
			{
				boolean contain = false;
				for (PortalModel app : portalModels)
				{
					if (app.getAppId() != null && item.getAppId() != null && app.getAppId().equals(item.getAppId()))
					{
						contain = true;
						break;
					}
				}
				if (!contain)
				{
					View view = LayoutInflater.from(mActivity).inflate(R.layout.act_recommend_app_item, null, false);
					ImageView recommend_app_icon = (ImageView) view.findViewById(R.id.recommend_app_icon);
					TextView recommend_app_name = (TextView) view.findViewById(R.id.recommend_app_name);
					TextView recommend_app_content = (TextView) view.findViewById(R.id.recommend_app_content);
					TextView view_app_btn = (TextView) view.findViewById(R.id.view_app_btn);
					ImageLoaderUtils.displayImage(item.getAppLogo(), recommend_app_icon,
							R.drawable.app_img_app_normal);
					recommend_app_name.setText(item.getAppName());
					recommend_app_content.setText(item.getAppNote());
					view_app_btn.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							long time = System.currentTimeMillis();
							// The button's tag holds the time of the last accepted click in
							// milliseconds; a missing or unparsable tag counts as 0.
							String lastTime_ = (v.getTag() == null) ? "0" : v.getTag().toString();
							long lastTime = 0;
							try
							{
								lastTime = Long.parseLong(lastTime_);
							}
							catch (Exception e)
							{
							}
							// Debounce: a click at 5000 ms sets the tag to 5000, a click at 5600
							// (600 ms later) is ignored, one at 6200 opens the detail screen.
							if (lastTime == 0 || time - lastTime > 1000)
							{
								Intent intent = new Intent();
								intent.putExtra("portal", item);
								intent.setClass(mActivity, AppDetailActivity.class);
								startActivityForResult(intent, REQ_PERSON_ALL);
								TrackUtil.traceEvent(mActivity, "app_recommend_open");
								v.setTag(time);
							}
						}
					});
					recommend_apps_layout.addView(view);
					addedCount++;
					if (addedCount >= MAX_RECOMMEND_APPS)
					{
						break;
					}
				}
			}
		}
		// With no eligible app the header is hidden; otherwise it shows the count, e.g. three rows
		// give the label followed by (3).
		if (addedCount < 1)
		{
			recomend_app_num.setVisibility(View.GONE);
			ll_recommend_app_num.setVisibility(View.GONE);
		}
		else
		{
			recomend_app_num.setVisibility(View.VISIBLE);
			ll_recommend_app_num.setVisibility(View.VISIBLE);
			recomend_app_num.setText(getString(R.string.tuijianyingyong) + "(" + addedCount + ")");
		}
		refreshSurfaceLayout();
	}

	private int getSingleRecommendViewHeight()
	{
		// getDimension converts the dimension to pixels; the result is cached in recommendHeight.
		recommendHeight = (int) mActivity.getResources().getDimension(R.dimen.dp100);
		return recommendHeight;
	}

	private int getTitleAppLayoutHeight()
	{
		if (singleAppLayoutHeight == 0)
		{
			singleAppLayoutHeight = AppPrefs.getAppSingleLayoutHeight();
		}
		return singleAppLayoutHeight;
	}

	private int initBlankHeight()
	{
		// Measured once: free height is screen height minus status bar, title bar and footer, e.g.
		// 1920 - 75 - 144 - 150 = 1551, and the method returns that minus one recommendation row.
		if (BLANK_HEIGHT == 10000)
		{
			DisplayMetrics metric = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int screenHeight = metric.heightPixels;
			int statusBarHeight = ActivityIntentTools.getWindowStatusBarHeight(mActivity);
			int titleBarHeight = ActivityIntentTools.getTitleBarHeight(mActivity);
			int footerHeight = ((HomeMainFragmentActivity) mActivity).getFooterViewHeight();
			BLANK_HEIGHT = screenHeight - statusBarHeight - titleBarHeight - footerHeight;
		}
		int mHeight = getSingleRecommendViewHeight();
		return BLANK_HEIGHT - mHeight;
	}

	private void refreshSurfaceLayout()
	{
		initBlankHeight();
		int layoutHeight = 0;
		int adapterCount = adapter.getCount();
		// Rows are counted for four columns, rounding up: 9 tiles give 9 / 4 + 1 = 3 rows, 8 tiles
		// give exactly 2.
		if (adapterCount % 4 != 0)
		{
			layoutHeight = (adapterCount / 4 + 1) * getTitleAppLayoutHeight();
		}
		else
		{
			layoutHeight = (adapterCount / 4) * getTitleAppLayoutHeight();
		}
		// Hides the loading view and shows the recommendation rows.
		recommend_loading_layout.setVisibility(View.GONE);
		recommend_apps_layout.setVisibility(View.VISIBLE);
	}

	private void addBtn()
	{
		adapter.setDatas(portalModels);
		adapter.notifyDataSetChanged();
	}

	private void delApp(PortalModel item)// 删除APP
	{
		// deleteitem must be set before the request, since the success message handled later reads
		// it.
		deleteitem = item;
		if (portalModels != null)
		{
			remoteDelAppFromUser(item);
		}
	}

	private void remoteDelAppFromUser(PortalModel item)
	{
		AppDelFromUserRequest addApp = new AppDelFromUserRequest();
		addApp.setAppIds(item.getAppId());
		// App type 101 additionally flags the request with isyunapp.
		if (item.getAppType() == 101)
			addApp.setIsyunapp("1");
		NetInterface.doSimpleHttpRemoter(addApp, new OpenResponse(), new AsynCallback<Response>()
		{
			@Override
			public void callback(Response r)
			{
				if (r.isOk())
				{
					// Local removal is deferred to the handler and happens only when the server
					// reports success; on failure the grid is left unchanged and a toast is shown.
					handler.sendEmptyMessage(2);
					Toast.makeText(getActivity(), getString(R.string.yuanchengshanchuyichenggong), Toast.LENGTH_LONG)
							.show();
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.yiluoyichangshanchushibai), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	private void deleteAppInDatabase(final PortalModel portalModel)
	{
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// Only removable apps have rows to delete; built-in tiles exist only in memory.
				if (portalModel.getDefaultDrawableId() == null
						&& portalModel.getPortalType().intValue() == 1)
				{
					portalModelHelper.delete(portalModel);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// Runs after the delete so the removed app can be offered again among
				// recommendations.
				updateRecommendLayout(portalModel, 0);
			}
		}, new Void[] {});
	}

	private void gotoAddAppActivity()
	{
		// The chosen app comes back through onActivityResult under REQ_PERSON_ALL.
		Intent intent = new Intent();
		intent.setClass(mActivity, AddAppActivity.class);
		startActivityForResult(intent, REQ_PERSON_ALL);
	}

	private void gotoSearchAppActivity()
	{
		Intent intent = new Intent();
		intent.setClass(mActivity, ApplicationAllSearchActivity.class);
		startActivityForResult(intent, REQ_PERSON_ALL);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isRun = false;
		BusProvider.unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQ_PERSON_ALL:
				// -1 is Activity.RESULT_OK; other results add nothing.
				if (-1 == resultCode)
				{
					String appId = data.getStringExtra(APP_ID);
					PortalModel pm = portalModelHelper.query(appId);
					remoteAddAppToUser(pm);
					// Runs alongside the add request without waiting for it, reloading the grid
					// from the table.
					remoteGetPortalList(pm);
					// Offers installation only for apps with a package name that is not installed
					// and whose type is not 2, 4 or 5.
					if (pm != null && !StringUtils.isBlank(pm.getPackageName())
							&& !PortalUtil.getInstance(mActivity).isAppInstalled(pm.getPackageName())
							&& pm.getAppType() != 2 && pm.getAppType() != 4
							&& pm.getAppType() != 5)
					{
						AppOperationsUtil.showInstallDialog(mActivity, pm);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.main_app_grlayout:
				// Tapping the background while deleting leaves delete mode.
				if (adapter != null && adapter.isDelete())
				{
					reloadAndNotify();
				}
				break;
			default:
				break;
		}
	}

	public void onBackPress()
	{
		// Back leaves delete mode first; only when not deleting does it send the task to the
		// background.
		if (adapter != null && adapter.isDelete())
		{
			reloadAndNotify();
		}
		else
		{
			((HomeMainFragmentActivity) mActivity).moveTaskToBack();
		}
	}

	private void gotoPublicSubscriptionActivity()
	{
		Intent intent = new Intent();
		intent.setClass(mActivity, PublicSubscriptionActivity.class);
		startActivity(intent);
	}

	private void updateNewApp(PortalModel pm)
	{
		// Matches by drawable id, so only built-in tiles can be replaced; the first match wins.
		String appDrawableId = pm.getDefaultDrawableId();
		if (appDrawableId != null)
		{
			for (int i = 0; i < portalModels.size(); i++)
			{
				if (appDrawableId.equals(portalModels.get(i).getDefaultDrawableId()))
				{
					portalModels.set(i, pm);
					break;
				}
			}
		}

	}

	private void deleteNewApp(PortalModel item)
	{
		// Clears the new-app badge on an opened tile and redraws.
		if (item != null && item.isNewApp())
		{
			item.setIsNewApp(false);
			updateNewApp(item);
			adapter.notifyDataSetChanged();
		}
	}

	// 获得默认的轻应用
	public void remoteGetDefaultLightApp()
	{
		DefaultLightAppRequest defaultLightAppRequest = new DefaultLightAppRequest();
		// The request names the user by the open eid and the current shell user name.
		defaultLightAppRequest.setMID(Me.get().open_eid);
		defaultLightAppRequest.setUserName(shellContext.getCurUserName());
		NetInterface.doSimpleHttpRemoter(defaultLightAppRequest, new DefaultLightAppResponse(),
				new AsynCallback<Response>()
				{
					@Override
					public void callback(Response r)
					{
						if (!r.isOk())
						{
							// On failure the grid is rebuilt from the table alone.
							portalModels.clear();
							portalModels.addAll(portalModelHelper.queryAll());
							refreshGridView();
						}
						else
						{
							DefaultLightAppResponse resp = (DefaultLightAppResponse) r;
							List<PortalModel> datalist = resp.getApps();
							// Successful replies are stored with portal type 0, which starts the
							// reload chain in addDefaultAppsToDatabase.
							addDefaultAppsToDatabase(datalist, 0);
						}
					}
				});
	}

	/*
	 * 从云端拉列表入口 app_type: 0为grid的应用, 1为推荐的应用.
	 */
	private void remoteAppList(final int app_type, final boolean isPortalAppFirst)
	{
		AppAcquireRequest appAcquireRequest = new AppAcquireRequest();
		appAcquireRequest.setAppType(app_type);
		appAcquireRequest.setMID(Me.get().open_eid);
		appAcquireRequest.setUserName(shellContext.getCurUserName());
		final AppAcquireResponse acquireResponse = new AppAcquireResponse();
		acquireResponse.setApp_type(app_type);
		if (isPortalAppFirst)
		{
			acquireResponse.setFirst(isPortalAppFirst);
		}
		NetInterface.doSimpleHttpRemoter(appAcquireRequest,
				new AppAcquireResponse(),new AsynCallback<Response>()
				{
					@Override
					public void callback(Response r)
					{
						if (r.isOk())
						{
							// Type 0: records a per-customer flag in shell preferences and reloads
							// the grid source, which in turn asks for recommendations.
							if (app_type == 0)
							{
								ShellSPConfigModule.getInstance().putBoolean(
										ShellContextParamsModule.getInstance().getCurCust3gNo(),
										"installed_app_first_local", true);
								PortalUtil.index = 1;
								initFirstShowingViews();
							}
							else if (app_type == 1)
							{
								// Type 1: the reply replaces the stored and in-memory
								// recommendations and is rendered; replies that are not ok are
								// ignored.
								AppAcquireResponse resp = (AppAcquireResponse) r;
								List<PortalModel> datalist = resp.getApps();
								recommendDaoHelper.bulkInsert(datalist);
								updateNewReccommedApps(datalist);
								addRecommandAppView(recommendPortalModels);
							}
						}
					}
				});
	}

	/**
	 * 从云端拉取默认应用信息添到数据库
	 * 
	 * @param portalModels
	 *            MCloud带过来的应用列表
	 * @param portalType
	 *            应用类型
	 */
	private void addDefaultAppsToDatabase(final List<PortalModel> portalModels, final int portalType)
	{
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// The insert runs off the main thread; onPostExecute continues the chain on the
				// main thread once it is done.
				portalModelHelper.insertAppointedApps(portalModels, portalType);
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				initFirstShowingViews();
				// The user's own list is merged only when online; otherwise the grid keeps the
				// defaults just stored.
				if (NetworkUtils.isNetConnect(mActivity))
				{
					remoteAppToUser(portalType);
				}
			}
		}, new Void[]
		{});
	}

	private void checkShowShareTips()
	{
		if (AppPrefs.getIsNeedShowMyFileTips())
		{
			// The flag is cleared before showing, so the tip appears once; the dialog instance is
			// reused.
			AppPrefs.setIsNeedShowMyFileTips(false);
			if (mTipsApplicationMyFileDialog == null)
				mTipsApplicationMyFileDialog = new TipsApplicationMyFileDialog(mActivity);
			mTipsApplicationMyFileDialog.show();
		}
	}

	private void remoteAddAppToUser(final PortalModel item)
	{
		AppAddToUserRequest addApp = new AppAddToUserRequest();
		addApp.setAppIds(item.getAppId());
		NetInterface.doSimpleHttpRemoter(addApp, new OpenResponse(), new AsynCallback<Response>()
		{
			@Override
			public void callback(Response r)
			{
				// The reply does not change local state; remoteGetPortalList refreshes the grid
				// independently.
				if (!r.isOk())
					return;
			}
		});
	}

	/**
	 * Grid adapter whose tiles open apps, show new-app badges and, in delete mode, delete buttons;
	 * it keeps its own list filled by setDatas.
	 */
	private class LocalAppGridAdapter extends BaseAdapter implements View.OnClickListener
	{
		private Context mContext;
		private List<PortalModel> mPortalModels;
		private boolean isDelete = false;

		public LocalAppGridAdapter(Context context, List<PortalModel> mPortalModels)
		{
			mContext = context;
			this.mPortalModels = mPortalModels;
		}

		/**
		 * Replaces the adapter's contents with the given list's entries; callers follow with
		 * notifyDataSetChanged to redraw.
		 */
		public void setDatas(List<PortalModel> datas)
		{
			mPortalModels.clear();
			mPortalModels.addAll(datas);
		}

		@Override
		public int getCount()
		{
			return mPortalModels != null ? mPortalModels.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return mPortalModels != null ? mPortalModels.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final PortalModel item = mPortalModels.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.local_apps_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.app_log_iv = (ImageView) convertView.findViewById(R.id.ic_app_ico);
				viewHolder.app_name_tv = (TextView) convertView.findViewById(R.id.ic_app_name);
				viewHolder.local_del_btn = (ImageView) convertView.findViewById(R.id.local_del_btn);
				viewHolder.app_layout = (FrameLayout) convertView.findViewById(R.id.iv_app_layout);
				viewHolder.app_icon_layout = (LinearLayout) convertView.findViewById(R.id.app_icon_layout);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BadgeView badgeView = null;
			// One BadgeView is created per recycled icon layout and kept in its tag, so badges are
			// not stacked on reuse.
			Object object = viewHolder.app_icon_layout.getTag();
			if (object == null)
			{
				badgeView = new BadgeView(mContext, viewHolder.app_icon_layout);
				badgeView.setBadgePosition(2);
				viewHolder.app_icon_layout.setTag(badgeView);
			}
			else
			{
				badgeView = (BadgeView) object;
			}
			if (item.isNewApp())
			{
				badgeView.show(R.drawable.common_img_new_app_normal);
			}
			else
			{
				badgeView.hide();
			}
			// The first tile's height is cached and persisted while no height is known yet.
			if (singleAppLayoutHeight == 0)
			{
				singleAppLayoutHeight = convertView.getHeight();
				AppPrefs.setAppSingleLayoutHeight(singleAppLayoutHeight);
			}
			// The tile layout's tag holds the model that onClick reads back.
			viewHolder.app_layout.setTag(item);
			if (item != null)
			{
				viewHolder.app_name_tv.setVisibility(View.VISIBLE);
				// Delete button and long press are reset first because the view may be recycled
				// from another tile.
				viewHolder.local_del_btn.setVisibility(View.GONE);
				viewHolder.app_layout.setOnLongClickListener(null);
				// The delete button appears only in delete mode and only for removable apps.
				if (isDelete() && item.getDefaultDrawableId() == null
						&& item.getPortalType().intValue() == 1)// 如果应用不是默认的就进行删除
				{
					viewHolder.local_del_btn.setVisibility(View.VISIBLE);
					viewHolder.local_del_btn.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View arg0)
						{
							delApp(item);
						}
					});
				}
				// The add tile is hidden in delete mode.
				if (isDelete() && item.getDefaultDrawableId() != null
						&& getString(R.string.add_application).equals(item.getAppName()))
				{
					convertView.setVisibility(View.GONE);
				}
				else
				{
					convertView.setVisibility(View.VISIBLE);
				}
				// Built-in tiles use their resource id for the icon; other apps load their logo by
				// URL without caching.
				if (item.getDefaultDrawableId() != null)
				{
					viewHolder.app_log_iv.setImageResource(Integer.parseInt(item.getDefaultDrawableId()));
				}
				else
				{
					item.imageStatus = status;
					ImageLoaderUtils.displayImageNoCache(item.getAppLogo(), viewHolder.app_log_iv,
							R.drawable.app_img_app_normal, false, 15);
				}
				viewHolder.app_name_tv.setText(item.getAppName());
				if (item.getDefaultDrawableId() == null
						&& item.getPortalType().intValue() == 1)// 如果应用不是默认的就进行长按删除
				{
					viewHolder.app_layout.setOnLongClickListener(new View.OnLongClickListener()
					{

						@Override
						public boolean onLongClick(View arg0)
						{
							// Long press on a removable app turns on delete mode and redraws all
							// tiles with their delete buttons.
							setDelete(true);// 如果进入编辑模式就将adapter置为delete模式
							adapter.setDatas(portalModels);
							adapter.notifyDataSetChanged();
							refreshSurfaceLayout();
							// Returning false leaves the long press unconsumed, so a normal click
							// may follow; onClick does not launch while delete mode is on.
							return false;
						}
					});
				}
				viewHolder.app_layout.setOnClickListener(this);
			}

			return convertView;
		}

		public boolean isDelete()
		{
			return isDelete;
		}

		public void setDelete(boolean isDelete)
		{
			this.isDelete = isDelete;
		}

		@Override
		public void onClick(View v)
		{
			PortalModel item = (PortalModel) v.getTag();
			// Apps without a drawable id are launched or described; built-in tiles go to the
			// switch below.
			if (item != null && item.getDefaultDrawableId() == null)
			{
				if (!StringUtils.isBlank(item.getPackageName()) && !isDelete())
				{
					// This fixed customer-number and app-name pair returns without launching
					// anything.
					if ("10000".equals(shellContext.getCurCust3gNo()) && "讯通".equals(item.getAppName()))
					{
						return;
					}

					if (PortalUtil.getInstance(mActivity).isAppInstalled(item.getPackageName()))
					{
						String appClientSchema = item.getAppClientSchema();
						// The installed app is opened through its client schema URI.
						Uri uri = Uri.parse(appClientSchema);
						Intent intent = new Intent();
						intent.setData(uri);
						Bundle extras = new Bundle();
						String openId = UserPrefs.getOpenId();
						String userId = UserPrefs.getUser().id;
						String wbToken = UserPrefs.getToken();
						String XTToken = AppSPConfigModule.getInstance().fetchString("openToken");
						String wbTokenSecret = UserPrefs.getTokenSecret();

						// Five login fields joined with commas in this order: open id, user id,
						// token, open token, token secret.
						String allLoginMsg = openId + "," + userId + "," + wbToken + "," + XTToken + ","
								+ wbTokenSecret;
						String loginMsg = "";
						try
						{
							// DES-encrypted and Base64-encoded; if that throws, the error is
							// logged and the app opens without the allLoginMsg extra.
							loginMsg = Base64.encode(DESUtils
									.encrypt(allLoginMsg.getBytes("UTF-8"), "YOUR_DES_KEY"));
							extras.putString("allLoginMsg", loginMsg);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						intent.putExtras(extras);
						// When no activity handles the URI, startActivity throws and the app is
						// started by package name instead.
						try
						{
							mActivity.startActivity(intent);
						}
						catch (Exception e)
						{
							PortalUtil.getInstance(mActivity).startActivity(item.getPackageName(), item.getAppType());
						}
					}
					else
					{
						AppOperationsUtil.showAlter(mActivity, item);
					}
				}
				else if (!isDelete())
				{
					AppOperationsUtil.showAlter(mActivity, item);
				}
				// Tracking events fire after the branch, including in delete mode.
				if ("一呼百应".equals(item.getAppName()))
				{
					TrackUtil.traceEvent(mActivity, "app_mass_response_open");
				}
				TrackUtil.traceEvent(mActivity, "app_open");
			}
			else
			{
				// Built-in tiles are dispatched by their drawable resource id.
				int drawableId = Integer.parseInt(item.getDefaultDrawableId());
				Intent intent = new Intent();
				switch (drawableId)
				{
					case R.drawable.app_img_saoyisao_normal:
						intent.setClass(mActivity, QrCodeCameraPreviewActivity.class);
						startActivity(intent);
						TrackUtil.traceEvent(mActivity, "shortcut_scan_open", "应用打开");
						break;
					case R.drawable.app_img_qiandao_normal:
						// Sign-in and to-do need the connection check to pass; returning early
						// also skips clearing the new badge.
						if (RegisterFlowUtil.getInstance().checkIfMelveNixConnected(mActivity, true))
						{
							intent.setClass(mActivity, MobileCheckInActivity.class);
							startActivity(intent);
							TrackUtil.traceEvent(mActivity, "app_signin_open");
						}
						else
						{
							return;
						}
						break;
					case R.drawable.app_img_daiban_normal:
						if (RegisterFlowUtil.getInstance().checkIfMelveNixConnected(mActivity, true))
						{
							ActivityIntentTools.gotoActivityNotFinish(mActivity, TodoActivity.class);
							TrackUtil.traceEvent(mActivity, "app_tasks_open");
							AppPrefs.setIsAppTaskNew(false);
						}
						else
						{
							return;
						}
						break;
					case R.drawable.app_img_tianjia_normal:
						gotoAddAppActivity();
						break;
					case R.drawable.inbox_btn_document_normal:

						Intent intentFile = new Intent(mActivity, MyFileActivity.class);
						intentFile.putExtra("titleName", getString(R.string.wodewenjian));
						startActivity(intentFile);
						TrackUtil.traceEvent(mActivity, "app_myfile");
						AppPrefs.setIsAppFileNew(false);
						break;
					case R.drawable.college_img_public_normal:// 学院
						gotoPublicSubscriptionActivity();
						break;
					case R.drawable.message_img_public_normal:// 公共号
						intent.setClass(mActivity, PublicSubscriptionActivity.class);
						startActivity(intent);
						break;
					default:
						break;
				}
				// Any built-in tile opened clears its new-app badge.
				deleteNewApp(item);
			}
		}

		/**
		 * Caches the tile's subviews in the recycled view's tag to avoid repeated lookups.
		 */
		class ViewHolder
		{
			FrameLayout app_layout;
			ImageView app_log_iv;
			LinearLayout app_icon_layout;
			TextView app_name_tv;
			ImageView local_del_btn;
		}
	}
}
