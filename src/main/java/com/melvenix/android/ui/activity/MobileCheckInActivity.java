/*
 * Runs a mobile check-in screen. It shows the user's sign records in a pull-to-refresh list, first
 * from the local SignDaoHelper store and then from the server, and turns a tap on the check-in
 * button into a location fix followed by a sign request. Control runs punch → checkin → location
 * callback → registration. A server status other than 1 sends the user through
 * SelectLocationActivity (request 30) and a remark dialog (request 31) into secondRegistration or
 * picRegistration, while the photo path runs camera (request 1) → filter (REQ_PHOTO_FILTER) →
 * picture sign screen (48). The fields mLat/mLon/oLat/oLon, ssid/bssid, newSign and mDatas are
 * shared state that callbacks write and later steps read; checkinStatus 1 means a sign is sent as
 * soon as the pending fix arrives. Failed or unparseable update requests are kept on the device
 * through saveCheckPointInfoOffline and shown at the top of the list.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.SignDaoHelper;
import com.melvenix.android.dao.SignOfflineDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.domain.CheckPointWifiInfo;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.domain.SignList;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.location.BaiduLocationManager;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientPicSignPacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity2;
import com.melvenix.android.ui.adapter.MobileCheckinAdapter;
import com.melvenix.android.util.AccountUtil;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the pull-to-refresh listener and as the list's item-click listener. Its own
 * onClick and onItemClick bodies are empty, so button handling lives in the anonymous listeners
 * set up in initViewsEvent and initTitleBar.
 */
public class MobileCheckInActivity extends SwipeBackActivity2 implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Last parsed server list; updateMessages replaces it only when a response carries JSON,
	 * otherwise the previous parse is used again.
	 */
	private SignList signList;
	/**
	 * Built once when the class is initialised, so it keeps the MelvenixConfiguration.ip value of
	 * that moment; both record links pass it to LightAppJump.gotoMySignRecords.
	 */
	private static final String RegistrationUrl = "http://" + MelvenixConfiguration.ip + "/lightapp/rest/att/getClockInRecord";
	private PullToRefreshLayout mPullToRefreshLayout;

	private TextView notification;
	ImageView scroll_notification;
	private TextView checkin;
	private ListView mListView;
	/**
	 * Set to 50 records per page starting at curPage in initViewsValue.
	 */
	private Paging paging = new Paging();
	/**
	 * Backing list of the adapter, newest first. When empty it holds a single null placeholder,
	 * and every method that prepends a sign removes that placeholder first.
	 */
	private List<Sign> mDatas;
	/**
	 * Last list loaded from the local store or the server; saveSigns writes exactly this list to
	 * the store, and each load also makes it the same object as mDatas.
	 */
	private List<Sign> newDatas;
	private int curPage = 1;
	/**
	 * Store of displayed signs, including the offline placeholders added by
	 * saveCheckPointInfoOffline; both stores are created with an empty string argument in
	 * initViewsValue and handed to the adapter.
	 */
	private SignDaoHelper mSignDaoHelper;
	/**
	 * Store for the request data of offline check-ins (DataSignInfoOffLine), written only by
	 * saveCheckPointInfoOffline here.
	 */
	private SignOfflineDaoHelper mSignOfflineDaoHelper;
	private LocationManager locationManager;
	/**
	 * Position reported as the sign location: set by each fix and replaced by the point returned
	 * from SelectLocationActivity, which falls back to -1 when that extra is missing.
	 */
	private double mLat = 0;
	private double mLon = 0;
	/**
	 * Raw fix coordinates, written only by the location callback, so update requests can send both
	 * the chosen and the measured position.
	 */
	private double oLat = 0;
	private double oLon = 0;
	/**
	 * Wi-Fi identifiers read by registration just before each first sign; registrationSuccess and
	 * getCheckPointByAttendSetId reuse them afterwards.
	 */
	private String ssid = "";
	private String bssid = "";
	private final static int REQ_PHOTO_FILTER = 5;
	/**
	 * Place name and address from request 30, reused by notifyNetworkAdmin and the update
	 * requests.
	 */
	private String featureName = "";
	private String detail_address = "";
	private TextView txt_company;
	private TextView txt_date;
	private TextView txt_week;
	private TextView txt_month;
	private Date date;
	private TextView txt_records;
	AudioManager audioManager;
	MediaPlayer player;
	/**
	 * Read from AppPrefs in onCreate; when it is 0, punch stores 1 in the preferences and every
	 * success path sets the field to 1, so the value only moves from 0 to 1.
	 */
	int isFirstSign = 1;
	/**
	 * Most recent sign from the server or the picture screen. The update requests send its id as
	 * the record to change, and send nothing when it is null.
	 */
	Sign newSign;
	/**
	 * Per-network preference copy: 0 means the Wi-Fi relevance prompt was not yet shown on this
	 * network, and registrationSuccess stores 1 before offering it, so it appears at most once per
	 * network.
	 */
	int isShowRelevanceDialog = 1;

	/**
	 * Same per-network rule for the check-point setup dialog, checked and set in
	 * secondRegistrationSuccess.
	 */
	int isShowSetCheckPointDialog = 1;
	/**
	 * Camera output file. It is saved in onSaveInstanceState and restored in onCreate, so the
	 * request-1 result still finds the file if the activity is recreated while the camera is open.
	 */
	private File imgOutPut;
	/**
	 * Built on first use in showSetCheckPointAdminTipsDialog and reused afterwards.
	 */
	AlertDialog setcheckpointtipsbuilder;
	AlertDialog.Builder signin_false_builder;
	public static final String CLOCKMANUALINTYPE = "manual";
	private TextView txtTitle;
	/**
	 * 1 while a tap is waiting for a sign. The location callbacks use it to decide whether to sign
	 * or show the failure dialog once the fix ends; cancelling or a finished sign request sets it
	 * back to 0.
	 */
	private int checkinStatus = 0;
	public static final String MOBILECHECKINFROMKEY = "mobileCheckInFrom";
	MobileCheckinAdapter mobileCheckinAdapter;

	/**
	 * Wall-clock time of the last successful fix, 0 before any; compared with mExpiredTime before
	 * a first sign and with mOutExpiredTime when the remark result returns.
	 */
	private long lastLocationTime = 0;
	/**
	 * Set by every onActivityResult. isNeedReLocation reads and clears it, so the first check-in
	 * after returning from any screen forces a new fix even if the last one is recent.
	 */
	private boolean notChoiseBack = false;
	/**
	 * Shared by the locating and signing phases; registration closes any showing instance and
	 * replaces it, while the update methods reuse the existing one.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * HttpManager ids kept so the progress and loading dialogs can cancel their request with
	 * cancelById; -1 until a request is queued.
	 */
	private int sign_network_id = -1;
	private int sign_share_id = -1;
	/**
	 * Age limits in milliseconds: a fix older than 120000 ms (2 minutes) is refreshed before a
	 * first sign, and one older than 300000 ms (5 minutes) makes the remark result start locating
	 * again instead of updating.
	 */
	private int mExpiredTime=120000;
    private int mOutExpiredTime=300000;

	/**
	 * Photos returned by the filter screen. gotoTakePicActivity clears and refills it, while the
	 * request-31 branch works with a local list of the same name rather than this field.
	 */
	private ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
	/**
	 * Restores the camera file path before the layout is set, so a pending camera result can find
	 * it. Without a logged-in account it only shows a toast and opens StartActivity, leaving
	 * views, location and receiver uninitialised. Otherwise it wires the views, loads the local
	 * list (which then triggers a server refresh) and starts an early fix, so a later tap can
	 * often sign without waiting.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("imgOutPut") != null) {
			imgOutPut = new File(savedInstanceState.getString("imgOutPut"));
		}
		setContentView(R.layout.mobile_check_in_list);
		initActionBar(this);
		isFirstSign = AppPrefs.getIsFirstSign();
		if (!AccountUtil.hasLoginedAccount()) {
			com.dornemex.eas.eclite.ui.utils.T.showShort(this, getResources().getString(R.string.login_yunzhijia_account));
			ActivityIntentTools.gotoActivity(MobileCheckInActivity.this, StartActivity.class);
		} else {
			initFindViews();
			initViewsEvent();
			initViewsValue();
			initLocation();
			registerReceiver();
			// This early fix is only stored; with checkinStatus still 0 the callback sends no
			// sign.
			if(locationManager != null) {
				locationManager.startLocation();
			}
			traceUmeng();
		}
	}

	/**
	 * Styles the title bar and makes its right button open MobileCheckInSetupActivity.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.mobile_checkin);
		mTitleBar.setRightBtnText(R.string.mobile_setting);
		mTitleBar.setTitleBgColorAndStyle(R.color.guide_fc5, false, true);
		mTitleBar.setSystemStatusBg(this);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MobileCheckInActivity.this, MobileCheckInSetupActivity.class);
				MobileCheckInActivity.this.startActivity(intent);

			}
		});

	}

	/**
	 * Creates the location manager and routes both outcomes through one callback. Each branch acts
	 * only while the activity is alive and the manager is still started, so a result arriving
	 * after stopMyLocation (for example after the locating dialog is cancelled) is ignored. Each
	 * branch then stops locating and re-enables the button.
	 */
	private void initLocation() {
		locationManager = LocationManagerFactory.getLoactionManager(getApplicationContext());
		locationManager.setLocationCallback(new LocationCallback() {

			@Override
			public void locationSuccess(KDLocation location) {
				if (!ActivityUtils.isActivityFinishing(MobileCheckInActivity.this)) {
					if (locationManager.isStarted()) {
						stopMyLocation();
						checkin.setEnabled(true);
						mLat = location.getLatitude();
						mLon = location.getLongitude();
						oLat = location.getLatitude();
						oLon = location.getLongitude();
						lastLocationTime = System.currentTimeMillis();
						// A tap is waiting on this fix, so the locating dialog gives way to the
						// sign request.
						if (checkinStatus == 1) {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							registration();
						}
					}
				}
			}

			@Override
			public void locationFail(int errorCode, String errorMessage) {
				if (!ActivityUtils.isActivityFinishing(MobileCheckInActivity.this)) {
					if (locationManager.isStarted()) {
						stopMyLocation();
						checkin.setEnabled(true);
						// Only a waiting tap gets the failure dialog (flag 0); a background fix
						// that fails is just reported below.
						if (checkinStatus == 1) {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							showSigninFaileDialog(0);
						}
						String error = getResources().getString(R.string.location_fail_reason) + ":errorCode=" + errorCode + ";errorMessage" + " :" + errorMessage;
						TrackUtil.reportErrorToSelfServer(MobileCheckInActivity.this, getResources().getString(R.string.android_location_feedback), error);

					}
				}
			}

		});
	}


	/**
	 * Kept in a field so unRegisterReceiver can find the registered instance.
	 */
	UpdateCountReceiver updateCountReceiver;

	/**
	 * Listens for the sign-count broadcast that updates the title.
	 */
	private void registerReceiver() {
		updateCountReceiver = new UpdateCountReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.updateSignCountReceiver");
		registerReceiver(updateCountReceiver, filter);
	}

	/**
	 * The null check makes this a no-op when onCreate skipped registration for a logged-out user,
	 * and clearing the field keeps a second call from unregistering twice.
	 */
	private void unRegisterReceiver() {
		if (updateCountReceiver != null) {
			unregisterReceiver(updateCountReceiver);
			updateCountReceiver = null;
		}
	}

	/**
	 * Dispatches the results of the screens this activity starts: 30 from selectLocation, 31 from
	 * addRemark, 48 from gotoTakePicActivity, 1 from openCapture and REQ_PHOTO_FILTER from
	 * gotoPhotoFilter. Every result, including a cancelled one, sets notChoiseBack so the next
	 * check-in relocates.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		notChoiseBack = true;
		if (requestCode == 30) {
			if (data != null) {
				featureName = data.getStringExtra("address");
				detail_address = data.getStringExtra("address_detail");
				// Example: detail "Building 3" with place "Lobby" gives "Building 3 Lobby"; an
				// empty detail gives just "Lobby".
				if (Utils.isEmptyString(detail_address)) {
					detail_address = featureName;
				} else {
					detail_address = detail_address + " " + featureName;
				}
				mLat = data.getDoubleExtra("mLat", -1);
				mLon = data.getDoubleExtra("mLon", -1);
				// The remark dialog's result comes back as request 31 below.
				addRemark(featureName);
			}
		} else if (requestCode == 31) {
			if (data != null) {
				// If more than five minutes passed since the fix (a fix at 10000 ms and a result
				// at 310001 ms differ by 300001), the update is dropped. checkinStatus is set to 1
				// and a new fix starts, so that fix runs registration again rather than sending
				// this remark.
				if ((System.currentTimeMillis() - lastLocationTime) > mOutExpiredTime) {
					checkinStatus = 1;
					ToastUtils.showMessage(MobileCheckInActivity.this, getResources().getString(R.string.locaton_timeout));
					startMyLocation();
					return;
				}
				String remark = data.getStringExtra("mobile_sign_remark");
				// Without attachments a plain update is sent; with them the photos are uploaded in
				// front of the update.
				ArrayList<StatusAttachment> mAttachments = (ArrayList<StatusAttachment>) data.getSerializableExtra("mobile_sign_statusment");
				if (mAttachments == null) {
					secondRegistration(mLat, mLon, oLat, oLon, featureName, remark, detail_address);
				} else {
					picRegistration(mLat, mLon, oLat, oLon, CLOCKMANUALINTYPE, featureName, remark, detail_address, mAttachments);
				}

			}

		} else if (requestCode == 48) {
			if (data != null) {
				// Sign produced by the picture screen; its offline flag picks the cached or signed
				// toast.
				newSign = (Sign) data.getSerializableExtra("pic_forresultkey");
				if (newSign != null) {
					if (newSign.isOffLine) {
						picSuccess(getResources().getString(R.string.cache_success));
					} else {
						picSuccess(getResources().getString(R.string.sign_success));
					}
				}
			}
		} else if (requestCode == 1) {
			// Any result except cancel counts as a photo: the file in imgOutPut is moved into the
			// album and that new path goes to the filter screen.
			if (resultCode != Activity.RESULT_CANCELED) {
				String path = ImageUtils.moveToMyAlbum(getApplicationContext(), imgOutPut.getAbsolutePath());
				gotoPhotoFilter(path);
			}
		} else if (requestCode == REQ_PHOTO_FILTER) {
			if (data != null) {
				gotoTakePicActivity(data);
			}
		}
	}

	/**
	 * Unregisters the receiver, clears the shared BaiduLocationManager.mLocationAddress and closes
	 * both the shared loading dialog and the progress dialog, so none stays tied to the finished
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
		BaiduLocationManager.mLocationAddress = null;
		LoadingDialog.getInstance().dismissLoading();
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Uses the same "imgOutPut" key that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imgOutPut != null) {
			outState.putString("imgOutPut", imgOutPut.getAbsolutePath());
		}
	}

	/**
	 * Calls TurnLeft on the adapter and redraws each time the screen returns to the front, before
	 * the superclass resume runs.
	 */
	@Override
	protected void onResume() {
		if (mobileCheckinAdapter != null) {

			mobileCheckinAdapter.TurnLeft();
			mobileCheckinAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Looks up the views and makes the records link visible.
	 */
	public void initFindViews() {
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		checkin = (TextView) findViewById(R.id.checkin);
		mListView = (ListView) findViewById(R.id.listView);
		txt_records = (TextView) findViewById(R.id.check_record);
		txt_records.setVisibility(View.VISIBLE);
		txt_date = (TextView) findViewById(R.id.tv_date);
		txt_company = (TextView) findViewById(R.id.tv_company);
		txt_week = (TextView) findViewById(R.id.tv_week);
		txtTitle = (TextView) findViewById(R.id.title);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		View view = new View(this);
		ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AndroidUtils.Screen.dp2pix((float) 20));
		view.setLayoutParams(params);
		// A 20 dp empty footer lets the last row scroll clear of the bottom. Because a footer is
		// present, ListView.getAdapter returns a wrapper rather than MobileCheckinAdapter, which
		// is why notifyDataSetChanged unwraps WrapperListAdapter.
		mListView.addFooterView(view);

	}

	/**
	 * Shows the company name, sets paging and creates both stores before getLocalSigns needs them;
	 * passing true makes the local load continue with a server refresh.
	 */
	public void initViewsValue() {
		txt_company.setText(ShellContextParamsModule.getInstance()
				.getCurCustName());
		paging.setCount(50);
		paging.setPage(curPage);
		mSignDaoHelper = new SignDaoHelper("");
		mSignOfflineDaoHelper = new SignOfflineDaoHelper("");
		getLocalSigns(true);
	}

	public void initViewsEvent() {
		mListView.setOnItemClickListener(this);
		checkin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				punch();
			}

		});

		// Records where a touch starts and calls TurnLeft once a vertical drag exceeds 100 pixels;
		// for example, down at y=300 and a move to y=180 gives 120. Returning false lets the list
		// still scroll and receive clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1 = (int) event.getX();
					y1 = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					x2 = (int) event.getX();
					y2 = (int) event.getY();
					if (Math.abs(y1 - y2) > 100) {
						if (mobileCheckinAdapter != null) {
							mobileCheckinAdapter.TurnLeft();
						}
					}
				}
				return false;
			}
		});

		// Opens the records view with RegistrationUrl and traces the tap.
		txt_records.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LightAppJump.gotoMySignRecords(MobileCheckInActivity.this,
						RegistrationUrl);
				TrackUtil.traceEvent(MobileCheckInActivity.this, "signin_myrecord");
			}

		});

		// The pull gesture ends in onRefresh.
		mPullToRefreshLayout.setOnRefreshListener(this);
	}

	/**
	 * Wraps the single photo as an ImageUrl that is its own thumbnail and carries the rotation
	 * read by ImageUtils.readPictureDegree, then opens PhotoFilterActivity in watermark mode; the
	 * result arrives as REQ_PHOTO_FILTER.
	 */
	private void gotoPhotoFilter(String originalUrl) {
		ArrayList<ImageUrl> originalPhotos = new ArrayList<ImageUrl>();

		int rotateDegree = ImageUtils.readPictureDegree(originalUrl);
		ImageUrl imageUrl = new ImageUrl(originalUrl);
		imageUrl.setThumbUrl(originalUrl);
		imageUrl.setRotateDegree(rotateDegree);
		originalPhotos.add(imageUrl);
		Intent intent = new Intent();
		intent.setClass(this, PhotoFilterActivity.class);
		intent.putExtra("sl", originalPhotos);
		intent.putExtra("fromwhere", "waterMark");
		startActivityForResult(intent, REQ_PHOTO_FILTER);
	}

	/**
	 * Fetches the server list and adds whatever mSignDaoHelper.queryByOfflineSign returns, so
	 * records that exist only on the device stay visible. The merged list becomes both mDatas and
	 * newDatas, the server time drives the date header, and saveSigns then replaces the stored
	 * list with it. A failure only ends the refresh and shows a toast; the list already shown is
	 * kept.
	 */
	private void updateMessages() {
		HttpClientKDCommonGetPacket packet = CommonBusinessPacket.getSignsList();
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				JSONObject json = packet.mJsonObject;
				mPullToRefreshLayout.setRefreshComplete();
				if (json != null) {
					signList = new SignList(json);
				}
				if (signList != null) {
					newDatas = signList.signs;
					List<Sign> offlineList;
					// A failing query counts as no offline records, so the server list still
					// shows.
					try {
						offlineList = mSignDaoHelper.queryByOfflineSign();
					} catch (Exception e) {
						offlineList = new ArrayList<Sign>();
					}
					if (offlineList != null && !offlineList.isEmpty()) {
						newDatas.addAll(offlineList);
						// newest first
						Collections.sort(newDatas, new Comparator<Sign>() {

							@Override
							public int compare(Sign one, Sign second) {
								// A later time sorts first: comparing a sign at 100 with one at
								// 200 returns 1, which places the 200 sign ahead.
								if (one.datetime < second.datetime) {
									return 1;
								}
								return -1;
							}
						});
					}

					mDatas = newDatas;

					// Server-side time for the header; notifyDataSetChanged falls back to the
					// device date when it is null.
					date = signList.time;
					notifyDataSetChanged();
					saveSigns();
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
				mPullToRefreshLayout.setRefreshComplete();
				ToastUtils.showMessage(getApplicationContext(), getString(R.string.conn_timeout), 1);

			}
		});

	}

	/**
	 * Builds the adapter over mDatas and both stores. notifyDataSetChanged calls this only while
	 * the list has no adapter, so later updates go through setDataSet instead.
	 */
	private void loadDatas() {
		mobileCheckinAdapter = new MobileCheckinAdapter(this, mDatas, mSignDaoHelper, mSignOfflineDaoHelper);
		mListView.setAdapter(mobileCheckinAdapter);
	}

	/**
	 * Redraws the date header and the list. The adapter is found either directly or inside the
	 * footer wrapper, and with none yet loadDatas creates it.
	 */
	public void notifyDataSetChanged() {
		MobileCheckinAdapter adapter = null;
		ListAdapter listAdapter = mListView.getAdapter();

		// Without a server time the device's current date is shown.
		if (date == null) {
			date = new Date();
		}

		txt_week.setText(DateUtils.getWeek(date));
		txt_date.setText(DateUtil.date2String(date,
				DateUtil.DEFAULT_DATE_FORMAT));
		if (listAdapter instanceof MobileCheckinAdapter) {
			adapter = (MobileCheckinAdapter) listAdapter;
		} else if (listAdapter instanceof WrapperListAdapter) {
			adapter = (MobileCheckinAdapter) ((WrapperListAdapter) listAdapter)
					.getWrappedAdapter();
		}
		if (mDatas == null) {
			mDatas = new ArrayList<Sign>();
		}
		// a single null entry stands for the empty list item
		if (mDatas.size() == 0) {
			mDatas.add(0, null);
		}
		if (adapter == null) {
			loadDatas();
		} else {
			((MobileCheckinAdapter) adapter).setDataSet(mDatas);
			((MobileCheckinAdapter) adapter).notifyDataSetChanged();
		}
		if (mDatas != null && mDatas.size() == 1 && mDatas.get(0) == null) {
		}

	}



	/**
	 * Touch coordinates written by the list's touch listener; only the vertical values decide the
	 * TurnLeft call.
	 */
	int x1 = 0;
	int y1 = 0;
	int x2 = 0;
	int y2 = 0;

	/**
	 * The check-in button and title bar use their own listeners, so nothing reaches this method
	 * from them.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Both helpers need locationManager, which only the logged-in branch of onCreate creates.
	 */
	public void startMyLocation() {
		locationManager.startLocation();
	}

	public void stopMyLocation() {
		locationManager.stopLocation();
	}

	/**
	 * Chooses how a tap turns into a sign. While a fix is running, checkinStatus lets that fix's
	 * callback send the sign. If the last fix is stale or the user just returned from another
	 * screen, a new fix starts; punch has already set checkinStatus to 1, so it too ends in
	 * registration. Otherwise the stored coordinates are used at once.
	 */
	private void checkin() {
		checkin.setEnabled(false);
		if(locationManager.isStarted()){
			checkinStatus = 1;
		}else if(isNeedReLocation()){
			startMyLocation();
		}else{
			registration();
		}
	}

	/**
	 * Example: a fix at 0 ms checked at 130000 ms gives 130000 > 120000, so true. Reading clears
	 * notChoiseBack, so a second call right after can return false.
	 */
	private boolean isNeedReLocation() {
		boolean flag = ((System.currentTimeMillis() - lastLocationTime) > mExpiredTime)||notChoiseBack;
		notChoiseBack = false;
		return flag;
	}

	/**
	 * Shows the spinner and reloads from the server; the local list stays until the response
	 * arrives.
	 */
	@Override
	public void onRefresh() {
		mPullToRefreshLayout.setRefreshing(true);
		updateMessages();
	}

	/**
	 * Creates the player and audio manager once and reuses them. The volume follows the ring
	 * stream as a fraction; for example, ring volume 3 of a maximum of 7 plays at about 0.43 on
	 * both channels.
	 */
	public void playSound() {
		if (player == null) {
			player = MediaPlayer.create(this, R.raw.calypso);
		}
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		float volume = ((float) audioManager
				.getStreamVolume(AudioManager.STREAM_RING) * 1.0f / (float) audioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING));
		player.setVolume(volume, volume);
		player.start();
	}


	/**
	 * flag 0 is a location failure with a title and two reasons, 1 a network failure and 3 a sign
	 * the client could not read. Both buttons offer recovery: a photo sign through openCapture or
	 * a fresh punch.
	 */
	public void showSigninFaileDialog(int flag) {
		String title = null;
		String message = null;
		if (flag == 0) {

			title = getResources().getString(R.string.location_fail_reasons);
			message = getResources().getString(R.string.network_signal_weak)
					+ "\n"
					+ getResources().getString(R.string.no_permission_location);

		} else if (flag == 1) {
			message = getResources().getString(R.string.network_not_good);

		} else if (flag == 3) {
			message = getResources().getString(R.string.unable_properly_sign);
		}
		// The builder is stored in the same field punch uses for its no-network dialog, so it
		// always holds the latest one built.
		signin_false_builder = new AlertDialog.Builder(this).setTitle(title).setMessage(
				message);
		signin_false_builder
				.setNeutralButton(getResources().getString(R.string.try_taking_picture),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								TrackUtil.traceEvent(MobileCheckInActivity.this, "signin_nol_photo");
								openCapture();

							}
						})
				.setPositiveButton(getResources().getString(R.string.try_again),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								TrackUtil.traceEvent(MobileCheckInActivity.this, "signin_nol_again");
								punch();
							}
						});
		signin_false_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent keyEvent) {

				// Only the first key-down of the back key counts, so holding it traces the cancel
				// once; returning false leaves the dialog's own back handling in place.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
						&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& keyEvent.getRepeatCount() == 0) {
					dialogInterface.dismiss();
					TrackUtil.traceEvent(MobileCheckInActivity.this, "signin_nol_cancel");
				}
				return false;
			}
		});

		signin_false_builder.create().show();
	}


	/**
	 * Replaces mAttachments with the filtered photos from the "sl" extra and opens
	 * MobileSignTakePictureActivity; its result comes back as request 48 carrying the new sign.
	 */
	private void gotoTakePicActivity(Intent data) {
		ArrayList<StatusAttachment> modfyArrayList=(ArrayList<StatusAttachment>)data.getSerializableExtra("sl");

		mAttachments.clear();
		mAttachments.addAll(modfyArrayList);
		Intent intent = new Intent(this, MobileSignTakePictureActivity.class);
		intent.putExtra("pic_sign_listkey", mAttachments);
		startActivityForResult(intent, 48);
	}



	/**
	 * Names a new file in the image store directory and opens the camera with request code 1, so
	 * onActivityResult can pick the photo up from imgOutPut.
	 */
	private void openCapture() {
		imgOutPut = new File(FileUtils.SDCARD_IMAGE_STORE_DIR,
				Utils.getPhotoFileName());
		Utils.openCameraCapture(this, 1, imgOutPut);
	}

	/**
	 * Offered once per network after an update with status 0. Admins can open check-point setup
	 * (only when newSign exists) or go on to a tips dialog; other users can notify an admin or
	 * just close. The action sits on the negative button in both cases.
	 */
	private void showSetCheckPointDialog() {
		String content = null;
		String negativeText = null;
		String positiveText = null;
		DialogInterface.OnClickListener potiveListener = null;
		DialogInterface.OnClickListener negativeListener = null;
		if (Me.get().isAdmin()) {
			content = AndroidUtils
					.s(R.string.mobilesign_setcheckpoint_admin);
			negativeText = getResources().getString(R.string.set_sign_place);

			positiveText = getResources().getString(R.string.besides_next);
			potiveListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showSetCheckPointAdminTipsDialog();
				}
			};
			negativeListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					TrackUtil.traceEvent(MobileCheckInActivity.this, "signin_guide_set");
					if (newSign != null) {
						gotoSetCheckPointActivity();
					}
				}
			};
		} else {
			content = AndroidUtils.s(R.string.mobilesign_setcheckpoint_user);
			negativeText = getResources()
					.getString(R.string.notify_manager);

			positiveText = getResources().getString(R.string.besides_next);

			potiveListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			negativeListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					notifyNetworkAdmin();
				}
			};

		}
		DialogFactory.showAlert(this, getResources().getString(R.string.sign_success), content, negativeText, negativeListener, positiveText, potiveListener, new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Sends the chosen coordinates and address to the server. The success toast needs "success" to
	 * be true in the JSON; a reply without JSON only closes the loading dialog.
	 */
	private void notifyNetworkAdmin() {
		LoadingDialog.getInstance().showLoading(this, getResources().getString(R.string.please_wait), true, true);
		HttpClientKDCommonPostPacket packet = CommonBusinessPacket
				.signNotifyNetworkAdmin(mLat, mLon, detail_address,
						featureName);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				LoadingDialog.getInstance().dismissLoading();
				if (packet.mJsonObject != null) {
					if (packet.mJsonObject.optBoolean("success", false)) {
						ToastUtils.showMessage(MobileCheckInActivity.this, getResources().getString(R.string.notify_success));
					} else {
						ToastUtils.showMessage(MobileCheckInActivity.this, getResources().getString(R.string.notify_fail));
					}
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
				LoadingDialog.getInstance().dismissLoading();
				ToastUtils.showMessage(MobileCheckInActivity.this, getResources().getString(R.string.notify_fail));

			}
		});
	}

	/**
	 * Built once, cannot be closed by touching outside, and is shown only if it is not already
	 * showing, so repeated calls never stack copies.
	 */
	private void showSetCheckPointAdminTipsDialog() {
		if (setcheckpointtipsbuilder == null) {
			setcheckpointtipsbuilder = new AlertDialog.Builder(this).setMessage(
					R.string.mobilesign_setcheckpoint_tips).setPositiveButton(
					getResources().getString(R.string.got_it),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).setNegativeButton(getResources().getString(R.string.more_records),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LightAppJump.gotoMySignRecords(
									MobileCheckInActivity.this,
									RegistrationUrl);
							TrackUtil.traceEvent(MobileCheckInActivity.this, "signin_myrecord");
						}
					}).create();
			setcheckpointtipsbuilder.setCanceledOnTouchOutside(false);
		}
		if (!setcheckpointtipsbuilder.isShowing()) {
			setcheckpointtipsbuilder.show();
		}

	}

	/**
	 * Sets a 400 ms translate of 200 pixels downward on the list without fillAfter, so the list
	 * returns to place afterwards; each setAnimation call replaces the animation set before it.
	 */
	protected void addListItem() {

		Animation xiahuaAnimation = new TranslateAnimation(0, 0, 0, 200);
		xiahuaAnimation.setDuration(400);
		xiahuaAnimation.setFillAfter(false);
		mListView.setAnimation(xiahuaAnimation);
		Animation rightinAnimation = new TranslateAnimation(0, 0, 0, 200);
		rightinAnimation.setDuration(400);
		rightinAnimation.setFillAfter(false);
		mListView.setAnimation(rightinAnimation);

	}

	/**
	 * Entry point for a check-in tap and for the retry button. Offline, it offers only a photo
	 * sign, since the sign request needs the network. Online it marks checkinStatus 1, scrolls to
	 * the top, shows a cancellable locating dialog and hands over to checkin. The tap is traced in
	 * both cases.
	 */
	private void punch() {
		if (!com.dornemex.eas.eclite.ui.utils.AndroidUtils.System.isNetworkAvailable()) {
			signin_false_builder = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(R.string.no_network_try_picture))
					.setNeutralButton(
							getResources().getString(R.string.cancel) + " ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

									TrackUtil.traceEvent(MobileCheckInActivity.this,
											"signin_offl_cancel");
								}
							})
					.setPositiveButton(
							getResources().getString(R.string.sign_pictures),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									TrackUtil
											.traceEvent(MobileCheckInActivity.this, "signin_offl_photo");
									openCapture();
								}

							});
			signin_false_builder.create().show();

		} else {
			checkinStatus = 1;
			checkin.setEnabled(false);
			mListView.setSelection(0);
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(R.string.locating_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);

			mProgressDialog.show();
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						// Cancelling abandons the tap: checkinStatus returns to 0 and locating
						// stops, so the callbacks, which need a started manager, ignore any late
						// fix.
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							checkinStatus = 0;
							stopMyLocation();
							checkin.setEnabled(true);
						}
					});
			// Only the stored preference changes here; the field becomes 1 on a successful sign.
			if (isFirstSign == 0) {
				AppPrefs.setIsFirstSign(1);
			}
			checkin();
		}
		TrackUtil.traceEvent(this, "signin_clickbtn");
	}

	/**
	 * Sends the first sign with the stored coordinates, the current Wi-Fi and the manual type.
	 * Status 1 means accepted and goes to registrationSuccess. Any other status opens the location
	 * picker (request 30), which leads to secondRegistration or picRegistration updating newSign.
	 * A failure here stores nothing offline; the dialog offers a retry or a photo sign.
	 */
	public void registration() {

		// Called from the asynchronous location callback, so it must not touch the UI of a closing
		// activity.
		if (!ActivityUtils
				.isActivityFinishing(MobileCheckInActivity.this)) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			checkin.setEnabled(false);
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(R.string.signing_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			// Cancelling also cancels the request by id. The cancelled request then fails with the
			// code onFail skips, so no failure dialog follows the user's own cancel.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					checkin.setEnabled(true);
					HttpManager
							.getInstance()
							.getConcurrentEngineManager()
							.cancelById(
									sign_network_id,
									true);
				}
			});

			boolean isNetWifi = false;

			WifiManager wifi = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);

			// Wi-Fi identifiers are sent only when Wi-Fi is switched on; otherwise both are
			// cleared, so values from an earlier sign are neither sent nor offered later as a
			// check point.
			if (wifi.isWifiEnabled()) {
				isNetWifi = true;
			} else {
				isNetWifi = false;
			}
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			if (isNetWifi && wifiInfo != null) {
				// The SSID passes through StringUtils.dossId and then emptyIfBlank, and the BSSID
				// through emptyIfBlank, so blank values are sent as empty strings.
				ssid = StringUtils.emptyIfBlank(StringUtils.dossId(wifiInfo.getSSID()));
				bssid = StringUtils.emptyIfBlank(wifiInfo.getBSSID());
			} else {
				ssid = "";
				bssid = "";
			}

			HttpClientKDBasePostPacket packet = CommonBusinessPacket.sign(mLat,
					mLon, oLat, oLon, "", ssid, bssid,"manual");
			sign_network_id = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

				@Override
				public void onSuccess(int Id,
						HttpClientKDCommonPostPacket packet) {

					if (!ActivityUtils
							.isActivityFinishing(MobileCheckInActivity.this)) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						checkinStatus = 0;
						checkin.setEnabled(true);

						JSONObject json = packet.mJsonObject;
						Sign status = null;
						try {
							status = new Sign(json);
							// Stored before the status check so that a later location update can
							// send this sign's id.
							newSign = status;
							if (status != null) {
								if (status.status == 1) {
									registrationSuccess();
								} else {
									selectLocation();
								}
							} else {
								showSigninFaileDialog(3);
								String error = getResources().getString(R.string.sign_fail_reason) + " sign paresed from packet is null";
								TrackUtil.reportErrorToSelfServer(MobileCheckInActivity.this, getResources().getString(R.string.android_location_feedback), error);
							}
						} catch (WeiboException e) {
							showSigninFaileDialog(3);
							String error = getResources().getString(R.string.sign_fail_reason) + " errorCode=" + e.getCode() + ";" + "errorMessage :" + e.getMessage();
							TrackUtil.reportErrorToSelfServer(MobileCheckInActivity.this, getResources().getString(R.string.android_location_feedback), error);
						}
					}
				}

				@Override
				public void onFail(int Id,
						HttpClientKDCommonPostPacket packet, AbsException exception) {
					if (!ActivityUtils
							.isActivityFinishing(MobileCheckInActivity.this)) {
						// -998: request was cancelled
						if (exception.getStatusCode() != -998) {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							checkinStatus = 0;
							checkin.setEnabled(true);
							showSigninFaileDialog(1);
							if (exception != null) {
								String error = getResources().getString(R.string.sign_fail_reason) + "errorCode=" + exception.getStatusCode() + ";errorMessage :" + exception.getMessage();
								TrackUtil.reportErrorToSelfServer(MobileCheckInActivity.this, getResources().getString(R.string.android_location_feedback), error);
							}

						}

					}

				}
			});

		}

	}

	/**
	 * Updates the sign in newSign with the chosen location, remark and address as a manual
	 * clock-in, reusing the existing progress dialog when there is one. A reply that cannot be
	 * parsed, or any failure except a cancel, stores the request through
	 * saveCheckPointInfoOffline, so the check-in stays on the device and at the top of the list.
	 */
	public void secondRegistration(double lat, double lon, double oLat,
			double oLon, String featurename, String remark,
			String detail_address) {
		checkin.setEnabled(false);
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(getResources().getString(R.string.signing_wait));
		mProgressDialog.show();
		// A missing address is sent as an empty string.
		if (detail_address == null) {
			detail_address = "";
		}
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						checkin.setEnabled(true);
						HttpManager
								.getInstance()
								.getConcurrentEngineManager()
										.cancelById(
												sign_network_id,
												true);
					}
				});

		if (newSign != null) {
			HttpClientKDBasePostPacket packet = CommonBusinessPacket
					.updateSign(newSign.id, lat, lon, oLat, oLon, featurename,
							remark, detail_address,CLOCKMANUALINTYPE);
			sign_network_id = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

				@Override
				public void onSuccess(int Id,
						HttpClientKDCommonPostPacket packet) {

					if (!ActivityUtils
							.isActivityFinishing(MobileCheckInActivity.this)) {
						mProgressDialog.dismiss();
						checkin.setEnabled(true);
						checkinStatus = 0;
						JSONObject json = packet.mJsonObject;
						Sign status = null;
						try {
							status = new Sign(json);
							newSign = status;
							secondRegistrationSuccess();
						} catch (WeiboException e) {
							saveCheckPointInfoOffline(packet,null);
							String error = getResources().getString(R.string.sign_fail_reason) +"errorMessage : sign paresed from packet exception";
							TrackUtil.reportErrorToSelfServer(MobileCheckInActivity.this, getResources().getString(R.string.android_location_feedback), error);
						}

					}

				}

				@Override
				public void onFail(int Id,
						HttpClientKDCommonPostPacket packet, AbsException exception) {

					if (!ActivityUtils
							.isActivityFinishing(MobileCheckInActivity.this)) {
						if (exception.getStatusCode() != -998) {
							mProgressDialog.dismiss();
							checkin.setEnabled(true);
							checkinStatus = 0;
							saveCheckPointInfoOffline(packet,null);
							if (exception != null) {
								String error = getResources().getString(R.string.sign_fail_reason) + "errorCode=" + exception.getStatusCode() + ";" + "errorMessage :" + exception.getMessage();
								TrackUtil.reportErrorToSelfServer(MobileCheckInActivity.this, getResources().getString(R.string.android_location_feedback), error);
							}

						}
					}

				}
			});
		}

	}

	/**
	 * Performs the same update as secondRegistration but with photos. Attachments without a
	 * service id are uploaded first, while those that have one are sent by id in mUploadIDs.
	 * Failures and unreadable replies are stored offline together with the attachments.
	 */
	public void picRegistration(double lat, double lon, double oLat,
								double oLon,String clockInType, String featurename, String remark,
								String detail_address, ArrayList<StatusAttachment> statusAttachments) {
		checkin.setEnabled(false);
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(getResources().getString(R.string.signing_wait));
		mProgressDialog.show();
		if (detail_address == null) {
			detail_address = "";
		}
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						checkin.setEnabled(true);
						HttpManager
								.getInstance()
								.getConcurrentEngineManager()
								.cancelById(
										sign_network_id,
										true);
					}
				});

		if (newSign != null) {

			// chain uploads of not yet uploaded pictures in front of the sign update
			HttpClientMultipartUploadPacket current = null;
			ArrayList<String> serviceIds = new ArrayList<String>();
			for (int i = 0; i < statusAttachments.size(); i++) {
				StatusAttachment attachment = statusAttachments.get(i);
				if (Utils.isEmptyString(attachment.getServiceID())) {
					HttpParameters.FileParameter part = new HttpParameters.FileParameter();
					part.fileType = "image/jpeg";
					part.path = statusAttachments.get(i).getThumbUrl();

					HttpClientMultipartUploadPacket tempPacket = new HttpClientMultipartUploadPacket(
							part, "");
					// Links each new upload behind the previous one. For example, A without id, B
					// with id "x" and C without id give upload A → upload C → sign packet, with
					// mUploadIDs holding "x".
					if (current != null) {
						current.next(tempPacket);
					}
					current = tempPacket;
				}else{
					serviceIds.add(attachment.getServiceID());
				}
			}
			HttpClientPicSignPacket tmeptempPacket = new HttpClientPicSignPacket();
			tmeptempPacket.mUploadIDs = serviceIds;
			tmeptempPacket.mHttpParameters.put("id", newSign.id);
			tmeptempPacket.mHttpParameters.put("latitude", String.valueOf(lat));
			tmeptempPacket.mHttpParameters.put("longitude",
					String.valueOf(lon));
			tmeptempPacket.mHttpParameters.put("org_latitude",
					String.valueOf(oLat));
			tmeptempPacket.mHttpParameters.put("org_longitude",
					String.valueOf(oLon));
			tmeptempPacket.mHttpParameters.put("featurename", featurename);
			tmeptempPacket.mHttpParameters.put("featurenamedetail",
					detail_address);
			tmeptempPacket.mHttpParameters.put("remark", remark);
			tmeptempPacket.mHttpParameters.put("clockInType", clockInType);
			tmeptempPacket.mInterfaceUrl = "/attendance/update_sign.json";
			// With nothing to upload, the sign packet is the whole chain and createFileIds is
			// called on it directly; otherwise it follows the last upload, and getHeadPacket below
			// makes the request start from the first upload.
			if (current != null) {
				current.next(tmeptempPacket);
			} else {
				tmeptempPacket.createFileIds();
			}
			HttpManager
					.getInstance()
					.getConcurrentEngineManager()
					.putHttpEngine(
							tmeptempPacket.getHeadPacket(),
							getApplicationContext(),
							new GJHttpCallBack<HttpClientPicSignPacket>() {

								@Override
								public void onSuccess(int Id,
										HttpClientPicSignPacket packet) {
									if (!ActivityUtils
											.isActivityFinishing(MobileCheckInActivity.this)) {
										mProgressDialog.dismiss();
										checkin.setEnabled(true);
										checkinStatus = 0;
										JSONObject json = packet.mJsonObject;
										Sign status = null;
										try {
											status = new Sign(json);
											newSign = status;
											if (newSign != null) {
												secondRegistrationSuccess();
											} else {
												saveCheckPointInfoOffline(packet,statusAttachments);
												String error = getResources().getString(R.string.sign_fail_reason) +"errorMessage : sign paresed from packet exception";
												TrackUtil.reportErrorToSelfServer(MobileCheckInActivity.this, "Android签到反馈", error);
											}

										} catch (WeiboException e) {
											saveCheckPointInfoOffline(packet,statusAttachments);
											String error = getResources().getString(R.string.sign_fail_reason) +"errorMessage : sign paresed from packet exception";
											TrackUtil.reportErrorToSelfServer(MobileCheckInActivity.this, getResources().getString(R.string.android_location_feedback), error);
										}
									}

								}

								@Override
								public void onFail(
										int Id,
										HttpClientPicSignPacket packet,
										AbsException exception) {

									if (!ActivityUtils
											.isActivityFinishing(MobileCheckInActivity.this)) {
										if (exception.getStatusCode() != -998) {
											mProgressDialog.dismiss();
											checkin.setEnabled(true);
											checkinStatus = 0;
											saveCheckPointInfoOffline(packet,statusAttachments);
											if (exception != null) {
												String error = getResources().getString(R.string.sign_fail_reason) + "errorCode=" + exception.getStatusCode() + ";" + "errorMessage :" + exception.getMessage();
												TrackUtil.reportErrorToSelfServer(MobileCheckInActivity.this, getResources().getString(R.string.android_location_feedback), error);

											}

										}
									}

								}
							});
		}

	}

	/**
	 * Prepends the accepted sign, stores it locally, plays the sound, redraws and records the sign
	 * time. With Wi-Fi auto enabled and both identifiers present, the first success on a network
	 * marks it as prompted and calls setWifiCheckPoint; every other case goes to
	 * showExtraRemarkDialog.
	 */
	public void registrationSuccess() {

		if (isFirstSign == 0) {
			isFirstSign = 1;
		}
		ToastUtils.showMessage(this, getResources().getString(R.string.sign_success), 0);
		if (newSign != null) {

			if (mDatas == null) {
				mDatas = new ArrayList<Sign>();
			}
			// Drops the empty placeholder first: [null] becomes [] and then [newSign], so the
			// empty row never sits beside real signs.
			if (mDatas.size() == 1 && mDatas.get(0) == null) {
				mDatas.remove(0);
			}

			mDatas.add(0, newSign);
			if (Utils.isWifiAutoEnable()) {
				if (!StringUtils.isStickBlank(ssid)
						&& !StringUtils.isStickBlank(bssid)) {
					isShowRelevanceDialog = AppPrefs
							.getIs_sign_show_releacancedialog(RuntimeConfig
									.getNetwork());

					if (isShowRelevanceDialog == 0) {
						AppPrefs.setIs_sign_show_releavancedialog(
								RuntimeConfig.getNetwork(), 1);
						setWifiCheckPoint();
					} else {
						showExtraRemarkDialog(newSign.extraRemark);
					}
				} else {
					showExtraRemarkDialog(newSign.extraRemark);
				}
			} else {
				showExtraRemarkDialog(newSign.extraRemark);
			}
			mSignDaoHelper.insert(newSign);
		}
		playSound();
		notifyDataSetChanged();
		setCheckInTime();

	}

	/**
	 * Handles updated signs like registrationSuccess, except that for admins the entry gets
	 * isOutSide set to "OutSide". The first update with status 0 on a network shows the
	 * check-point setup dialog once; otherwise showExtraRemarkDialog runs.
	 */
	public void secondRegistrationSuccess() {

		if (isFirstSign == 0) {
			isFirstSign = 1;
		}
		ToastUtils.showMessage(this, getResources().getString(R.string.sign_success), 0);
		if (newSign != null) {

			if (mDatas == null) {
				mDatas = new ArrayList<Sign>();
			}
			if (mDatas.size() == 1 && mDatas.get(0) == null) {
				mDatas.remove(0);
			}
			if (Me.get().isAdmin()) {
				newSign.isOutSide = "OutSide";
			}

			mDatas.add(0, newSign);

			isShowSetCheckPointDialog = AppPrefs
					.getIs_sign_setcheckpoint_dialog(RuntimeConfig.getNetwork());
			if (isShowSetCheckPointDialog == 0 && newSign.status == 0) {

				AppPrefs.setIs_sign_setcheckpoint_dialog(
						RuntimeConfig.getNetwork(), 1);
				showSetCheckPointDialog();
			} else {
				showExtraRemarkDialog(newSign.extraRemark);
			}
			mSignDaoHelper.insert(newSign);
		}
		playSound();
		notifyDataSetChanged();
		setCheckInTime();

	}

	/**
	 * Prepends the sign from the picture screen with the toast the caller chose (cached or
	 * signed); no follow-up dialogs run here.
	 */
	public void picSuccess(String message) {

		if (isFirstSign == 0) {
			isFirstSign = 1;
		}
		ToastUtils.showMessage(this, message, 0);
		if (newSign != null) {

			if (mDatas == null) {
				mDatas = new ArrayList<Sign>();
			}
			if (mDatas.size() == 1 && mDatas.get(0) == null) {
				mDatas.remove(0);
			}

			mDatas.add(0, newSign);
			mSignDaoHelper.insert(newSign);
		}
		playSound();
		notifyDataSetChanged();
		setCheckInTime();

	}

	/**
	 * Only admins get a prompt; its action loads the check point of newSign's attendance set so
	 * the current Wi-Fi can be added to it. For other users the call shows nothing.
	 */
	private void setWifiCheckPoint() {
		String content = null;
		String negativeText = null;
		String positiveText = null;
		DialogInterface.OnClickListener potiveListener = null;
		DialogInterface.OnClickListener negativeListener = null;
		if (Me.get().isAdmin()) {
			content = AndroidUtils.s(R.string.mobilewifisign_sendcontent_admin,	ssid);

			negativeText = getResources().getString(R.string.set_wifi_related);

			positiveText = getResources().getString(R.string.besides_next);
			potiveListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			};
			negativeListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (newSign != null) {
						getCheckPointByAttendSetId(newSign.attendSetId);
					}
				}
			};

			DialogFactory.showAlert(this, getResources().getString(R.string.sign_success), content, negativeText, negativeListener, positiveText, potiveListener, new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}
	}

	private void showExtraRemarkDialog(String content) {
		if (!StringUtils.isStickBlank(content)) {
			String positiveText = getResources().getString(R.string.share_friends_circle);
			String negativeText = getResources().getString(R.string.cancel);

			DialogInterface.OnClickListener potiveListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					TrackUtil.traceEvent(MobileCheckInActivity.this, "signin_record_noshare");
				}
			};
			DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getShareLink();
					TrackUtil.traceEvent(MobileCheckInActivity.this, "signin_record_sharewx");
				}
			};
		}
	}

	/**
	 * Loads the check point of an attendance set and opens MoBileSignSetCheckPointActivity in
	 * admin Wi-Fi mode. A response without success set to true and a data object, or any exception
	 * while building the bundle, gives the failure toast.
	 */
	private void getCheckPointByAttendSetId(String attendSetId) {
		LoadingDialog.getInstance().showLoading(this, getResources().getString(R.string.please_wait), true, true);
		HttpClientKDCommonPostPacket packet = CommonBusinessPacket
				.getCheckPointById(attendSetId);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						packet,
						getApplicationContext(),
						new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonPostPacket packet) {
								if (!ActivityUtils
										.isActivityFinishing(MobileCheckInActivity.this)) {
									LoadingDialog.getInstance()
											.dismissLoading();
									JSONObject jsonObject = packet.mJsonObject;
									try {
										if (jsonObject != null
												&& jsonObject
														.optJSONObject("data") != null
												&& jsonObject.optBoolean(
														"success", false)) {
											CheckPointInfo info = new CheckPointInfo(
													jsonObject
															.optJSONObject("data"));
											Bundle bundle = new Bundle();
											bundle.putString(
													MoBileSignSetCheckPointActivity.FROMWHEREKEY,
													"managment");
											bundle.putString(
													MoBileSignSetCheckPointActivity.SETCHECKPOINTWIFIEKEY,
													"adminSetWifi");
											// When the check point has no Wi-Fi yet, the current
											// ssid and bssid are added as type 1 with the current
											// time, and wifis is rebuilt from the list so both
											// forms hold the same entries.
											if (info.wifiInfo_list == null
													|| info.wifiInfo_list
															.isEmpty()) {
												CheckPointWifiInfo wifiInfo = new CheckPointWifiInfo();
												wifiInfo.ssid = ssid;
												wifiInfo.bssid = bssid;
												wifiInfo.type = 1;
												wifiInfo.lastUsedDate = DateUtil
														.date2String(
																new Date(),
																DateUtil.DEFAULT_DATETIME_FORMAT);
												info.wifiInfo_list
														.add(wifiInfo);
												info.wifis = constructList(
														info.wifiInfo_list)
														.toString();
											}

											bundle.putSerializable(
													MoBileSignSetCheckPointActivity.SETCHECKPOINTCHECKPOINTEKEY,
													info);
											ActivityIntentTools
													.gotoActivityNotFinishWithBundle(
															MobileCheckInActivity.this,
															MoBileSignSetCheckPointActivity.class,
															bundle);
										} else {
											ToastUtils.showMessage(MobileCheckInActivity.this,
													getResources().getString(
															R.string.get_sign_place_fail));
										}
									} catch (Exception e) {
										ToastUtils.showMessage(
												MobileCheckInActivity.this,
												getResources()
														.getString(
																R.string.get_sign_place_fail));
									}

								}

							}

							@Override
							public void onFail(
									int Id,
									HttpClientKDCommonPostPacket packet,
									AbsException exception) {
								if (!ActivityUtils
										.isActivityFinishing(MobileCheckInActivity.this)) {
									LoadingDialog.getInstance()
											.dismissLoading();
									ToastUtils.showMessage(MobileCheckInActivity.this,
											getResources().getString(
													R.string.get_sign_place_fail));
								}

							}
						});
	}

	/**
	 * Turns each entry into an object with bssid, ssid, lastUsedDate and type, keeping list order;
	 * an empty list gives []. A null field is left out, because JSONObject.put removes the key for
	 * a null value, and a put that throws is logged while the partial object is still added.
	 */
	public JSONArray constructList(List<CheckPointWifiInfo> list) {

		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			CheckPointWifiInfo info = list.get(i);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("bssid", info.bssid);
				jsonObject.put("ssid", info.ssid);
				jsonObject.put("lastUsedDate", info.lastUsedDate);
				jsonObject.put("type", info.type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(jsonObject);
		}

		return array;

	}

	/**
	 * Turns the failed update request into a DataSignInfoOffLine, attaching the photos when given,
	 * and stores it in the offline store. A Sign flagged isOffLine with the same id, time and
	 * place is prepended and saved in the sign store, so the entry is listed like any other sign.
	 */
	private void saveCheckPointInfoOffline(HttpClientKDBasePostPacket request,ArrayList<StatusAttachment> statusAttachments) {
		DataSignInfoOffLine dataSignInfoOffLine = DataSignInfoOffLine
				.saveDataSignInfoOffline(request);
		if(statusAttachments != null){
			dataSignInfoOffLine.attachment = statusAttachments;
		}
		mSignOfflineDaoHelper.insert(dataSignInfoOffLine);
		Sign offLineSign = new Sign();
		offLineSign.datetime = dataSignInfoOffLine.getClockInTime();
		offLineSign.featureName = dataSignInfoOffLine.getFeatureName();
		offLineSign.isOffLine = true;
		offLineSign.id = dataSignInfoOffLine.id;
		if (mDatas == null) {
			mDatas = new ArrayList<Sign>();
		}
		if (mDatas.size() == 1 && mDatas.get(0) == null) {
			mDatas.remove(0);
		}
		mDatas.add(0, offLineSign);
		mSignDaoHelper.insert(offLineSign);
		playSound();
		notifyDataSetChanged();
		setCheckInTime();
		ToastUtils.showMessage(this, getResources().getString(R.string.sign_data_save_local));
	}

	/**
	 * Stores the current time in milliseconds as the last sign time in UserPrefs; all success and
	 * offline paths call it last.
	 */
	private void setCheckInTime() {
		UserPrefs.ms_setLastSignTime(new Date().getTime());
	}

	/**
	 * Passes the current coordinates and a source tag; the picked place returns as request 30.
	 */
	public void selectLocation() {
		Intent intent = new Intent();
		intent.putExtra("mLat", mLat);
		intent.putExtra("mLon", mLon);
		intent.putExtra("come_from", "MOBILE_SIGN");
		intent.setClass(this, SelectLocationActivity.class);
		startActivityForResult(intent, 30);
	}

	/**
	 * Opens check-point setup at the current coordinates in admin mode, leaving this activity open
	 * underneath.
	 */
	private void gotoSetCheckPointActivity() {
		Bundle bundle = new Bundle();
		bundle.putDouble(
				MoBileSignSetCheckPointActivity.SETCHECKPOINTLATITUDEKEY, mLat);
		bundle.putDouble(
				MoBileSignSetCheckPointActivity.SETCHECKPOINTLONGTITUDEKEY,
				mLon);
		bundle.putString(MoBileSignSetCheckPointActivity.FROMWHEREKEY,
				"location");
		bundle.putString(
				MoBileSignSetCheckPointActivity.SETCHECKPOINTCHECKPOINTEFROMADMINKEY,
				"admin");
		ActivityIntentTools.gotoActivityNotFinishWithBundle(this,
				MoBileSignSetCheckPointActivity.class, bundle);
	}

	/**
	 * The remark and optional photos come back as request 31.
	 */
	public void addRemark(String featureName) {
		Intent intent = new Intent();
		intent.putExtra("mobile_sign_feature_name", featureName);
		intent.setClass(this, MobileSignAddRemarkDialog.class);
		startActivityForResult(intent, 31);
	}

	/**
	 * Replaces the stored sign list with newDatas on a background AsyncTask, deleting first so
	 * records the server no longer returns disappear locally. Offline signs merged into newDatas
	 * by updateMessages are written back with the rest.
	 */
	private void saveSigns() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mSignDaoHelper.deleteAll();
				mSignDaoHelper.bulkInsert(newDatas);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute();
	};

	/**
	 * Reads all stored signs through TaskManager; a read error gives an empty list. On success it
	 * shows them and, when asked, starts the server refresh with the spinner on. A failure of the
	 * task itself shows an empty list and skips the refresh.
	 */
	private void getLocalSigns(final boolean isNeedRefresh) {
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
			@Override
			public void run(Object data) throws AbsException {
				try {
					newDatas = mSignDaoHelper.queryAll();
				} catch (Exception e) {
					newDatas = new ArrayList<Sign>();
				}
				mDatas = newDatas;
			}

			@Override
			public void success(Object data) {
				notifyDataSetChanged();
				if (isNeedRefresh) {
					mPullToRefreshLayout.setRefreshing(true);
					updateMessages();
				}
			}

			@Override
			public void fail(Object data, AbsException exception) {
				newDatas = new ArrayList<Sign>();
				mDatas = newDatas;
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Asks the server for a share URL for newSign and passes the returned data string, with the
	 * sign's extra remark, to shareToWeixin. Dismissing the loading dialog cancels the request by
	 * sign_share_id.
	 */
	private void getShareLink() {
		if (newSign == null) {
			ToastUtils.showMessage(this, getResources().getString(R.string.get_share_content_fail));
		} else {
			HttpClientKDCommonGetPacket packet = CommonBusinessPacket
					.getSignShareUrl(newSign);
			LoadingDialog.getInstance().showLoading(this, getResources().getString(R.string.please_wait), true, true, new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					HttpManager
							.getInstance()
							.getConcurrentEngineManager()
							.cancelById(
									sign_share_id,
									true);
				}
			});
			sign_share_id = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

				@Override
				public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
					if (!ActivityUtils.isActivityFinishing(MobileCheckInActivity.this)) {
						LoadingDialog.getInstance().dismissLoading();
						if (packet.mJsonObject != null) {
							if (packet.mJsonObject.optBoolean("success")) {
								String shareUrl = packet.mJsonObject
										.optString("data");
								shareToWeixin(newSign.extraRemark, shareUrl);
							} else {
								ToastUtils.showMessage(MobileCheckInActivity.this, getResources().getString(R.string.get_share_link_fail));
							}
						} else {
							ToastUtils.showMessage(MobileCheckInActivity.this, getResources().getString(R.string.get_share_link_fail));
						}

					}

				}

				@Override
				public void onFail(int Id,
						HttpClientKDCommonGetPacket packet,
						AbsException exception) {
					if (!ActivityUtils.isActivityFinishing(MobileCheckInActivity.this)) {
						LoadingDialog.getInstance().dismissLoading();
						ToastUtils.showMessage(MobileCheckInActivity.this, getResources().getString(R.string.get_share_link_fail));
					}

				}
			});
		}
	}

	/**
	 * Fills a MediaMessage with the remark and URL and hands it to SharedUtil; share_from is
	 * assigned twice and ends as 2.
	 */
	private void shareToWeixin(String shareContent, String shareUrl) {

		MediaMessage media = new MediaMessage();
		media.shareIconUrl = "http://images.example/app/XT-10000.png";
		media.shareTitle = getString(com.melvenix.lib.R.string.app_name) + getResources().getString(R.string.sign);
		media.shareContent = shareContent;
		media.shareType = 3;
		media.shareStatisticsTraceTag = "recommend_sendmessage";
		media.share_from = 1;
		media.shareUrl = shareUrl;
		media.shareTarget = 2;
		media.share_from = 2;
		media.isShareToFriendCircle = true;

		SharedUtil mSharedUtil = new SharedUtil(this);
		mSharedUtil.shareMediaMessage(media);
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shows the received sign_count in the title. A count of 1 whose only list entry is the null
	 * placeholder is shown as 0, since that row is the empty-list item.
	 */
	public class UpdateCountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			int sign_count = intent.getIntExtra("sign_count", 0);
			int sign_is_visiable = intent.getIntExtra("isVisiable", 0);

			if (sign_count == 1 && mDatas.get(0) == null) {
				txtTitle.setText(String.format(
						MobileCheckInActivity.this.getString(R.string.mobile_mycheckin), 0));

			} else {
				txtTitle.setText(String.format(
						MobileCheckInActivity.this.getString(R.string.mobile_mycheckin), sign_count));
			}

		}
	}

	/**
	 * Traces a separate event when the activity was opened with mobileCheckInFrom set to
	 * "fromShortCut".
	 */
	private void traceUmeng() {
		Intent intent = getIntent();
		if (intent != null) {
			String from = intent.getStringExtra(MOBILECHECKINFROMKEY);
			if ("fromShortCut".equals(from)) {
				TrackUtil.traceEvent(this, "mobilechckeinfromshortcut");
			}
		}
	}

}
