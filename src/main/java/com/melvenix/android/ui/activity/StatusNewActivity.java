/*
 * Composes and sends a new status, a reply or a repost, keeping all user input in one Draft.
 * initDatas fills that Draft from a saved draft, a share intent or in-app extras, and the text
 * watcher, pickers and location callbacks update it as the user edits. Sending inserts a local
 * placeholder status, then queues either a single packet or a chain of multipart uploads ending in
 * the update or comment packet. Static helpers then update the local stores, the draft table, a
 * notification and a broadcast from callbacks that can fire after the activity has finished. With
 * the OpenbyFootView extra the screen also lists the status with its comments, reposts and likes,
 * switched by a header view and paged 20 at a time as the list scrolls. Closing compares the draft
 * JSON with a snapshot taken at the end of onCreate to decide whether to offer saving a draft.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.wps.moffice.demo.client.MOfficeClientService;
import cn.wps.moffice.service.OfficeService;

import com.amap.api.search.geocoder.Geocoder;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.GroupStatusDataHelper;
import com.melvenix.android.dao.StatusDataHelper;
import com.melvenix.android.dao.StatusDraftHelper;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.Attendance;
import com.melvenix.android.domain.Draft;
import com.melvenix.android.domain.Group;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.StatusCount;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.GJHttpEngineManager;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientRepostPacket;
import com.melvenix.android.packet.HttpClientStatusesUpdatePacket;
import com.melvenix.android.packet.HttpClientUpdateCommentPacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.adapter.AttachmentAdapter;
import com.melvenix.android.ui.adapter.TimelineBodyBottomAdapter;
import com.melvenix.android.ui.baseview.impl.TimelineBodyHeaderView;
import com.melvenix.android.ui.baseview.impl.TimelineItemView;
import com.melvenix.android.ui.view.ExpressionView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.MultiGridView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.FileEncryptAndDecrypt;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.NotificationUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Util;

/**
 * Handles taps on the compose widgets through onClick and pull-to-refresh of the detail list
 * through onRefresh. The compose state (draft, attachments, location) lives in the first half of
 * the fields; the state of the status detail list, used only in the OpenbyFootView layout, lives
 * in the second half.
 */
public class StatusNewActivity extends MelveNixFragmentActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	public static final String STATUS_ORIGINCONTENT_KEY = "originContent";

	/**
	 * Intent extra keys read by initDatas. A caller must put values under exactly these names; the
	 * mode, lat and lon extras fall back to STATUS_MODE_WRITE and -1 when absent.
	 */
	public static final String STATUS_COMEFROMSIGN_KEY = "cfs";
	public static final String STATUS_COMEFROM_MSG_TITLE = "msg_title";
	public static final String STATUS_DOMAIN_KEY = "domain";
	public static final String STATUS_MODE_KEY = "mode";
	public static final String STATUS_ATTACHMENTS_KEY = "attachments";
	public static final String STATUS_STATUS = "status";
	/**
	 * Under this key the broadcasts put a boolean (true from doWithsendSuccess, false from
	 * saveWhensendFail), while the activity result puts an int: 2 after sendStatusMessage queues a
	 * send and 1 after the user saves a draft in closingOperate.
	 */
	public static final String STATUS_SENDRESULT_KEY = "result";
	/**
	 * Broadcast action sent through the application context once a send finishes, carrying the
	 * draft under STATUS_DRAG_KEY and the outcome under STATUS_SENDRESULT_KEY, so listeners get
	 * the result even though this activity has usually finished by then.
	 */
	public static final String STATUS_SEND_RESULT_ACTION = "com.melvenix.status.sendresult";
	public static final String STATUS_STATUSID_KEY = "statusid";
	public static final String STATUS_COMMENTID_KEY = "commentid";
	public static final String STATUS_DRAG_KEY = "drag";
	public static final String STATUS_FEATURENAME_KEY = "feature";
	public static final String STATUS_LAT_KEY = "lat";
	public static final String STATUS_LON_KEY = "lon";
	public static final String STATUS_PERSONNAME_KEY = "name";
	public static final String STATUS_GROUPNAME_KEY = "groupname";
	public static final String STATUS_GROUPNAME_IMG_URL = "groupimgurl";
	public static final String STATUS_GROUPID_KEY = "groupid";
	/**
	 * Draft modes. The mode picks the title, which widgets initLayout shows and which packet the
	 * send methods build: WRITE and OUTSHARE post a new status, REPLY posts a comment, TRANSPOND
	 * reposts. OUTSHARE is set only for an image shared in from another app.
	 */
	public static final int STATUS_MODE_WRITE = 0;
	public static final int STATUS_MODE_REPLY = 1;
	public static final int STATUS_MODE_TRANSPOND = 2;
	public static final int STATUS_MODE_OUTSHARE = 3;
	public static final int STATUS_DRAFT_NORMAL = 0;
	public static final int STATUS_DRAFT_UPDATE = 1;
	public static final int STATUS_DRAFT_SENDED = 2;
	/**
	 * Length budget in the weighted units of shortLink, not raw characters: each link costs 10,
	 * each double-byte character 1 and each pair of single-byte characters 1, so 1000 units allow
	 * up to 2000 ASCII characters when there are no links.
	 */
	public static final int STATUS_MAX_LENGTH = 1000;
	/**
	 * Request codes matched in onActivityResult. The group picker started by changeStatusDir uses
	 * the literal 32 instead, and its result is recognised by result code 32.
	 */
	public static final int ACTIVITY_REQUEST_CODE_TAKEPHOTO = 1;
	public static final int ACTIVITY_REQUEST_CODE_FILTERPHOTO = 2;
	public static final int ACTIVITY_REQUEST_CODE_MULTIIMGS = 3;
	public static final int ACTIVITY_REQUEST_CODE_MAKEVIDEO = 4;
	public static final int ACTIVITY_REQUEST_CODE_ATPERSONS = 5;
	public static final int ACTIVITY_REQUEST_CODE_TOPIC = 6;
	public static final int ACTIVITY_REQUEST_CODE_LOCATION = 7;
	/**
	 * Fallback texts resolved once when the class loads; the send paths and draftToStatus put them
	 * in the content when the user typed nothing but attached something.
	 */
	public static final String STATUS_SHARE_PHOTO_DEFAULT_TEXT = AndroidUtils
			.s(R.string.share_picture);
	public static final String STATUS_SHARE_VOICE_DEFAULT_TEXT = AndroidUtils
			.s(R.string.share_voice);
	public static final String STATUS_SHARE_LOCATION_DEFAULT_TEXT = AndroidUtils
			.s(R.string.share_position);
	public static final String STATUS_SHARE_VIDEO_DEFAULT_TEXT = AndroidUtils
			.s(R.string.share_video);
	public static final String STATUS_SHARE_FILE_DEFAULT_TEXT = AndroidUtils
			.s(R.string.share_files);

	public static final String STATUS_CONTENT_KEY = "content";

	/**
	 * The one editable model. Every edit is copied into it at once (text watcher, location
	 * callbacks, result handlers). It is stored as packet.mTag so the static send callbacks get it
	 * back, and it is serialized into results, broadcasts and the draft table.
	 */
	private Draft mDraft;
	/**
	 * True when started from check-in. It selects the check-in constructor of the update packet,
	 * is copied into the draft so doWithsendSuccess skips the local timeline update, and stops
	 * closingOperate from offering to save a draft.
	 */
	private boolean mComeFromCheckin = false; 
	/**
	 * When true, sendStatusMessage opens the timeline screen after sending instead of returning a
	 * result and finishing.
	 */
	private boolean mComeFromMsgTitle = false; 

	private TextView tvNum;
	private TextView tvShareTarget;
	private EditText etWgContent;
	private ImageButton ibtExpressionButton;
	private ImageButton ibtLocationButton;
	private LinearLayout chose_share_dir, chose_group_list;
	private ImageView right_clickbale;

	private MultiGridView mMultiGridView;
	private CheckBox cbCheckBox;
	private LinearLayout lyLocationInfoLayout;
	private LinearLayout lyLocationProgressLayout;
	private LinearLayout lyAttachmentLayout;
	private TextView tvLocationAddress;
	/**
	 * Geocoder results for the current coordinates, written by the background address task and
	 * handed to SelectLocationActivity when the location bar is tapped.
	 */
	private ArrayList<Address> mAddresses;
	/**
	 * True while locating or once a position is set; decides whether tapping the location bar
	 * opens the location picker or starts a new fix.
	 */
	private boolean mHasLocal = false;
	/**
	 * Domain name from the intent. When it has text the update and upload packets are built with
	 * it, closingOperate never offers to save a draft, and the token-error dialog does not open
	 * the register screen.
	 */
	private String mParamDomainName; 
	/**
	 * Set when the intent carried an existing draft. It makes dragHasChange compare against the
	 * snapshot even if the draft is now empty, so clearing a saved draft still prompts on close.
	 */
	private boolean mComeFromDraftList = false; 

	/**
	 * Attachments shown in the grid and uploaded on send. The adapter reads this same list object,
	 * so the result handlers clear and refill it in place instead of replacing it, then mirror it
	 * into the draft.
	 */
	private ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
	private AttachmentAdapter mAttachmentAdapter;
	private ExpressionView mExpressionView;
	/**
	 * Camera output file. It is written to the saved instance state because the activity can be
	 * recreated while the camera app is in front, and the TAKEPHOTO result handler reads it.
	 */
	private File imgOutPut;
	/**
	 * Concurrent engine that runs the send packets. sendStatusMessage finishes right after
	 * queueing, so the callbacks do not touch this activity's views; they call the static helpers
	 * that use the application context.
	 */
	private GJHttpEngineManager mGjHttpEngineManager = HttpManager
			.getInstance().getConcurrentEngineManager();

	/**
	 * Comes from the model extra; the value comment turns on the attachment toggle row in the
	 * detail layout.
	 */
	private String model = "";
	/**
	 * Path of the video returned by MakeVideoActivity; onStop may encrypt this file.
	 */
	private String orgVideoUrl = null;
	/**
	 * Set true just before a video send and false in both of its callbacks; onStop encrypts the
	 * recorded video only while this is false, so the file stays readable during the upload.
	 */
	private Boolean isSendVedioFile = true; 

	private LocationManager mLocationManager;
	private Geocoder coder;

	private CheckBox attach_btn;
	private LinearLayout attach_layout;

	private Attendance attendance;

	/**
	 * The order of the init calls matters: the layout depends on isOpenByFootView, initViews must
	 * run before initDatas because getCheckinShare fills chose_group_list, initDatas must run
	 * before initEvents and initLayout because both read mDraft, and saveOrgDrag runs last.
	 * finish() at partner type 1 only schedules closing; the rest of onCreate still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ShellSPConfigModule.getInstance().getPartnerType() == 1) {
			ToastUtils.showMessage(this, R.string.you_have_no_root_weibo);
			finish();
		}

		// Shows a dialog when the token or its secret is missing; every way out of that dialog
		// finishes the activity.
		checkHasLogin();

		Intent intent = getIntent();
		// The extra picks the detail layout, where the status and its comments, reposts and likes
		// are listed above the compose box.
		isOpenByFootView = intent.getBooleanExtra("OpenbyFootView", false);
		model = intent.getStringExtra("model");
		if (isOpenByFootView) {
			setContentView(R.layout.status_new_act2);
		} else {
			setContentView(R.layout.status_new_act);
		}

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		mPullToRefreshLayout.setOnRefreshListener(this);
		// initStatus must come first because it sets mDataHelper, which initDefaultViews hands to
		// TimelineItemView; the screen height must also be known before getWasteHeight is first
		// called.
		if (isOpenByFootView) {
			initStatus(intent);
			initLayoutlv();
			setScreenWidthandHeight();

			// Without a status object in the intent it is fetched by id and rendered when it
			// arrives; with one it is rendered now, and the first comment page then loads from
			// onWindowFocusChanged through fromType.
			if (mStatus == null) {
				loadServerStatus(mStatusId, inboxId, false);
			} else {
				initStatusView(mStatus);
			}
		} else {
			// In compose-only mode the detail list is hidden and its fields stay null; fromType
			// stays -1, so onWindowFocusChanged never starts a list load.
			mPullToRefreshLayout.setVisibility(View.GONE);
		}

		initViews();
		initDatas();
		initLoaction();
		initEvents();
		initLayout();
		// Snapshot taken once every init step has written into the draft, so dragHasChange
		// compares later edits against the state the screen opened with.
		saveOrgDrag(); 
		// Kept for the list touch listener, which checks isActive before hiding the keyboard.
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts MOfficeClientService and then binds OfficeService, only while not bound and Util
		// reports the enterprise app installed; isBind turns true only in onServiceConnected.
		ActivityUtils.hideInputManager(this);
		
		if ( !isBind && Util.isInstallEnterpriseWps()) {
			Intent intentOf = new Intent(this,MOfficeClientService.class);  
	        startService(intentOf);
	        bindOfficeService();
		}
	}

	private String mOrgDraftJsonString; 

	/**
	 * Stores the draft's JSON as it was when the screen opened; dragHasChange compares the current
	 * JSON with it.
	 */
	private void saveOrgDrag() {
		mOrgDraftJsonString = mDraft.toJson();
	}

	/**
	 * The left button runs the same closing logic as Back; the right button sends.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		mTitleBar.setRightBtnText(getResources().getString(R.string.send));
		mTitleBar.setTopTitle("");
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closingOperate();
			}
		});

		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendStatusMessage(); 
				// Re-enabled after every attempt, so after an over-length toast the button stays
				// usable for another try.
				mTitleBar.setRightBtnEnable(true);
			}
		});
	}

	/**
	 * Both the token and its secret must have text; either one missing is reported as expired.
	 */
	private void checkHasLogin() {
		String token = UserPrefs.getToken();
		String tokenSecret = UserPrefs.getTokenSecret();
		if (!StringUtils.hasText(token) || !StringUtils.hasText(tokenSecret)) {
			showTokenErrorAndCallbackApp(true);
		}
	}

	/**
	 * The flag only picks the message. Confirming opens the register screen with action login_fail
	 * when no domain name was passed; confirming and cancelling both finish this activity.
	 */
	protected void showTokenErrorAndCallbackApp(boolean isTokenExpired) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle(getResources().getString(R.string.tip))
				.setMessage(
						isTokenExpired ? R.string.login_error_token_expired
								: R.string.login_error_token_error)
				.setPositiveButton(
						getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (!StringUtils.hasText(mParamDomainName)) {
									Intent intent = new Intent();
									intent.setClass(StatusNewActivity.this,
											ECRegisterActivity.class);
									intent.putExtra("action", "login_fail");
									startActivity(intent);

								}

								finish();
							}
						}).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Only the camera output path is saved; on recreation onCreate rebuilds the draft from the
	 * intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imgOutPut != null) {
			outState.putString("imgOutPut", imgOutPut.getAbsolutePath());
		}
	}

	/**
	 * Restores the path so a camera result arriving after recreation can still be processed.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.getString("imgOutPut") != null) {
			imgOutPut = new File(savedInstanceState.getString("imgOutPut"));
		}
	}

	/**
	 * Unbinds only when a connection was made, then releases the expression and grid views before
	 * the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		if (isBind) {
			unbindService(connection);
		}
		
		mExpressionView.recycle();
		mExpressionView = null;
		mMultiGridView.recycle();
		mMultiGridView = null;
		super.onDestroy();
	}

	/**
	 * Builds mDraft from one of three sources: a draft passed under STATUS_DRAG_KEY, a share
	 * intent (ACTION_SEND or ACTION_SENDTO), or plain extras from inside the app. A new draft gets
	 * id -1, which saveLocalDB reads as not yet stored.
	 */
	private void initDatas() {
		coder = new Geocoder(this);
		Intent intent = getIntent();
		mParamDomainName = intent.getStringExtra(STATUS_DOMAIN_KEY);
		mComeFromCheckin = intent
				.getBooleanExtra(STATUS_COMEFROMSIGN_KEY, false);
		mComeFromMsgTitle = intent.getBooleanExtra(STATUS_COMEFROM_MSG_TITLE,
				false);

		mDraft = (Draft) intent.getSerializableExtra(STATUS_DRAG_KEY);

		if (mDraft == null) {
			mDraft = new Draft();
			mDraft.setId(-1);
			mDraft.setCreateAt(System.currentTimeMillis());

			// Share from another app: text types become the content and image types become a
			// single photo attachment; other types leave the draft empty.
			if (intent.getAction() != null
					&& intent.getAction().equals(Intent.ACTION_SEND)) {
				// Text types are those starting with text, plain or message; an EXTRA_TEXT value
				// of any type is turned into a string with toString.
				if (intent.getType() != null
						&& (intent.getType().startsWith("text")
								|| intent.getType().startsWith("plain") || intent
								.getType().startsWith("message"))) {
					String text = null;
					if (null != intent.getExtras().get(Intent.EXTRA_TEXT)) {
						text = intent.getExtras().get(Intent.EXTRA_TEXT)
								.toString();
					}
					if (text != null) {
						mDraft.setContent(text);
					} else {
						String action = intent.getAction();
						if (!TextUtils.isEmpty(action)
								&& !Intent.ACTION_SEND.equals(action)
								&& Intent.ACTION_SEND_MULTIPLE.equals(action)) {
						}
					}
					
				} else if (intent.getType() != null
						&& intent.getType().startsWith("image")) {
					// EXTRA_STREAM is resolved to a file path and saveImageFile writes a working
					// copy whose path becomes the thumbnail. If no copy is made the share brings
					// no attachment and the mode is not set.
					Uri imgUri = (Uri) intent.getExtras().getParcelable(
							Intent.EXTRA_STREAM);
					if (imgUri != null) {
						String path = ImageUtils.getPath(
								getApplicationContext(), imgUri.toString());
						String path_temp_img = ImageUtils.saveImageFile(
								NetworkUtils
										.isWifiNetConnect(getApplicationContext()),
								path);
						if (path_temp_img != null) {
							ArrayList<ImageUrl> photosAttachments = new ArrayList<ImageUrl>(
									1);
							ImageUrl attachment = new ImageUrl(path);
							attachment.setThumbUrl(path_temp_img);
							photosAttachments.add(attachment);
							mDraft.setPhotoAttachments(photosAttachments);
							// OUTSHARE makes initLayout open the photo filter on the shared image
							// right away.
							mDraft.setMode(STATUS_MODE_OUTSHARE);
						}
					}
				}
			} else if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
				if (intent.getExtras() != null
						&& intent.getExtras().get(Intent.EXTRA_TEXT) != null) {
					mDraft.setContent(intent.getExtras().get(Intent.EXTRA_TEXT)
							.toString());
				}
			} else {
				// In-app start: the share target defaults to the hall text and every other field
				// comes from extras, with -1 for missing coordinates; checkEmpty and initLayout
				// treat -1 as no location.
				mDraft.setShareTarget(getResources().getString(R.string.hall));
				mDraft.setMode(intent.getIntExtra(STATUS_MODE_KEY,
						STATUS_MODE_WRITE));
				mDraft.setLat(intent.getDoubleExtra(STATUS_LAT_KEY, -1));
				mDraft.setLon(intent.getDoubleExtra(STATUS_LON_KEY, -1));
				mDraft.setFeatureName(intent.getStringExtra(STATUS_FEATURENAME_KEY));
				mDraft.setGroupID(intent.getStringExtra(STATUS_GROUPID_KEY));
				mDraft.setGroupName(intent.getStringExtra(STATUS_GROUPNAME_KEY));
				mDraft.setGroupImgUrl(intent
						.getStringExtra(STATUS_GROUPNAME_IMG_URL));
				mDraft.setContent(intent.getStringExtra(STATUS_CONTENT_KEY));
				mDraft.setCommentId(intent.getStringExtra(STATUS_COMMENTID_KEY));
				mDraft.setStatusId(intent.getStringExtra(STATUS_STATUSID_KEY));
				mDraft.setUpdateCommentPersonName(getIntent().getStringExtra(
						STATUS_PERSONNAME_KEY));
				// The original status, which draftToStatus embeds as the reposted status in
				// TRANSPOND mode.
				mDraft.status = (com.melvenix.android.domain.Status) intent
						.getSerializableExtra(STATUS_STATUS);
				mDraft.mComeFromCheckin = mComeFromCheckin;
			}
		} else {
			// A passed-in draft is used as is; only the flag read by dragHasChange is set.
			mComeFromDraftList = true;
		}
		// The group chooser is built only when not in the detail layout.
		if (!isOpenByFootView) {
			getCheckinShare();
		}
	}
	/**
	 * Builds the default target: with no group id the company-wide entry with an empty id,
	 * otherwise the draft's group, named my_group when its name is missing. The chooser is made
	 * clickable only when the draft had no group, so a post started inside a group keeps that
	 * group.
	 */
	private void getCheckinShare() {
		defaultSelectedGroup = new Group();
		if (TextUtils.isEmpty(mDraft.getGroupID())) {
			defaultSelectedGroup.setName(getText(R.string.work_type_company)
					.toString());
			defaultSelectedGroup.setId("");
		} else {
			String mGroupName = mDraft.getGroupName();
			if (mGroupName == null) {
				defaultSelectedGroup.setName(getText(R.string.my_group)
						.toString());
			} else {
				defaultSelectedGroup.setName(mGroupName);
			}
			defaultSelectedGroup.setProfile_image_url(mDraft
					.getGroupImgUrl());
			defaultSelectedGroup.setId(mDraft.getGroupID());
			
		}
		selectedGroup = defaultSelectedGroup;
		initCheckinShare(TextUtils.isEmpty(mDraft.getGroupID()));
	}

	/**
	 * defaultSelectedGroup is the fallback when the picker returns nothing; selectedGroup is what
	 * the chip shows and what goes into the draft.
	 */
	private Group defaultSelectedGroup;
	private Group selectedGroup;

	/**
	 * Rebuilds the chip as a label plus a 60 by 60 pixel icon: the company icon for an empty id,
	 * the group's image otherwise. The click listener is only ever added, so once set it stays
	 * through later rebuilds.
	 */
	private void initCheckinShare(boolean canChoseDir) {
		chose_group_list.removeAllViews();
		TextView mTextView = new TextView(this);
		mTextView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mTextView.setTextSize((getResources().getDimension(R.dimen.px10)));
		mTextView.setText(selectedGroup.getName());
		ImageView img = new ImageView(this);
		img.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
		img.setPadding(5, 5, 5, 5);
		if ("".equals(selectedGroup.getId())) {
			img.setImageResource(R.drawable.work_img_company_normal);
		} else {
			ImageLoaderUtils.displayImage(selectedGroup.getProfile_image_url(),
					img, R.drawable.group, false, 5);
		}
		chose_group_list.addView(mTextView);
		chose_group_list.addView(img);
	
			if (canChoseDir) {
				chose_group_list.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeStatusDir();
					}
				});
			}
	// Writes the choice back, so the next send posts to this group and the success and failure
	// helpers use the group store instead of the public timeline.
	mDraft.setGroupID(selectedGroup.getId());
	}
	
	/**
	 * On a fix the coordinates go into the draft at once and the feature name is looked up in the
	 * background; on failure the location bar returns to its empty state with a toast.
	 */
	private void initLoaction() {
		mLocationManager = LocationManagerFactory
				.getLoactionManager(getApplicationContext());
		mLocationManager.setLocationCallback(new LocationCallback() {
			@Override
			public void locationSuccess(KDLocation location) {
				mDraft.setLat(location.getLatitude());
				mDraft.setLon(location.getLongitude());
				getAddress(location.getLatitude(), location.getLongitude());
			}

			@Override
			public void locationFail(int errorCode, String errorMessage) {
				updateLocationView(0);
				ToastUtils.showMessage(
						StatusNewActivity.this.getApplicationContext(),
						StatusNewActivity.this.getResources().getString(
								R.string.location_fail), 0);
			}
		});
	}

	/**
	 * Turns bracketed tokens such as [x] into expression images; the pattern matches the shortest
	 * bracketed run without whitespace. Setting the text fires the text watcher, which updates the
	 * draft, the counter and the send button.
	 */
	private void setStatusContent(String content) {
		SpannableString spannableString = ExpressionUtil.getExpressionString(
				this, content, "\\[\\S*?\\]");
		etWgContent.setText(spannableString);
		etWgContent.setSelection(etWgContent.getText().length());
	}

	/**
	 * Same as above but places the cursor at the given offset, which must not exceed the new text
	 * length.
	 */
	private void setStatusContent(String content, int location) {
		SpannableString spannableString = ExpressionUtil.getExpressionString(
				this, content, "\\[\\S*?\\]");
		etWgContent.setText(spannableString);
		etWgContent.setSelection(location);
	}

	/**
	 * Looks up the compose widgets and builds the expression panel against the root of whichever
	 * layout was inflated. In the detail layout with model comment, tapping the attach row toggles
	 * the checkbox, and the checkbox shows or hides the attachment grid.
	 */
	public void initViews() {
		chose_share_dir = (LinearLayout) findViewById(R.id.chose_share_dir);
		right_clickbale = (ImageView) findViewById(R.id.right_clickbale);
		chose_group_list = (LinearLayout) findViewById(R.id.chose_group_list);
		cbCheckBox = (CheckBox) findViewById(R.id.status_new_checkbox);
		tvNum = (TextView) findViewById(R.id.status_new_act_num);
		etWgContent = (EditText) findViewById(R.id.status_new_act_content);
		lyAttachmentLayout = (LinearLayout) findViewById(R.id.status_new_act_attachment_layout);
		lyLocationInfoLayout = (LinearLayout) findViewById(R.id.status_new_act_locationInfo_layout);
		lyLocationProgressLayout = (LinearLayout) findViewById(R.id.status_new_act_locationProgress_layout);
		tvLocationAddress = (TextView) findViewById(R.id.status_new_act_locationAddress);
		tvShareTarget = (TextView) findViewById(R.id.status_new_act_sharetarget);
		ibtLocationButton = (ImageButton) findViewById(R.id.status_new_act_location);
		ibtExpressionButton = (ImageButton) findViewById(R.id.status_new_act_smile);
		mAttachmentAdapter = new AttachmentAdapter(getApplicationContext());
		attach_layout = (LinearLayout)findViewById(R.id.attach_layout);
		
		if (isOpenByFootView) {
			mExpressionView = new ExpressionView(this, etWgContent,
					findViewById(R.id.status_new_act_root2));
		} else {
			mExpressionView = new ExpressionView(this, etWgContent,
					findViewById(R.id.status_new_act_root));
		}
		mAttachmentAdapter = new AttachmentAdapter(getApplicationContext());
		mMultiGridView = new MultiGridView(lyAttachmentLayout,isOpenByFootView);
		if(isOpenByFootView){
			attach_btn = (CheckBox)findViewById(R.id.attach_btn);
			if("comment".equals(model)){
				attach_layout.setVisibility(View.VISIBLE);
				attach_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attach_btn.toggle();
					}
				});
				attach_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							mMultiGridView.setVisibility(View.VISIBLE);
						}else {
							mMultiGridView.setVisibility(View.GONE);
						}
					}
				});
			}
		}
		

		etWgContent.requestFocus();
	}

	/**
	 * Wires clicks, the attachment grid, focus, the text watcher and the expression panel. The
	 * share-direction row is clickable only when the draft has no group; otherwise its arrow is
	 * hidden.
	 */
	public void initEvents() {
		ibtLocationButton.setOnClickListener(this);
		ibtExpressionButton.setOnClickListener(this);
		lyLocationInfoLayout.setOnClickListener(this);
		lyLocationProgressLayout.setOnClickListener(this);
		
		if(chose_share_dir != null && TextUtils.isEmpty(mDraft.getGroupID()) ) {
			chose_share_dir.setOnClickListener(this);	
		}else if(right_clickbale != null) {
			right_clickbale.setVisibility(View.GONE);
		}
		findViewById(R.id.status_new_act_sharetarget_layout).setOnClickListener(
				this);
		findViewById(R.id.status_new_act_mention).setOnClickListener(this);
		findViewById(R.id.status_new_act_topic).setOnClickListener(this);

		mMultiGridView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.hideInputManager(StatusNewActivity.this);
				// The grid stores each cell's position in its tag; the adapter item at that
				// position decides the action.
				int position = (Integer) v.getTag();
				final StatusAttachment attachment = (StatusAttachment) mAttachmentAdapter
						.getItem(position);
				// An UNKNOW item opens the add menu: camera and gallery always, video only while
				// the adapter reports UNKNOW for the set as a whole. A video item plays and an
				// image item opens the filter at that position.
				if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOW) {
					StatusAttachment.AttachmentType type = mAttachmentAdapter
							.getAttachmentType();

					DialogBottom bottom = new DialogBottom(
							StatusNewActivity.this);

					ArrayList<String> items = new ArrayList<String>();
					items.add(0, getResources().getString(R.string.photograph));
					items.add(1,
							getResources().getString(R.string.choose_picture));
					if (type == StatusAttachment.AttachmentType.UNKNOW) {
						items.add(2, getResources().getString(
								R.string.record_video));
					}
					bottom.initItems(items,
							new DialogBottom.DialogBottomItemListener() {
								@Override
								public void onItemClick(int position) {
									switch (position) {
									case 0:
										// The file name is generated here and kept in imgOutPut,
										// which the TAKEPHOTO result handler moves into the album.
										imgOutPut = new File(
												FileUtils.SDCARD_IMAGE_STORE_DIR,
												Utils.getPhotoFileName());
										openCameraCapture(
												StatusNewActivity.this,
												ACTIVITY_REQUEST_CODE_TAKEPHOTO,
												imgOutPut);
										break;
									case 1:
										openMultiImageChoose(
												StatusNewActivity.this,
												ACTIVITY_REQUEST_CODE_MULTIIMGS,
												mAttachments);
										break;
									case 2:
										openMakeVideo(
												StatusNewActivity.this,
												ACTIVITY_REQUEST_CODE_MAKEVIDEO);
										break;
									}
								}
							});

				} else if (attachment.getType() == StatusAttachment.AttachmentType.VIDEO) {
					openPlayVideo(StatusNewActivity.this,
							attachment.getOriginalUrl());
				} else if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {
					openPhotoFilter(StatusNewActivity.this, mAttachments,
							ACTIVITY_REQUEST_CODE_FILTERPHOTO, position);
				}
			}
		});

		etWgContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mExpressionView.isShow() && hasFocus) {
					mExpressionView.hide();
				}
			}
		});
		etWgContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mExpressionView.isShow()) {
					mExpressionView.hide();
				}
			}
		});

		// The mention picker opens only when exactly one character was inserted and that character
		// is @; pasting @name inserts more than one character and does not open it.
		etWgContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: typing @ after hi gives start 2 and count 1, and substring(2) is @, so
				// the picker opens.
				if (count == 1) {
					String tmp = s.toString().substring(start);
					if (tmp.startsWith("@")) {
						gotoSelectPersonByAt();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After every change: recount (which can itself toggle the send button), copy the
				// text into the draft, then let setControlStatus set the button.
				tvNum.setText(getNumLeftStr());
				updateDragContent();
				setControlStatus();
			}
		});

		mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a delete key event so deletion goes through the editor's normal key
				// handling.
				ActivityUtils.simulateKey(KeyEvent.KEYCODE_DEL);
			}
		});

		mExpressionView
				.setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {
					@Override
					public void onChange(boolean open) {
						// The face button shows a keyboard icon while the panel is open; the
						// bottom buttons are visible only while the soft keyboard is open.
						ibtExpressionButton
								.setImageResource(open ? R.drawable.status_btn_keyboard_normal
										: R.drawable.status_btn_face_normal);
					}

					@Override
					public void onInputManagerChange(boolean open) {
						findViewById(R.id.status_new_act_bottom_btnlayout)
								.setVisibility(open ? View.VISIBLE : View.GONE);
						if (!open) {
							ibtExpressionButton
									.setImageResource(R.drawable.status_btn_face_normal);
						}
					}
				});
	}

	/**
	 * Closes the panel and keyboard before opening the contact list in mention mode; the chosen
	 * users come back under ACTIVITY_REQUEST_CODE_ATPERSONS.
	 */
	private void gotoSelectPersonByAt() {
        if (mExpressionView.isShow()) {
            mExpressionView.hide();
        }

		ActivityUtils.hideInputManager(StatusNewActivity.this);
		Intent intent = new Intent(StatusNewActivity.this,
				GetContactListActivity.class);
		intent.putExtra("type", "mention");
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ATPERSONS);
	}

	/**
	 * Binds the grid to mAttachments before filling it, loads the draft text, copies the draft
	 * attachments into the list, then sets title and widgets by mode.
	 */
	@Override
	public void initLayout() {
		mMultiGridView.setAdapter(mAttachmentAdapter);
		mAttachmentAdapter.setAttachmentData(mAttachments);

		if (!Utils.isEmptyString(mDraft.getContent())) {
			setStatusContent(mDraft.getContent());
		}

		ArrayList<ImageUrl> photosAttachments = mDraft.getPhotoAttachments();
		ArrayList<StatusAttachment> videoAttachments = mDraft
				.getVideoAttachments();
		// Only one list is copied: photos when present, videos only when there is no photo list.
		if (photosAttachments != null) {
			for (int i = 0; i < photosAttachments.size(); i++) {
				mAttachments.add(photosAttachments.get(i));
			}
		} else if (videoAttachments != null) {
			for (int i = 0; i < videoAttachments.size(); i++) {
				mAttachments.add(videoAttachments.get(i));
			}
		}
		tvNum.setText(getNumLeftStr());

		lyLocationProgressLayout.setVisibility(View.GONE);

		switch (mDraft.getMode()) {
		case STATUS_MODE_WRITE:
			mTitleBar.setTopTitle(getResources().getString(
					R.string.release_weibo));
			// The location bar shows the draft's place only when both coordinates differ from the
			// -1 sentinel.
			if (mDraft.getLat() != -1 && mDraft.getLon() != -1) {
				updateLocationView(2);
			}
			findViewById(R.id.status_new_checkbox_layout).setVisibility(
					View.GONE);
			break;
		// Replies hide the location controls and show the forward checkbox, except inside a group,
		// where the checkbox is hidden too.
		case STATUS_MODE_REPLY:

			findViewById(R.id.status_new_act_location_layout).setVisibility(
					View.GONE);
			findViewById(R.id.status_new_checkbox_layout).setVisibility(
					View.VISIBLE);
			mTitleBar.setTopTitle(getResources().getString(R.string.reply));
			if (!Utils.isEmptyString(mDraft.getGroupID())) {
				findViewById(R.id.status_new_checkbox_layout).setVisibility(
						View.GONE);
			}
			cbCheckBox.setText(getResources().getString(
					R.string.forward_to_my_weibo));
			break;
		// Reposts hide location and attachments and put the cursor at the start; the checkbox
		// label is reply_to followed by the author name, and checking it sets mIsComment to 3 on
		// send.
		case STATUS_MODE_TRANSPOND:

			findViewById(R.id.status_new_act_location_layout).setVisibility(
					View.GONE);
			findViewById(R.id.status_new_checkbox_layout).setVisibility(
					View.VISIBLE);
			mMultiGridView.setVisibility(View.GONE);
			mTitleBar.setTopTitle(getResources().getString(
					R.string.forward_weibo));
			etWgContent.setSelection(0);
			cbCheckBox
					.setText(String
							.format(getResources().getString(
									R.string.reply_to)
									+ "%s", mDraft
									.getUpdateCommentPersonName()));
			break;
		// An image shared in from another app opens the photo filter on the first attachment right
		// away.
		case STATUS_MODE_OUTSHARE:
			mTitleBar.setTopTitle(getResources().getString(
					R.string.release_weibo));
			openPhotoFilter(this, mAttachments,
					ACTIVITY_REQUEST_CODE_FILTERPHOTO, 0);
			findViewById(R.id.status_new_checkbox_layout).setVisibility(
					View.GONE);
			break;
		default:
			break;
		}

		// The share-target arrow is hidden for group posts.
		if (!Utils.isEmptyString(mDraft.getGroupID())) {
			findViewById(R.id.status_new_act_sharetarget_arrow).setVisibility(
					View.INVISIBLE);
		}
		
		tvShareTarget.setText(mDraft.getShareTarget());

		setControlStatus();
	}

	/**
	 * When a recorded video exists and the shell config flag checked here is on, the file goes to
	 * FileEncryptAndDecrypt.encrypt with the package name unless a video send is running; if
	 * encryption throws, the file is deleted.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (orgVideoUrl != null && orgVideoUrl.length() > 0) {
			File file = new File(orgVideoUrl);
			if (file.exists()
					&& ShellSPConfigModule.getInstance().getWpsOpenMode()) {
				try {
					if (!isSendVedioFile) {
						FileEncryptAndDecrypt.encrypt(orgVideoUrl,
								getPackageName());
					}
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				}
			}
		}
	}

	
	/**
	 * 0 means no location, 1 locating, 2 located with the draft's feature name shown.
	 * setControlStatus runs first, so in state 1 the disable at the end wins and sending waits for
	 * the fix; states 0 and 2 refresh the counter, which can turn the button back on.
	 */
	private void updateLocationView(int status) {
		setControlStatus();
		switch (status) {
		case 0:
			mHasLocal = false;
			ibtLocationButton.setImageResource(R.drawable.status_location);
			lyLocationInfoLayout.setVisibility(View.VISIBLE);
			lyLocationProgressLayout.setVisibility(View.GONE);
			tvLocationAddress.setText(getResources().getString(
					R.string.show_position));
			tvNum.setText(getNumLeftStr());
			break;
		case 1:
			mHasLocal = true;
			ibtLocationButton.setImageResource(R.drawable.status_location_down);
			lyLocationProgressLayout.setVisibility(View.VISIBLE);
			lyLocationInfoLayout.setVisibility(View.GONE);
			mTitleBar.setRightBtnEnable(false);
			break;
		case 2:
			mHasLocal = true;
			ibtLocationButton.setImageResource(R.drawable.status_location_down);
			tvLocationAddress.setText(mDraft.getFeatureName());
			lyLocationProgressLayout.setVisibility(View.GONE);
			lyLocationInfoLayout.setVisibility(View.VISIBLE);
			tvNum.setText(getNumLeftStr());
			break;
		}
	}

	

	/**
	 * Returns the remaining units as a string. For non-empty text it also enables send when the
	 * count is 0 or more and colours the counter grey or red; blank text returns 1000 and leaves
	 * the button alone. Example: hello is 5 single-byte characters priced in pairs rounded up, 3
	 * units, so 997.
	 */
	protected String getNumLeftStr() {
		String s;
		String text = etWgContent.getText().toString().trim();
		if (Utils.isEmptyString(etWgContent.getText().toString().trim())) {
			s = String.valueOf(STATUS_MAX_LENGTH);
		} else {
			int noLinkL = shortLink(text);
			int leftCount = STATUS_MAX_LENGTH - noLinkL;
			boolean numLeft = leftCount > -1;
			mTitleBar.setRightBtnEnable((numLeft) ? true : false);
			if (numLeft) {
                tvNum.setTextColor(Color.rgb(190, 190, 190));

            } else {
                tvNum.setTextColor(Color.rgb(255, 0, 0));
            }
			s = String.valueOf(leftCount);
		}
		return s;
	}
	// every link counts as 10 characters
	private int shortLink(String text) {
		int i = 0;
		Pattern pattern = Pattern
				.compile("(http[s]?://[a-zA-Z0-9!\"#$%&'()*+,-./:;<=>?@[\\\\]^_`{|}~]*)(\\s)*");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String email = matcher.group(1);
			text = text.replace(email, "");
			i++;
		}
		i = i * 10 + getCount(text);
		return i;
	}
	// a double-byte GBK character counts as one, two single-byte characters count as one
	private int getCount(String text) {
		int chNum = 0;
		int charNumCount = 0;
		try {
			// GBK encodes a double-byte character in two bytes, so byte length minus string length
			// counts them. Example: two Chinese characters plus abc give 7 bytes and 5 chars, so 2
			// double-byte plus 2 for the three single-byte ones, total 4. If GBK is unavailable
			// the result is 0.
			chNum = (text + "").getBytes("GBK").length - text.length();
			int charNum = text.length() - chNum;
			if (charNum > 0) {
                charNumCount = charNum / 2 + charNum % 2;
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return chNum + charNumCount;
	}
	/**
	 * Enables send when there is content, any photo or video, TRANSPOND mode (a repost may have no
	 * text), or a negative remaining count, in which case sendStatusMessage refuses with a toast.
	 * It calls getNumLeftStr, which may set the button too; the assignment here is the one that
	 * stays.
	 */
	private void setControlStatus() {
		if (!Utils.isEmptyString(mDraft.getContent())
				|| Integer.parseInt(getNumLeftStr().toString()) < 0
				|| (mDraft.getPhotoAttachments() != null && mDraft
						.getPhotoAttachments().size() > 0)
				|| (mDraft.getVideoAttachments() != null && mDraft
						.getVideoAttachments().size() > 0)
				|| mDraft.getMode() == STATUS_MODE_TRANSPOND) {
			mTitleBar.setRightBtnEnable(true);
		} else {
			mTitleBar.setRightBtnEnable(false);
		}
	}

	/**
	 * Video recording needs API level GINGERBREAD_MR1 or later; below that only a toast is shown.
	 */
	public static void openMakeVideo(Activity activity, int requestCode) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			ToastUtils.showMessage(activity, activity.getResources()
					.getString(R.string.only_use), Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, MakeVideoActivity.class);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public static void openPlayVideo(Activity activity, String path) {
		ActivityUtils.hideInputManager(activity);
		Intent intent = new Intent(activity, PlayVideoActivity.class);
		intent.putExtra("source", path);
		activity.startActivity(intent);
	}

	/**
	 * The filter gets the start position as ipl and the list as sl, and returns the edited list as
	 * sl plus an int extra mdp.
	 */
	public static void openPhotoFilter(Activity activity,
			ArrayList<StatusAttachment> attachments, int requestCode, int position) {
		Intent intent = new Intent(activity, PhotoFilterActivity.class);
		intent.putExtra("ipl", position);
		intent.putExtra("sl", attachments);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Needs an SD card; the camera writes to outputFile, whose path the caller must keep for the
	 * result.
	 */
	public static void openCameraCapture(Activity activity, int requestCode,
			File outputFile) {
		if (!Utils.chekSDCardExist()) {
			ToastUtils.showMessage(activity, activity.getResources()
					.getString(R.string.no_sd_card), Toast.LENGTH_LONG);
		} else {
			Intent intent = Utils.getPicFromCapture(activity, outputFile);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Starts nothing when Utils.getPicFromSDCard returns null.
	 */
	public static void openSystemPhotoChoose(Activity activity, int requestCode) {
		Intent intent = Utils.getPicFromSDCard(activity);
		if (intent != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * The current attachments go in as source so the picker starts from the existing choice; its
	 * result replaces the list.
	 */
	public static void openMultiImageChoose(Activity activity,
			int requestCode, ArrayList<StatusAttachment> attachments) {
		if (!Utils.chekSDCardExist()) {
			ToastUtils.showMessage(activity, activity.getResources()
					.getString(R.string.no_sd_card), Toast.LENGTH_LONG);
		} else {
			Intent intent = new Intent();
			intent.putExtra("source", attachments);
			intent.setClass(activity, MultiImageChooseActivity.class);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chose_share_dir:
			changeStatusDir();
			break;
		case R.id.status_new_act_sharetarget_layout:
			if (Utils.isEmptyString(mDraft.getGroupID())) {
				
			}
			break;
		case R.id.status_new_act_locationInfo_layout:
			// With a location set, a tap opens the picker when isShouldClick allows this view id.
			// Without one it starts locating only when isNetConnectCMWAP reports a connection;
			// otherwise it stops the manager and shows no_connection.
			if (mHasLocal) {
				if (ActivityUtils.isShouldClick(v.getId())) {
					Intent intent = new Intent(getApplicationContext(),
							SelectLocationActivity.class);
					intent.putExtra("mLat", mDraft.getLat());
					intent.putExtra("mLon", mDraft.getLon());
					intent.putExtra("feature_name", mDraft.getFeatureName());
					intent.putParcelableArrayListExtra("address", mAddresses);
					startActivityForResult(intent,
							ACTIVITY_REQUEST_CODE_LOCATION);
				}
			} else {
				if (NetworkUtils.isNetConnectCMWAP(getApplicationContext())) {
					mLocationManager.startLocation();
					updateLocationView(1);
				} else {
					mLocationManager.stopLocation();
					ToastUtils.showMessage(getApplicationContext(),
							getString(R.string.no_connection),
							Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.status_new_act_locationProgress_layout:
			// Tapping the progress bar cancels a running fix and resets the location bar.
			if (mLocationManager.isStarted()) {
				mLocationManager.stopLocation();
				updateLocationView(0);
			}
			break;
		case R.id.status_new_act_mention:
			gotoSelectPersonByAt();
			break;
		// The chosen topic is inserted at the cursor by onActivityResult.
		case R.id.status_new_act_topic:
			if (mExpressionView.isShow()) {
                mExpressionView.hide();
            }

			Intent intent = new Intent(getApplicationContext(),
					GetTopicsTimelineActivity.class);
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_TOPIC);

			break;

		// Toggles between the expression panel and the soft keyboard, hiding one before showing
		// the other.
		case R.id.status_new_act_smile:
			if (mExpressionView.isShow()) {
				mExpressionView.hide();
				ActivityUtils.showInputManager(getApplication(), etWgContent);
			} else {
				ActivityUtils.hideInputManager(StatusNewActivity.this);
				mExpressionView.show();
			}
			break;
		}
	}
	/**
	 * Opens the scope picker with isFromWeibo set; the result is handled by the result code 32
	 * branch of onActivityResult.
	 */
	private void changeStatusDir() {
		Intent intent = new Intent(this, MobileSignScopeActivity.class);
		intent.putExtra("isFromWeibo", true);
		startActivityForResult(intent, 32);
	}
	/**
	 * Sends without attachments. Each packet carries the draft in mTag so the static helpers know
	 * what was sent; a success that returns a null status or comment calls neither helper.
	 */
	private void sendTextStatus() {
		switch (mDraft.getMode()) {
		case STATUS_MODE_WRITE:
		case STATUS_MODE_OUTSHARE:
			HttpClientStatusesUpdatePacket updatePacket = null;
			// A domain name selects the domain constructor; otherwise the check-in flag is passed.
			if (Utils.isEmptyString(mParamDomainName)) {
				updatePacket = new HttpClientStatusesUpdatePacket(
						mComeFromCheckin);
			} else {
				updatePacket = new HttpClientStatusesUpdatePacket(
						mParamDomainName);
			}
			updatePacket.mTag = mDraft;
			updatePacket.mAddress = mDraft.getFeatureName();
			updatePacket.mLat = mDraft.getLat();
			updatePacket.mLong = mDraft.getLon();
			updatePacket.mText = mDraft.getContent();
			updatePacket.mGroupID = mDraft.getGroupID();

			mGjHttpEngineManager
					.putHttpEngine(
							updatePacket,
							getApplicationContext(),
							new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
								@Override
								public void onSuccess(int Id,
										HttpClientStatusesUpdatePacket packet) {
									if (packet.mStatus != null) {
										doWithsendSuccess(
												(Draft) packet.mTag,
												packet.mStatus);
									}
								}

								@Override
								public void onFail(int Id,
										HttpClientStatusesUpdatePacket packet,
										AbsException exception) {
									saveWhensendFail((Draft) packet.mTag,
											exception);
								}
							});
			break;
		case STATUS_MODE_REPLY:
			HttpClientUpdateCommentPacket updatePacket1 = null;

			updatePacket1 = new HttpClientUpdateCommentPacket();
			updatePacket1.mTag = mDraft;
			updatePacket1.mText = mDraft.getContent();
			// The forward checkbox sets mFoward; comment and status ids are copied only when they
			// have text.
			updatePacket1.mFoward = cbCheckBox.isChecked();
			if (!Utils.isEmptyString(mDraft.getCommentId())) {
				updatePacket1.mCommentID = mDraft.getCommentId();
			}
			if (!Utils.isEmptyString(mDraft.getStatusId())) {
				updatePacket1.mStatusID = mDraft.getStatusId();
			}

			mGjHttpEngineManager.putHttpEngine(updatePacket1.getHeadPacket(),
					getApplicationContext(),
					new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
						@Override
						public void onSuccess(int Id,
								HttpClientUpdateCommentPacket packet) {
							if (packet.mComment != null) {

								doWithsendSuccess((Draft) packet.mTag,
										packet.mComment);
							}
						}

						@Override
						public void onFail(int Id,
								HttpClientUpdateCommentPacket packet,
								AbsException exception) {
							saveWhensendFail((Draft) packet.mTag, exception);
						}
					});
			break;
		case STATUS_MODE_TRANSPOND:
			HttpClientRepostPacket updatePacket2 = null;
			updatePacket2 = new HttpClientRepostPacket();
			updatePacket2.mTag = mDraft;
			// An empty repost is sent with the forward title text.
			updatePacket2
					.mText = Utils.isEmptyString(mDraft.getContent()) ? getResources()
					.getString(R.string.forward_weibo) : mDraft.getContent();
			updatePacket2.mStatusID = mDraft.getStatusId();
			// The checkbox maps to mIsComment 3 when checked and 0 when not.
			updatePacket2.mIsComment = cbCheckBox.isChecked() ? 3 : 0;

			mGjHttpEngineManager.putHttpEngine(updatePacket2.getHeadPacket(),
					getApplicationContext(),
					new GJHttpCallBack<HttpClientRepostPacket>() {
						@Override
						public void onSuccess(int Id,
								HttpClientRepostPacket packet) {
							if (packet.mStatus != null) {

								doWithsendSuccess((Draft) packet.mTag,
										packet.mStatus);
							}
						}

						@Override
						public void onFail(int Id,
								HttpClientRepostPacket packet,
								AbsException exception) {
							saveWhensendFail((Draft) packet.mTag, exception);
						}
					});
			break;
		}
	}

	/**
	 * Builds a chain of multipart uploads followed by the update or comment packet and queues its
	 * head. Per attachment a JPEG thumbnail upload is added when it has no ID and an MP4 upload
	 * when it has no service ID; ids already present go into hadUploadAttachments, so a draft
	 * retried after a partial upload skips finished uploads.
	 */
	private void sendVideoStatus() {

		// prePacket is the tail of the upload chain built so far; the final packet is linked after
		// it.
		HttpClientMultipartUploadPacket prePacket = null;
		HttpClientMultipartUploadPacket thumbUploadPacket = null;
		HttpClientMultipartUploadPacket videoUploadPacket = null;

		if (Utils.isEmptyString(mDraft.getContent())) {
			mDraft.setContent(getResources().getString(R.string.share_video));
		}

		ArrayList<String> hadUploadAttachments = new ArrayList<String>();

		for (int i = 0; i < mAttachments.size(); i++) {
			StatusAttachment attachment = mAttachments.get(i);
			if (Utils.isEmptyString(attachment.getID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = "image/jpeg";
				parameter.path = attachment.getThumbUrl();
				thumbUploadPacket = new HttpClientMultipartUploadPacket(
						parameter, mParamDomainName);
			} else {
				hadUploadAttachments.add(attachment.getID());
			}
			if (Utils.isEmptyString(attachment.getServiceID())) {

				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();

				parameter.fileType = "video/mp4";
				parameter.path = attachment.getOriginalUrl();
				videoUploadPacket = new HttpClientMultipartUploadPacket(
						parameter, mParamDomainName);

			} else {
				hadUploadAttachments.add(attachment.getServiceID());
			}
			// Links the uploads: thumbnail then video, and the previous tail then this thumbnail.
			// Example with one new video: thumbnail T and video V give T then V with prePacket V,
			// and V is then linked to the update packet, so the chain is T, V, update.
			if (thumbUploadPacket == null) {
				thumbUploadPacket = videoUploadPacket;
			} else if (videoUploadPacket != null) {
				thumbUploadPacket.next(videoUploadPacket);
			}
			if (prePacket != null) {
				prePacket.next(thumbUploadPacket);
			}
			prePacket = videoUploadPacket != null ? videoUploadPacket : thumbUploadPacket;
		}
		switch (mDraft.getMode()) {
		case STATUS_MODE_WRITE:
		case STATUS_MODE_OUTSHARE:
			HttpClientStatusesUpdatePacket updatePacket = null;
			updatePacket = new HttpClientStatusesUpdatePacket();
			updatePacket.mTag = mDraft;
			updatePacket.mAttachments = mAttachments;
			updatePacket.mAddress = mDraft.getFeatureName();
			updatePacket.mLat = mDraft.getLat();
			updatePacket.mLong = mDraft.getLon();
			updatePacket.mText = mDraft.getContent();
			updatePacket.mUploadIDs = hadUploadAttachments;
			updatePacket.mGroupID = mDraft.getGroupID();

			// With nothing to upload the update packet runs alone and createFileIds is called on
			// it directly.
			if (prePacket != null) {
				prePacket.next(updatePacket);
			} else {
				updatePacket.createFileIds();
			}
			mGjHttpEngineManager
					.putHttpEngine(
							updatePacket.getHeadPacket(),
							getApplicationContext(),
							new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
								@Override
								public void onSuccess(int Id,
										HttpClientStatusesUpdatePacket packet) {
									// Cleared on success too, so onStop may encrypt the video
									// again.
									isSendVedioFile = false;
									if (packet.mStatus != null) {

										// Called on success as well: it copies the ids the uploads
										// returned into the attachments before the files are
										// renamed.
										saveDraftVideoIfFail(packet,
												packet.mAttachments);

										for (int i = 0; i < packet.mAttachments
												.size(); i++) {
											StatusAttachment attachment = packet.mAttachments
													.get(i);
											// Each local video is renamed to the service id it
											// got. Example: /sd/v/abc.mp4 with service id 123
											// becomes /sd/v/123.mp4, and the attachment then
											// points at the new path.
											String orgPath = attachment
													.getOriginalUrl();
											CharSequence orgName = orgPath
													.subSequence(
															orgPath.lastIndexOf("/") + 1,
															orgPath.lastIndexOf("."));
											String newPath = orgPath.replace(
													orgName,
													attachment.getServiceID());

											File orgFile = new File(orgPath);
											orgFile.renameTo(new File(newPath));
											attachment.setOriginalUrl(newPath);
										}

										doWithsendSuccess((Draft) packet.mTag,
												packet.mStatus);
									}
								}

								@Override
								public void onFail(int Id,
										HttpClientStatusesUpdatePacket packet,
										AbsException exception) {
									isSendVedioFile = false;
									saveDraftVideoIfFail(packet,
											packet.mAttachments);
									saveWhensendFail((Draft) packet.mTag,
											exception);
								}
							});
			break;
		case STATUS_MODE_REPLY:
			HttpClientUpdateCommentPacket updatePacket1 = null;

			updatePacket1 = new HttpClientUpdateCommentPacket();
			updatePacket1.mTag = mDraft;
			updatePacket1.mAttachments = mAttachments;
			updatePacket1.mText = mDraft.getContent();
			updatePacket1.mFoward = cbCheckBox.isChecked();
			if (!Utils.isEmptyString(mDraft.getCommentId())) {
				updatePacket1.mCommentID = mDraft.getCommentId();
			}
			if (!Utils.isEmptyString(mDraft.getStatusId())) {
				updatePacket1.mStatusID = mDraft.getStatusId();
			}
			updatePacket1.mUploadIDs = hadUploadAttachments;
			if (prePacket != null) {
				prePacket.next(updatePacket1);
			} else {
				updatePacket1.createFileIds();
			}

			mGjHttpEngineManager.putHttpEngine(updatePacket1.getHeadPacket(),
					getApplicationContext(),
					new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
						@Override
						public void onSuccess(int Id,
								HttpClientUpdateCommentPacket packet) {
							if (packet.mComment != null) {

								doWithsendSuccess((Draft) packet.mTag,
										packet.mComment);
							}
						}

						@Override
						public void onFail(int Id,
								HttpClientUpdateCommentPacket packet,
								AbsException exception) {
							// Keeps the ids of any uploads that finished, so a retry from the
							// draft list skips them.
							saveDraftVideoIfFail(packet, packet.mAttachments);
							saveWhensendFail((Draft) packet.mTag, exception);
						}
					});
			break;
		}
	}

	/**
	 * Sends photos (image/jpeg) or other files (application/octet-stream) as a flat chain of
	 * uploads ending in the update or comment packet. Empty content gets the photo text for JPEG
	 * and the voice text for any other type.
	 */
	private void sendFileStatus(final String fileType) {
		HttpClientMultipartUploadPacket prePacket = null;

		if (Utils.isEmptyString(mDraft.getContent())) {
			if (fileType.equals("image/jpeg")) { 
				mDraft.setContent(STATUS_SHARE_PHOTO_DEFAULT_TEXT);
			} else {
				mDraft.setContent(STATUS_SHARE_VOICE_DEFAULT_TEXT);
			}
		}

		ArrayList<String> hadUploadAttachments = new ArrayList<String>();
		for (int i = 0; i < mAttachments.size(); i++) {
			StatusAttachment attachment = mAttachments.get(i);
			// Only attachments without a service id are uploaded, from their thumbnail path; a gif
			// content type overrides the type so it is sent as image/gif.
			if (Utils.isEmptyString(attachment.getServiceID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = fileType; 
				if (attachment.mContentType != null
						&& "image/gif".equalsIgnoreCase(attachment.mContentType)) {
					parameter.fileType = "image/gif";
				}
				parameter.path = mAttachments.get(i).getThumbUrl();
				HttpClientMultipartUploadPacket uploadPacket = new HttpClientMultipartUploadPacket(
						parameter, mParamDomainName);
				if (prePacket != null) {
					prePacket.next(uploadPacket);
				}
				prePacket = uploadPacket;
			} else {
				hadUploadAttachments.add(attachment.getServiceID());
			}
		}
		switch (mDraft.getMode()) {
		case STATUS_MODE_WRITE:
		case STATUS_MODE_OUTSHARE:
			HttpClientStatusesUpdatePacket updatePacket = null;
			updatePacket = new HttpClientStatusesUpdatePacket();
			updatePacket.mTag = mDraft;
			updatePacket.mAttachments = mAttachments;
			updatePacket.mAddress = mDraft.getFeatureName();
			updatePacket.mLat = mDraft.getLat();
			updatePacket.mLong = mDraft.getLon();
			updatePacket.mText = mDraft.getContent();
			updatePacket.mGroupID = mDraft.getGroupID();
			updatePacket.mUploadIDs = hadUploadAttachments;
			// With no uploads the update packet runs alone and createFileIds is called on it
			// directly.
			if (prePacket != null) {
				prePacket.next(updatePacket);
			} else {
				updatePacket.createFileIds();
			}

			mGjHttpEngineManager
					.putHttpEngine(
							updatePacket.getHeadPacket(),
							getApplicationContext(),
							new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
								@Override
								public void onSuccess(int Id,
										HttpClientStatusesUpdatePacket packet) {
									if (packet.mStatus != null) {

										// For photos, the server's picture URLs are cached against
										// the local files by index, so packet.mStatus.pictures is
										// expected to hold an entry for each attachment in the
										// same order.
										if (fileType.equals("image/jpeg")) { 
											for (int i = 0; i < mAttachments
													.size(); i++) {
												com.nostra13.universalimageloader.utils.Picture mPicture = packet.mStatus.pictures
														.get(i);
												ImageUtils.saveCacheFile(
														mAttachments.get(i)
																.getThumbUrl(),
														mPicture.original_pic,
														mPicture.bmiddle_pic,
														mPicture.thumbnail_pic);
												 
											}
										}

										doWithsendSuccess((Draft) packet.mTag,
												packet.mStatus);
									}
								}

								@Override
								public void onFail(int Id,
										HttpClientStatusesUpdatePacket packet,
										AbsException exception) {
									saveDraftFileIfFail(packet,
											packet.mAttachments);
									saveWhensendFail((Draft) packet.mTag,
											exception);
								}
							});
			break;
		case STATUS_MODE_REPLY:
			HttpClientUpdateCommentPacket updatePacket1 = null;

			updatePacket1 = new HttpClientUpdateCommentPacket();
			updatePacket1.mTag = mDraft;
			updatePacket1.mText = mDraft.getContent();
			updatePacket1.mFoward = cbCheckBox.isChecked();
			if (!Utils.isEmptyString(mDraft.getCommentId())) {
				updatePacket1.mCommentID = mDraft.getCommentId();
			}
			if (!Utils.isEmptyString(mDraft.getStatusId())) {
				updatePacket1.mStatusID = mDraft.getStatusId();
			}

			updatePacket1.mUploadIDs = hadUploadAttachments;
			if (prePacket != null) {
				prePacket.next(updatePacket1);
			} else {
				updatePacket1.createFileIds();
			}

			mGjHttpEngineManager
					.putHttpEngine(
							updatePacket1.getHeadPacket(),
							getApplicationContext(),
							new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
								@Override
								public void onSuccess(int Id,
										HttpClientUpdateCommentPacket packet) {
									if (packet.mComment != null) {

										// Same caching as in the status case, reading the pictures
										// from the returned comment.
										if (fileType.equals("image/jpeg")) {
											for (int i = 0; i < mAttachments
													.size(); i++) {
												com.nostra13.universalimageloader.utils.Picture mPicture = packet.mComment.pictures
														.get(i);
												ImageUtils.saveCacheFile(
														mAttachments.get(i)
																.getThumbUrl(),
														mPicture.original_pic,
														mPicture.bmiddle_pic,
														mPicture.thumbnail_pic);
 
											}
										}

										doWithsendSuccess((Draft) packet.mTag,
												packet.mComment);
									}
								}

								@Override
								public void onFail(int Id,
										HttpClientUpdateCommentPacket packet,
										AbsException exception) {
									saveDraftFileIfFail(packet,
											packet.mAttachments);
									saveWhensendFail((Draft) packet.mTag,
											exception);
								}
							});
			break;
		}
	}

	/**
	 * Walks from the chain head up to the final packet, where every earlier packet must be a
	 * multipart upload, and stops at the first upload without an id. A JPEG upload matches an
	 * attachment by thumbnail path and sets its ID; the next packet is then taken as that
	 * attachment's video and sets its service id. Another type matches by original path and sets
	 * only the service id.
	 */
	public static void saveDraftVideoIfFail(HttpClientKDPacket packet,
			ArrayList<StatusAttachment> attachments) {

		GJHttpBasePacket headPacket = packet.getHeadPacket();
		while (headPacket != packet) {
			StatusAttachment attachment = null;
			HttpClientMultipartUploadPacket multipartUploadPacket = (HttpClientMultipartUploadPacket) headPacket;
			if (Utils.isEmptyString(multipartUploadPacket.mID)) {
				break;
			}
			if (multipartUploadPacket.mFileParameter.fileType
					.equals("image/jpeg")) { 
				for (StatusAttachment at : attachments) {
					if (at.getThumbUrl().equals(
							multipartUploadPacket.mFileParameter.path)) {
						attachment = at;
						break;
					}
				}
				if (attachment == null) {
					break;
				}
				attachment.setID(multipartUploadPacket.mID);
				headPacket = headPacket.getNextBasePacket();
				multipartUploadPacket = (HttpClientMultipartUploadPacket) headPacket;
				if (Utils.isEmptyString(multipartUploadPacket.mID)) {
					break;
				}

				attachment.setServiceID(multipartUploadPacket.mID);
			} else {
				for (StatusAttachment at : attachments) {

					if (at.getOriginalUrl().equals(
							multipartUploadPacket.mFileParameter.path)) {
						attachment = at;
						break;
					}
				}
				if (attachment == null) {
					break;
				}
				attachment.setServiceID(multipartUploadPacket.mID);
			}
			headPacket = headPacket.getNextBasePacket();
		}
	}

	/**
	 * Like saveDraftVideoIfFail with one upload per attachment: it matches by original path (the
	 * last match wins, as the loop does not break), sets the service id, and stops at the first
	 * upload with no id or no matching attachment. sendFileStatus skips attachments whose service
	 * id is set.
	 */
	public static void saveDraftFileIfFail(HttpClientKDPacket packet,
			ArrayList<StatusAttachment> attachments) {
		GJHttpBasePacket headPacket = packet.getHeadPacket();
		while (headPacket != packet) {
			StatusAttachment attachment = null;
			HttpClientMultipartUploadPacket multipartUploadPacket = (HttpClientMultipartUploadPacket) headPacket;
			if (Utils.isEmptyString(multipartUploadPacket.mID)) {
				break;
			}
			for (StatusAttachment at : attachments) {
				if (at.getOriginalUrl().equals(
						multipartUploadPacket.mFileParameter.path)) {
					attachment = at;
				}
			}
			if (attachment == null) {
				break;
			}
			attachment.setServiceID(multipartUploadPacket.mID);
			headPacket = headPacket.getNextBasePacket();
		}
	}

	/**
	 * The default branch covers WRITE and OUTSHARE; REPLY gets its own text.
	 */
	public static void showSendingStatusNotification(Context context, int mode) {
		String msg;
		switch (mode) {
		case STATUS_MODE_WRITE:
		default:
			msg = context.getResources().getString(R.string.weibo_sending);
			break;
		case STATUS_MODE_REPLY:
			msg = context.getResources().getString(R.string.reply_sending);
			break;
		case STATUS_MODE_TRANSPOND:
			msg = context.getResources().getString(R.string.weibo_sending);
			break;
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationUtils.showNotification(nm, context, new Intent(),
				R.drawable.notif_icon, msg, false);
	}

	public static void showStatusSuccessNotification(Context context, int mode) {
		String msg;
		switch (mode) {
		case StatusNewActivity.STATUS_MODE_WRITE:
		default:
			msg = context.getResources().getString(R.string.weibo_send_success);
			break;
		case StatusNewActivity.STATUS_MODE_REPLY:
			msg = context.getResources().getString(R.string.reply_send_success);
			break;
		case StatusNewActivity.STATUS_MODE_TRANSPOND:
			msg = context.getResources().getString(R.string.weibo_send_success);
			break;
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationUtils.showNotification(nm, context, new Intent(),
				R.drawable.notif_icon, msg, true);
	}

	/**
	 * Tapping the failure notification opens the draft list, where saveWhensendFail has just
	 * stored the draft.
	 */
	public static void showStatusFailNotification(Context context, int mode) {
		String msg;
		switch (mode) {
		case STATUS_MODE_WRITE:
		default:
			msg = context.getResources().getString(R.string.weibo_send_fail);
			break;
		case STATUS_MODE_REPLY:
			msg = context.getResources().getString(R.string.reply_send_fail);
			break;
		case STATUS_MODE_TRANSPOND:
			msg = context.getResources().getString(R.string.weibo_send_fail);
			break;
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationUtils.showNotification(nm, context, new Intent(
				MelvenixApplication.getContext(), StatusDraftActivity.class),
				R.drawable.notif_icon, msg, false);
	}

	/**
	 * Static and using only the application context, because it runs after the activity has
	 * usually finished. A stored draft (id above 0) is removed from the draft table, then the
	 * success notification and a true broadcast follow.
	 */
	public static void doWithsendSuccess(Draft draft, Object o) {
		if (draft.getId() > 0) {
			StatusDraftHelper helper = new StatusDraftHelper();
			helper.delete(draft);
		}
		// Status results only: replies return a comment object, and check-in posts are not written
		// to the local timeline.
		if ((o instanceof com.melvenix.android.domain.Status) && !draft.mComeFromCheckin) { 
			com.melvenix.android.domain.Status status = (com.melvenix.android.domain.Status) o;
			status.sendStatus = 1;

			if (StringUtils.hasText(draft.getGroupID())) {
				GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
						MelvenixApplication.getContext(), draft.getGroupID());
				// currentStatusId is the placeholder row made by draftToStatus; it is replaced
				// with the server status, now with sendStatus 1.
				groupDataHelper.updateStatusById(draft.currentStatusId, status);
			} else {
				StatusDataHelper statusDataHelper = new StatusDataHelper(
						MelvenixApplication.getContext(),
						StatusCategory.publicTimeline);

				statusDataHelper.updateStatusById(draft.currentStatusId,
						status);
			}
		}

		showStatusSuccessNotification(MelvenixApplication.getContext(),
				draft.getMode());
		Intent intent = new Intent(STATUS_SEND_RESULT_ACTION);
		intent.putExtra(STATUS_DRAG_KEY, draft);
		intent.putExtra(STATUS_SENDRESULT_KEY, true);
		MelvenixApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * Marks the placeholder row with sendStatus 2, stores the draft unless a row with its id
	 * already exists, then broadcasts false and shows the failure notification.
	 */
	public static void saveWhensendFail(Draft draft, AbsException exception) {

		if (StringUtils.hasText(draft.getGroupID())) {
			GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
					MelvenixApplication.getContext(), draft.getGroupID());
			groupDataHelper.updateSendStatusById(draft.currentStatusId, 2);
		} else {
			StatusDataHelper statusDataHelper = new StatusDataHelper(
					MelvenixApplication.getContext(),
					StatusCategory.publicTimeline);

			statusDataHelper.updateSendStatusById(draft.currentStatusId, 2);
		}

		// A draft with id above 0 came from the draft table and is re-inserted only if its row is
		// gone; a new draft is always inserted.
		if (draft.getId() > 0) {
			StatusDraftHelper helper = new StatusDraftHelper();
			if (!helper.isExist(String.valueOf(draft.getId()))) {
				helper.bulkInsert(draft);
			}
		} else {
			StatusDraftHelper helper = new StatusDraftHelper();
			helper.bulkInsert(draft);
		}
		Intent intent = new Intent(STATUS_SEND_RESULT_ACTION);
		intent.putExtra(STATUS_DRAG_KEY, draft);
		intent.putExtra(STATUS_SENDRESULT_KEY, false);

		MelvenixApplication.getContext().sendBroadcast(intent);
		showStatusFailNotification(MelvenixApplication.getContext(),
				draft.getMode());
	}

	/**
	 * Inserts a local placeholder status with sendStatus 3 so the timeline can show the post
	 * before the server answers; replies get none. The new row id goes into
	 * mDraft.currentStatusId, which the success and failure helpers use to update that row.
	 */
	public void draftToStatus() {
		if (mDraft.getMode() != STATUS_MODE_REPLY) {
			com.melvenix.android.domain.Status currentStatus = new com.melvenix.android.domain.Status();
			currentStatus.source = "Andoid";
			currentStatus.sendStatus = 3;
			currentStatus.groupId = mDraft.getGroupID();
			currentStatus.groupName = mDraft.getGroupName();

			currentStatus.createdAt = new Date(mDraft.getCreateAt());
			currentStatus.updateAt = currentStatus.createdAt;

			currentStatus.user = UserPrefs.getUser();
			currentStatus.text = mDraft.getContent();
			currentStatus.featureName = mDraft.getFeatureName();
			currentStatus.latitude = mDraft.getLat();
			currentStatus.longitude = mDraft.getLon();
			List<ImageUrl> photoList = mDraft.getPhotoAttachments();
			if (photoList != null && photoList.size() > 0) {
				for (ImageUrl image : photoList) {
					Picture item = new Picture();

					item.thumbnail_pic = "file://" + image.getThumbUrl();
					item.original_pic = image.getOriginalUrl();
					item.contentType = "image/*";
					currentStatus.pictures.add(item);
				}
			}
			List<StatusAttachment> videoList = mDraft.getVideoAttachments();
			if (videoList != null && videoList.size() > 0) {
				// Each video adds an attachment entry and a thumbnail picture and sets the status
				// thumbnail; attachmentCount is set to 1, not incremented.
				for (StatusAttachment statusAttachment : videoList) {
					Attachment attach = new Attachment();
					attach.setFileName(statusAttachment.getOriginalUrl());
					attach.setThumbUrl("file://"
							+ statusAttachment.getThumbUrl());
					attach.setFileSize(statusAttachment.getSize());
					currentStatus.attachment.add(attach);

					Picture pic = new Picture();
					pic.thumbnail_pic = "file://"
							+ statusAttachment.getThumbUrl();
					pic.original_pic = statusAttachment.getOriginalUrl();
					pic.contentType = "image/*";
					currentStatus.pictures.add(pic);

					currentStatus.thumbnail_pic = "file://"
							+ statusAttachment.getThumbUrl();
					currentStatus.attachmentCount = 1;
				}
			}
			switch (mDraft.getMode()) {
			case STATUS_MODE_TRANSPOND:
				// The repost embeds the original status with its own embedded status cleared, so
				// only one level is kept.
				if (mDraft.status != null) {
					mDraft.status.retweeted_status = null;
					currentStatus.retweeted_status = mDraft.status;
				}
				break;
			}

			// With attachments and no text the placeholder shows the photo or video fallback text.
			if (mAttachments.size() > 0
					&& Utils.isEmptyString(currentStatus.text)) {
				StatusAttachment.AttachmentType type = mAttachmentAdapter
						.getAttachmentType();
				if (type == StatusAttachment.AttachmentType.IMAGE) {
					currentStatus.text = STATUS_SHARE_PHOTO_DEFAULT_TEXT;
				} else if (type == StatusAttachment.AttachmentType.VIDEO) {
					currentStatus.text = STATUS_SHARE_VIDEO_DEFAULT_TEXT;
				}
			}

			if (StringUtils.hasText(mDraft.getGroupID())) {
				GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
						MelvenixApplication.getContext(), mDraft.getGroupID());
				currentStatus.id = groupDataHelper
						.insertStatusToGetId(currentStatus);
			} else {
				StatusDataHelper statusDataHelper = new StatusDataHelper(
						MelvenixApplication.getContext(),
						StatusCategory.publicTimeline);
				currentStatus.id = statusDataHelper
						.insertStatusToGetId(currentStatus);
			}
			mDraft.currentStatusId = currentStatus.id;
			com.melvenix.android.domain.Status.addToCache(currentStatus);
		}
	}

	/**
	 * Refuses over-length text with a toast. Otherwise it inserts the placeholder, shows the
	 * sending notification, queues the send chosen by attachment type and leaves at once; leaving
	 * right away works because the callbacks use only packet.mTag and static helpers.
	 */
	private void sendStatusMessage() {
		String numLeft = getNumLeftStr();
		if (Integer.parseInt(numLeft) < 0) {
			ToastUtils.showMessage(this, getString(R.string.status_fulltext_hint));
		} else {
			draftToStatus();
			showSendingStatusNotification(getApplicationContext(),
					mDraft.getMode());
			// Adapter type IMAGE sends JPEG uploads, VIDEO sends thumbnail and video uploads, and
			// any other type sends octet-stream uploads.
			if (mAttachments.size() > 0) {
				StatusAttachment.AttachmentType type = mAttachmentAdapter
						.getAttachmentType();
				if (type == StatusAttachment.AttachmentType.IMAGE) {
					sendFileStatus("image/jpeg");
				} else if (type == StatusAttachment.AttachmentType.VIDEO) {
					isSendVedioFile = true;
					sendVideoStatus();
				} else {
					sendFileStatus("application/octet-stream");
				}
			} else {
				sendTextStatus();
			}

			// From the message title the timeline screen is opened and this activity stays;
			// otherwise the draft and result 2 go back to the caller and the activity finishes.
			if (mComeFromMsgTitle) {
				Bundle bundle = new Bundle();
				bundle.putString("show_timeline",
						StatusCategory.publicTimeline.name());
				ActivityIntentTools.gotoActivityWithBundle(this,
						TimelineActivity.class, bundle);
			} else {
				Intent intent = new Intent();
				intent.putExtra(StatusNewActivity.STATUS_DRAG_KEY, mDraft);
				intent.putExtra(STATUS_SENDRESULT_KEY, 2);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * An untouched new compose screen counts as unchanged. Otherwise the draft JSON is compared
	 * with the opening snapshot; example: opening a saved draft and deleting all of it changes the
	 * JSON, so closing prompts.
	 */
	private boolean dragHasChange() {
		if (!mComeFromDraftList && checkEmpty()) {
			return false;
		} else {
			String newDraftJsonString = mDraft.toJson();
			return !newDraftJsonString.equals(mOrgDraftJsonString);
		}
	}

	/**
	 * Empty means no text, both coordinates below 0 (the -1 sentinel) and no photo or video
	 * attachments.
	 */
	private boolean checkEmpty() {
		return Utils.isEmptyString(mDraft.getContent())
				&& mDraft.getLat() < 0
				&& mDraft.getLon() < 0
				&& (mDraft.getPhotoAttachments() == null || mDraft
						.getPhotoAttachments().size() == 0)
				&& (mDraft.getVideoAttachments() == null || mDraft
						.getVideoAttachments().size() == 0);
	}

	/**
	 * Copies into a new list so the draft does not share the activity's list.
	 */
	private void updateDragVideoPath() {
		ArrayList<StatusAttachment> newlist = new ArrayList<StatusAttachment>();
		newlist.addAll(mAttachments);
		mDraft.setVideoAttachments(newlist);
	}

	private void updateDragContent() {
		mDraft.setContent(etWgContent.getText().toString());
	}

	/**
	 * Each attachment is cast to ImageUrl, so call this only while the list holds photos.
	 */
	private void updateDragImagePath() {
		ArrayList<ImageUrl> newlist = new ArrayList<ImageUrl>();
		for (StatusAttachment attachment : mAttachments) {
			newlist.add((ImageUrl) attachment);
		}
		mDraft.setPhotoAttachments(newlist);
	}

	/**
	 * Only RESULT_OK results are handled by request code; the scope picker's result is recognised
	 * further down by result code 32 whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// doTask moves the camera file into the album, reads its rotation with
			// readPictureDegree and appends it to the list and the draft; onSuccess then refreshes
			// the grid and the send button.
			case ACTIVITY_REQUEST_CODE_TAKEPHOTO:
				GJBaseTaskPacket<Object> packet = new GJBaseTaskPacket<Object>(
						null) {

					@Override
					public void onSuccess(int Id, Object data) {
						mAttachmentAdapter.notifyDataSetChanged();
						setControlStatus();
					}

					@Override
					public void onFail(int Id, Object data, AbsException e) {
						ToastUtils.showMessage(StatusNewActivity.this,
								R.string.image_processing_failed,
								Toast.LENGTH_LONG);
					}

					@Override
					public void doTask(Object data, Context context)
							throws AbsException {
						String sourceFile = ImageUtils.moveToMyAlbum(
								getApplicationContext(),
								imgOutPut.getAbsolutePath());
						int angle = ImageUtils.readPictureDegree(sourceFile);
						ImageUrl iurl = new ImageUrl(sourceFile);
						iurl.setRotateDegree(angle);
						mAttachments.add(iurl);
						updateDragImagePath();
					}

				};
				TaskManager.getInstance().getConcurrentEngineManager()
						.putHttpEngine(packet, getApplicationContext());
				break;
			case ACTIVITY_REQUEST_CODE_FILTERPHOTO:
				Serializable obj = data.getSerializableExtra("sl");
				if (obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) obj;
					// An mdp value below 0 with an unchanged size means nothing was edited, so the
					// list is left as is; otherwise it is replaced in place.
					if (data.getIntExtra("mdp", -1) < 0
							&& mAttachments.size() == modfyArrayList.size()) {
						break;
					} else {
						mAttachments.clear();
						mAttachments.addAll(modfyArrayList);

						updateDragImagePath();
						mAttachmentAdapter.notifyDataSetChanged();
						setControlStatus();
					}
				}
				break;
			case ACTIVITY_REQUEST_CODE_MAKEVIDEO:
				// The recorded path comes back as THE_PATH_OF_VIDEO; a task then adds it as a
				// VIDEO attachment.
				orgVideoUrl = data.getStringExtra("THE_PATH_OF_VIDEO");
				GJBaseTaskPacket<String> gjBaseTaskPacket = new GJBaseTaskPacket<String>(
						orgVideoUrl) {

					@Override
					public void onSuccess(int Id, String url) {
						setControlStatus();
						mAttachmentAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFail(int Id, String url, AbsException e) {
						ToastUtils.showMessage(StatusNewActivity.this,
								R.string.video_processing_failed,
								Toast.LENGTH_LONG);
					}

					@Override
					public void doTask(String url, Context context)
							throws AbsException {
						StatusAttachment attachment = new StatusAttachment();
						attachment
								.setType(StatusAttachment.AttachmentType.VIDEO);
						attachment.setOriginalUrl(url);
						attachment.setSize(new File(url).length());
						Bitmap thumb = ImageUtils.createVideoThumbnail(
								attachment.getOriginalUrl(), 1);
						// The thumbnail is saved beside the video by replacing .mp4 with .jpg, so
						// /sd/v/a.mp4 gives /sd/v/a.jpg. If saving fails both files are deleted
						// and the task fails with a toast.
						String videoAttachedPatch = url.replace(".mp4", ".jpg");
						attachment.setThumbUrl(videoAttachedPatch);
						if (!ImageUtils.saveImageBitmap(
								NetworkUtils
										.isWifiNetConnect(getApplicationContext()),
								thumb, 0, videoAttachedPatch)) {
							new File(url).delete();
							new File(videoAttachedPatch).delete();
							thumb.recycle();
							throw new AbsException("save photo fail!");
						}
						mAttachments.add(attachment);
						updateDragVideoPath();
						thumb.recycle();
					}
				};
				TaskManager.getInstance().getConcurrentEngineManager()
						.putHttpEngine(gjBaseTaskPacket, getApplicationContext());
				break;
			case ACTIVITY_REQUEST_CODE_MULTIIMGS:
				obj = data.getSerializableExtra("result");
				if (obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) obj;
					// The picker returns the full selection, so the list is replaced rather than
					// extended.
					mAttachments.clear();
					mAttachments.addAll(modfyArrayList);
					updateDragImagePath();
					mAttachmentAdapter.notifyDataSetChanged();
					setControlStatus();
				}
				break;
			case ACTIVITY_REQUEST_CODE_ATPERSONS:
				@SuppressWarnings("unchecked")
				List<com.melvenix.android.domain.User> users = (List<User>) data
						.getSerializableExtra("result");
				if (users != null && users.size() > 0) {
					// Builds @name followed by a space for each chosen user.
					StringBuffer atString = new StringBuffer();
					for (com.melvenix.android.domain.User u : users) {
						atString.append("@").append(u.screenName).append(" ");
					}

					String input = etWgContent.getText().toString();

					// Inserts at the cursor, dropping the last @ before it and anything typed
					// after that @. Example: hi @ with the cursor at 4 and users Ann and Bo gives
					// hi @Ann @Bo plus a trailing space, with the cursor at 12.
					if (!Utils.isEmptyString(input)) {
						String posAt = input.substring(0,
								etWgContent.getSelectionEnd());
						int atindex = posAt.lastIndexOf("@");
						if (atindex != -1) {
							posAt = posAt.substring(0, atindex);
						}
						String afterAt = input.substring(
								etWgContent.getSelectionEnd(), input.length());

						setStatusContent(posAt + atString.toString() + afterAt,
								(posAt + atString.toString()).length());
					} else {
						// On an empty editor an extra space is appended first, and the offset is
						// read after that, so the cursor lands at the end: @Ann plus two spaces,
						// cursor 6.
						setStatusContent(atString.append(" ").toString(),
								atString.length());
					}
					tvNum.setText(getNumLeftStr());
				}
				break;
			case ACTIVITY_REQUEST_CODE_TOPIC:
				String input = etWgContent.getText().toString();
				String topci = data.getStringExtra("topic");
				// The topic is inserted at the cursor without removing anything; an empty editor
				// gets the topic alone.
				if (!Utils.isEmptyString(input)) {
					String posAt = input.substring(0,
							etWgContent.getSelectionEnd());
					String afterAt = input.substring(
							etWgContent.getSelectionEnd(), input.length());
					setStatusContent(posAt + topci + afterAt, (posAt + topci)
							.length());
				} else {
					setStatusContent(topci, topci.length());
				}
				tvNum.setText(getNumLeftStr());

				break;

			case ACTIVITY_REQUEST_CODE_LOCATION:
				boolean isDelLocation = data.getBooleanExtra("delete", false);
				// Deleting resets the draft to the -1 sentinel and an empty name; a new address is
				// taken, with its coordinates, only when it has text.
				if (isDelLocation) {
					mDraft.setFeatureName("");
					mDraft.setLat(-1);
					mDraft.setLon(-1);
					updateLocationView(0);
				} else {
					String newAddress = data.getStringExtra("address");
					if (!Utils.isEmptyString(newAddress)) {
						mDraft.setLat(data.getDoubleExtra("mLat", -1));
						mDraft.setLon(data.getDoubleExtra("mLon", -1));
						mDraft.setFeatureName(newAddress);
						updateLocationView(2);
					}
				}
				break;
			}
		}
		// The chosen scope's first group becomes the target; none selected falls back to the
		// default group. Rebuilding with true keeps the chip clickable.
		if(resultCode == 32){
			ArrayList<Group> groups = (ArrayList<Group>) data.getSerializableExtra("selectedGroups");
			if (groups == null || groups.size() == 0 ) {
				selectedGroup = defaultSelectedGroup;
			} else {
				selectedGroup = groups.get(0);
			}
			initCheckinShare(true);
		}
	}

	@Override
	public void onBackPressed() {
		closingOperate();
	}

	/**
	 * Back closes the expression panel first. Otherwise the save prompt appears only without a
	 * domain name, not from check-in and when dragHasChange is true: save stores the draft and
	 * returns result 1, not-save just finishes, cancel keeps editing.
	 */
	private void closingOperate() {
		if (mExpressionView.isShow()) {
			mExpressionView.hide();
		} else {
			ActivityUtils.hideInputManager(StatusNewActivity.this);
			if (mParamDomainName == null && !mComeFromCheckin
					&& (dragHasChange())) {
				String[] menu = {
						getResources().getString(R.string.save_draft),
						getResources().getString(R.string.not_save),
						getResources().getString(R.string.cancel) };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						StatusNewActivity.this);
				builder.setTitle(
						getResources().getText(R.string.choose_your_operation))
						.setItems(menu, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									saveLocalDB();
									ToastUtils
											.showMessage(
													StatusNewActivity.this,
													getString(R.string.status_new_save),
													Toast.LENGTH_LONG);
									Intent intent = new Intent();
									intent.putExtra(
											StatusNewActivity.STATUS_DRAG_KEY,
											mDraft);
									intent.putExtra(STATUS_SENDRESULT_KEY, 1);
									setResult(RESULT_OK, intent);
									finish();
									break;
								case 1:
									finish();
									break;

								default:

									break;
								}
							}
						}).create().show();
			} else {
				finish();
			}
		}
	}

	/**
	 * Refreshes the timestamp; a draft with a real id is updated, a new one (id -1) is inserted as
	 * TYPE_DRAFT_NEW.
	 */
	private void saveLocalDB() {
		mDraft.setCreateAt(System.currentTimeMillis());
		StatusDraftHelper draftHelper = new StatusDraftHelper();
		if (mDraft.getId() != -1) {
			draftHelper.update(mDraft);
		} else {
			mDraft.setType(Draft.TYPE_DRAFT_NEW);
			List<Draft> list = new ArrayList<Draft>(1);
			list.add(mDraft);
			draftHelper.bulkInsert(list);
		}
	}

	/**
	 * The local class captures the coordinates as the task data. doTask tries the lookup at most
	 * twice and fails if both fail; success shows the feature name through state 2, failure resets
	 * the bar and asks the user to check the network.
	 */
	public void getAddress(double mlat, double mLon) {
		class tempData {
			double lat;
			double Lon;

			tempData() {
				lat = mlat;
				Lon = mLon;
			}
		}

		GJBaseTaskPacket<tempData> sltTask = new GJBaseTaskPacket<tempData>(
				new tempData()) {

			@Override
			public void onSuccess(int Id, tempData data) {
				StatusNewActivity.this.updateLocationView(2);
			}

			@Override
			public void onFail(int Id, tempData data, AbsException e) {
				e.printStackTrace();
				StatusNewActivity.this.updateLocationView(0);
				ToastUtils
						.showMessage(
								StatusNewActivity.this
										.getApplicationContext(),
								StatusNewActivity.this
										.getResources()
										.getString(
												R.string.check_network_connect),
								Toast.LENGTH_SHORT);
			}

			@Override
			public void doTask(tempData data, Context context)
					throws AbsException {

				if (!reTryGetAddress(data)) {
					if (!reTryGetAddress(data)) {
						throw new AbsException("", 0);
					}
				}
			}
			// Asks for up to 10 addresses, inserts the first one at index 0 again so the list
			// handed to SelectLocationActivity begins with it, and stores its feature name.
			// Returns false when nothing comes back, the name is empty or the lookup throws.
			private boolean reTryGetAddress(tempData data) {
				try {
					mAddresses = (ArrayList<Address>) coder
							.getFromLocation(data.lat, data.Lon, 10);

					if (mAddresses != null && mAddresses.size() > 0) {
						Address addres = mAddresses.get(0);
						if (addres != null) {
							mAddresses.add(0, addres);
							if(!Utils.isEmptyString(addres.getFeatureName())){
								mDraft.setFeatureName(addres.getFeatureName());
							}else{
								return false;
							}
						}
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
		};
		TaskManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(sltTask, getApplicationContext());
	}


	private TimelineItemView mTimelineItemView;

	/**
	 * Rows for the three tabs; the adapter shows whichever list currentLoadType selects. The
	 * comment and like lists are created in initDefaultViews, the relay list on the first switch
	 * to that tab.
	 */
	private List<com.melvenix.android.domain.Status> mDatasComment, mDatasRelay,
			mDatasLike;

	private final String tag = "TimeLineBody";

	/**
	 * Page size for comments, reposts and likes.
	 */
	private final int MAX_LOAD_COUNT = 20;

	/**
	 * Size of the last page loaded for the current tab; onScroll loads another page only while it
	 * is at least 20, so a short page marks the end. The per-tab copies below restore it when the
	 * tab changes.
	 */
	private int currentBackCount = MAX_LOAD_COUNT; 

	private int currentTmpCommentBackCount = MAX_LOAD_COUNT;
	private int currentTmpRelayBackCount = MAX_LOAD_COUNT;
	private int currentTmpLikeBackCount = MAX_LOAD_COUNT;

	private LoadingFooter mLoadingFooter;
	private View footerView;

	private View mLoadingFooterView;

	private ProgressBar mLoadingBar;

	private LinearLayout llLvFooterTips, llLvFooterLoading, llLvFooterBottom;
	private TextView tvLvFooterTips, tvLvFooterBottom;

	private ImageView ivLvFooterHint;

	private View statusView;

	private TimelineBodyHeaderView timelineBodyHeaderView1;

	private TimelineBodyHeaderView.HeaderListener mHeaderListener;

	private View headerView;

	private ListView lvBottomList;

	private TimelineBodyBottomAdapter mAdapter;

	private StatusCount bodyHeaderCount;
	private int screenWidth = 0, screenHeight = 0;

	private Status mStatus = null;

	private String mStatusId = null;

	private String inboxId = "";

	/**
	 * How the status was opened; read once on the first window focus and then set to -1.
	 */
	private int fromType = -1;

	private DialogBottom mDialogMoreMenu = null;

	private DialogBottom mDialogListItem = null;

	public static final int FROM_TYPE_TIMELINE_ITEM = 0;

	public static final int FROM_TYPE_TIMELINE_RELAY = 1;

	public static final int FROM_TYPE_TIMELINE_COMMENT = 2;

	public static final int FROM_TYPE_TIMELINE_INBOX = 3;

	/**
	 * Spacer headers around the status item; headerViewNull is a separate view in the activity
	 * layout that showList swaps in.
	 */
	private View headerNullView1, headerNullView2;

	private View headerViewNull;

	/**
	 * Makes onScroll call fixedHeight only the first time the list scrolls past its second row.
	 */
	private boolean isScrollResetHeight = false;

	private InputMethodManager inputManager; 
	private boolean isOpenByFootView; 

	/**
	 * Local store for this status, used by TimelineItemView and to save refreshed counts; null
	 * when neither a category nor a group is known.
	 */
	private AbstractDataHelper<Status> mDataHelper = null;

	private String mCategory = null;


	
	private PullToRefreshLayout mPullToRefreshLayout;

	
	private TextView tvLikeCount;
	private TextView tvRelayCount;
	private TextView tvCommentCount;
	private RelativeLayout rlLikeBtn;
	private RelativeLayout rlRelayBtn;
	private RelativeLayout rlCommentBtn;


	
	/**
	 * Reads the status, its id, category and inbox id. A category name selects the
	 * StatusDataHelper for that StatusCategory, and valueOf throws on a name that is not a
	 * constant; without one, a group status gets the group store. fromType defaults to
	 * FROM_TYPE_TIMELINE_ITEM.
	 */
	private void initStatus(Intent intent) {
		if (intent != null) {
			mStatus = (Status) intent.getSerializableExtra("TimelineStatus");
			mStatusId = intent.getStringExtra("TimelineStatusId");
			mCategory = intent.getStringExtra("TimelineCategory");
			if (VerifyTools.isEmpty(mCategory)) {
				if (mStatus != null && !VerifyTools.isEmpty(mStatus.groupId)) {
					mDataHelper = new GroupStatusDataHelper(this,
							mStatus.groupId);
				}
			} else {
				mDataHelper = new StatusDataHelper(this,
						StatusCategory.valueOf(mCategory));
			}
			inboxId = intent.getStringExtra("InboxId");

			fromType = intent.getIntExtra("TimelineFromType", 0);
		}
	}

	private void setScreenWidthandHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	}

	
	/**
	 * Runs gotoShowList on the first focus gain; resetting fromType keeps later focus changes from
	 * loading again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		DebugTool.info("onWindowFocusChanged",
				"onWindowFocusChanged == " + hasFocus);
		if (hasFocus && fromType != -1) {
			gotoShowList(fromType);
			fromType = -1;
		}
	}

	/**
	 * An item opens on comments, a repost or comment entry switches to that tab and scrolls to it,
	 * and an inbox entry only logs.
	 */
	private void gotoShowList(int fromType) {
		switch (fromType) {
		case FROM_TYPE_TIMELINE_ITEM:
			loadCommentFirstPage();
			break;
		case FROM_TYPE_TIMELINE_RELAY:
			showListRelays();
			break;
		case FROM_TYPE_TIMELINE_COMMENT:
			showListComments();
			break;
		case FROM_TYPE_TIMELINE_INBOX:
			DebugTool.info(tag, getResources().getString(R.string.get_status_object)); 
			break;
		}
	}

	private void showListRelays() {
		DebugTool.info(tag, "showListRelays");
		changeToRelayList();
		showList();
	}

	/**
	 * Scrolls so the row at index 3, the tab header, is at the top, and swaps the header's
	 * visibility with headerViewNull.
	 */
	private void showList() {
		fixedHeight();
		lvBottomList.setSelection(3);
		headerViewNull.setVisibility(View.VISIBLE);
		headerView.setVisibility(View.INVISIBLE);
	}

	private void showListComments() {
		DebugTool.info(tag, "showListComments");
		changeToCommentList();
		showList();
	}

	/**
	 * Fetches the status by id and inbox id behind a loading dialog. A parse error leaves mStatus
	 * null and takes the failure path; success renders the status and loads the first comment
	 * page. isRefresh decides whether the pull-to-refresh spinner is stopped.
	 */
	private void loadServerStatus(String statusId, String inboxId,
			final boolean isRefresh) {
		LoadingDialog.getInstance().showLoading(this,
				getResources().getString(R.string.loading), true, false);
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.showStatus(
				statusId, inboxId);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p,
						MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								JSONObject json = packet.mJsonObject;
								DebugTool.info(tag, "loadServerStatus == "
										+ json);
								if (json != null) {
									try {
										mStatus = new Status(json);
									} catch (WeiboException e) {
										e.printStackTrace();
									}
									if (mStatus == null) {
										returnLoadStatusFailed(isRefresh);
									} else {
										returnLoadStatusOK(isRefresh);
									}
								} else {
									returnLoadStatusFailed(isRefresh);
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {
								DebugTool.info(tag, "loadServerStatus == "
										+ exception.msg);
								returnLoadStatusFailed(isRefresh);
							}
						});
	}

	/**
	 * Stops the spinner only for refresh loads, then renders the status and loads comment page 1.
	 */
	private void returnLoadStatusOK(boolean isRefresh) {
		if (isRefresh) {
			mPullToRefreshLayout.setRefreshComplete();
		}
		LoadingDialog.getInstance().dismissLoading();
		initStatusView(mStatus);
		loadCommentFirstPage();
	}

	/**
	 * Draws the status and fills the tab header from its postCount, replyCount and likeCount.
	 */
	public void initStatusView(Status status) {
		if (status != null) {
			mTimelineItemView.getDataView(status);
			initBodyHeaderCount(status);
			timelineBodyHeaderView1.getDataView(bodyHeaderCount);
		}
	}

	/**
	 * Clears the dialog, the loading footer and the spinner, then shows refresh_list_failed.
	 */
	private void returnLoadStatusFailed(boolean isRefresh) {
		DebugTool.info(tag, "returnLoadStatusFailed");
		LoadingDialog.getInstance().dismissLoading();
		hideLoadingFooter();
		if (isRefresh) {
			mPullToRefreshLayout.setRefreshComplete();
		}
		ToastUtils.showMessage(StatusNewActivity.this, R.string.refresh_list_failed );
	}


	/**
	 * Builds the loading footer and the tip footer, then the headers and adapter through
	 * initDefaultViews.
	 */
	protected void initLayoutlv() {
		mLoadingFooter = new LoadingFooter(StatusNewActivity.this);
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		mLoadingFooterView = mLoadingFooter.getView();
		mLoadingBar = (ProgressBar) mLoadingFooterView.findViewById(
				R.id.progressBar);

		footerView = LayoutInflater.from(StatusNewActivity.this).inflate(
				R.layout.fag_timeline_body_lv_footer_all, null);
		llLvFooterTips = (LinearLayout) footerView
				.findViewById(R.id.timeline_body_lv_footer);
		tvLvFooterTips = (TextView) footerView
				.findViewById(R.id.timeline_body_lv_tv_tips);
		ivLvFooterHint = (ImageView) footerView
				.findViewById(R.id.timeline_body_lv_iv);

		llLvFooterLoading = (LinearLayout) footerView
				.findViewById(R.id.timeline_body_lv_load
				);
		llLvFooterBottom = (LinearLayout) footerView
				.findViewById(R.id.timeline_body_lv_bottom);
		tvLvFooterBottom = (TextView) footerView
				.findViewById(R.id.timeline_body_lv_bottom_tv);
		lvBottomList = (ListView) findViewById(
				R.id.timeline_body_lv_comments);

		initDefaultViews();

	}

	/**
	 * Inflates a spacer header with its inner layout made visible.
	 */
	private View getNullHeaderForDiver() {
		View headNullView = LayoutInflater.from(StatusNewActivity.this)
				.inflate(R.layout.fag_timeline_item_null_header, null);
		headNullView.findViewById(R.id.timeline_item_null_header_ll)
				.setVisibility(View.VISIBLE);
		return headNullView;
	}

	/**
	 * From API 21 an implicit service intent cannot be bound, so the package is set there. If
	 * bindService returns false the connection is unbound again and false is returned.
	 */
	private boolean bindOfficeService() {
		boolean bound = true;
		Intent intent = new Intent();
		intent.setAction("cn.wps.moffice.service.ProOfficeService");
		intent.putExtra("DisplayView", true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.setPackage("com.kingsoft.moffice_pro");
		}
		if (!bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			unbindService(connection);
			bound = false;
		}
		return bound;
	}

	/**
	 * Header order is spacer, status item, spacer, tab header (indices 0 to 3), which showList and
	 * onScroll depend on. mHeaderListener must exist before initTimelineBodyHeaderView1, which
	 * passes it at construction. The office service goes to the adapter here if already connected,
	 * otherwise through the connection callback.
	 */
	private void initDefaultViews() {
		headerNullView1 = getNullHeaderForDiver();
		lvBottomList.addHeaderView(headerNullView1, null, false);

		statusView = LayoutInflater.from(this).inflate(
				R.layout.fag_timeline_item, null);
		mTimelineItemView = new TimelineItemView(
				StatusNewActivity.this, statusView,
				R.layout.fag_timeline_item, false, mDataHelper);
		mTimelineItemView.setIfInTimelineList(false);

		lvBottomList.addHeaderView(statusView, null, false);

		mHeaderListener = new TimelineBodyHeaderView.HeaderListener() {

			@Override
			public void onRelayClick() {
				changeToRelayList();
			}

			@Override
			public void onLikeClick() {
				changeToLikeList();
			}

			@Override
			public void onCommentClick() {
				changeToCommentList();
			}

		};

		headerNullView2 = getNullHeaderForDiver();
		lvBottomList.addHeaderView(headerNullView2, null, false);
		initTimelineBodyHeaderView1();
		headerViewNull = findViewById(R.id.timeline_body_null_header_ll
		);
		lvBottomList.addHeaderView(headerView, null, false);

		mDatasComment = new ArrayList<Status>();
		mDatasLike = new ArrayList<Status>();
		mAdapter = new TimelineBodyBottomAdapter(StatusNewActivity.this,
				mDatasComment, true);
		lvBottomList.setAdapter(mAdapter);
		if(mService!=null){
			mAdapter.serOfficeService(mService);
		}
		llLvFooterLoading.addView(mLoadingFooterView);
		lvBottomList.addFooterView(footerView, null, false);
		initListScrollListener();
	}

	private void initListScrollListener() {
		lvBottomList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first time the list scrolls past its second row the bottom filler is reset,
				// once.
				if (firstVisibleItem > 1) {
					if (firstVisibleItem >= 2 && !isScrollResetHeight) {
						isScrollResetHeight = true;
						StatusNewActivity.this.fixedHeight();
					}
				}
				if (null == mStatus) {
					DebugTool.info(tag, "onScroll can load...");
				} else {
					// Nothing loads without network, while the footer is loading or at its end, or
					// during a pull-to-refresh.
					if (RuntimeConfig.isNetworkAvailable()
							&& mLoadingFooter.getState() != LoadingFooter.State.Loading
							&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd && !mPullToRefreshLayout.isRefreshing()) {
						// Loads the next page when the last row is visible, the list has rows
						// beyond its 4 headers and 1 footer, and the last page was full. The page
						// number is rows divided by 20 plus 1; example: 40 rows give page 3.
						if (firstVisibleItem + visibleItemCount >= totalItemCount
								&& totalItemCount != 0
								&& totalItemCount != lvBottomList
										.getHeaderViewsCount()
										+ lvBottomList.getFooterViewsCount()
								&& currentBackCount >= MAX_LOAD_COUNT) {

							Paging paging = new Paging(
									mAdapter.getCount() / MAX_LOAD_COUNT + 1,
									MAX_LOAD_COUNT, "", "");

							switch (currentLoadType) {
							case LOADINT_TYPE_COMMENT:

								loadCommentDatas(mStatus.getId(), paging, false);
								break;
							case LOADINT_TYPE_RELAY:

								loadRelayDatas(mStatus.getId(), paging, false);
								break;
							case LOADINT_TYPE_LIKE:

								loadLikeDatas(mStatus.getId(), paging, false);
								break;
							}
						} else {
							// Otherwise the tip footer is shown only while the current tab has no
							// rows.
							switch (currentLoadType) {
							case LOADINT_TYPE_COMMENT:
								if (!(mDatasComment.size() > 0)) {
									footerView.setVisibility(View.VISIBLE);
								} else {
									footerView.setVisibility(View.GONE);
								}
								break;
							case LOADINT_TYPE_RELAY:
								if (!(mDatasRelay.size() > 0)) {
									footerView.setVisibility(View.VISIBLE);
								} else {
									footerView.setVisibility(View.GONE);
								}
								break;
							case LOADINT_TYPE_LIKE:
								if (!(mDatasLike.size() > 0)) {
									footerView.setVisibility(View.VISIBLE);
								} else {
									footerView.setVisibility(View.GONE);
								}
								break;
							}
						}
					}
				}

			}

		});

		// Any touch on the list hides the soft keyboard; returning false lets the list still
		// scroll.
		lvBottomList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (StatusNewActivity.this.inputManager.isActive()) {
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}

	/**
	 * Shows the loading tip and sets the footer to Loading, which stops onScroll from starting
	 * another load. The page is parsed off the main thread, where its size also updates the relay
	 * and current counts; rows are added on the main thread and the list is redrawn only if the
	 * relay tab is still current. Counts are reloaded after each page.
	 */
	private void loadRelayDatas(String id,
			Paging paging,boolean isRefresh) {
		DebugTool.info(tag, "loadRelayDatas");
		footerView.setVisibility(View.VISIBLE);
		llLvFooterTips.setVisibility(View.VISIBLE);
		ivLvFooterHint.setVisibility(View.INVISIBLE);
		tvLvFooterTips
				.setText(R.string.timeline_body_lv_tips_loading);
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.getForwards(id,
				paging);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p,
						MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							HttpClientKDCommonGetPacket pp;
							JSONArray ja;

							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								pp = packet;
								ja = pp.mJsonArray;

								DebugTool.info(tag, "onSuccess " + ja.toString());
								AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object,Object,Object>(){
									@Override
									protected Object doInBackground(Object... params) {
										List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status
												.listFromJson(ja);
										if(ss!=null){
											currentTmpRelayBackCount  = ss.size() ;
											currentBackCount = currentTmpRelayBackCount  ;
										}	
										return ss;
									}
									protected void onPostExecute(Object o) {
										super.onPostExecute(o);
										@SuppressWarnings("unchecked")
										List<com.melvenix.android.domain.Status> ss = (List<com.melvenix.android.domain.Status>) o;
										// A refresh clears old rows only when the new page has
										// rows, so an empty or unparsable refresh keeps the old
										// list.
										if (ss != null && ss.size() > 0) {
											if(isRefresh){
												mDatasRelay.clear();
											}
											mDatasRelay.addAll(ss);
										}
										hideLoadingFooter();
										if(isRefresh){
											mPullToRefreshLayout.setRefreshComplete();
										}
										if (currentLoadType == LOADINT_TYPE_RELAY) {
											StatusNewActivity.this.notifyDataSetChanged(mDatasRelay,
													true);
										}	
									}
									
								});
								loadCounts(mStatus,isRefresh);
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {

								DebugTool.info(tag, "onFail ");
								hideLoadingFooter();
								if(isRefresh){
									mPullToRefreshLayout.setRefreshComplete();
								}
								if (currentLoadType == LOADINT_TYPE_RELAY) {
									StatusNewActivity.this.notifyDataSetChanged(mDatasRelay,
											false);
								}
							}

						});
	}

	/**
	 * Reads the first JSON object as the new counts, applies them to the status and saves it
	 * through mDataHelper off the main thread, then updates the tab header on the main thread.
	 */
	private void loadCounts(final Status status,final boolean isRefresh) {
		if (status != null) {
			HttpClientKDCommonGetPacket p = StatusBusinessPacket
					.getCounts(status.id);
			HttpManager
					.getInstance()
					.getConcurrentEngineManager()
					.putHttpEngine(
							p,
							MelvenixApplication.getContext(),
							new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

								@Override
								public void onSuccess(int Id,
										HttpClientKDCommonGetPacket packet) {
									HttpClientKDCommonGetPacket pp = packet;
									final JSONArray ja = pp.mJsonArray;

									DebugTool.info(tag,
											"loadCounts onSuccess == "
													+ ja.toString());
									
									AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object,Object,Object>(){

										@Override
										protected Object doInBackground(Object... params) {
											StatusCount count = new StatusCount(
													ja.optJSONObject(0));
											status.updateCounts(count);

											if (mDataHelper != null) {
												mDataHelper.update(status);
											}
											return null;										
										}
										protected void onPostExecute(Object o) {
											super.onPostExecute(o);
											initBodyHeaderCount(status);
											timelineBodyHeaderView1
											.getDataView(bodyHeaderCount);
										}
										
									});
								}

								@Override
								public void onFail(int Id,
										HttpClientKDCommonGetPacket packet,
										AbsException exception) {
									DebugTool.info(tag,
											"loadCounts onFail == ");
								}

							});
		}
	}

	/**
	 * Reuses one StatusCount: reposts from postCount, comments from replyCount, likes from
	 * likeCount.
	 */
	private void initBodyHeaderCount(Status status) {
		if (bodyHeaderCount == null) {
			bodyHeaderCount = new StatusCount();
		}
		bodyHeaderCount.setRelayCount(status.postCount);
		bodyHeaderCount.setCommentCount(status.replyCount);
		bodyHeaderCount.setLikeCount(status.likeCount);
	}

	/**
	 * An empty list shows the tip for the current tab: no comments, reposts or likes on success,
	 * loaded_failed on failure. A non-empty list hides the tip. Either way the adapter is
	 * refreshed.
	 */
	private void notifyDataSetChanged(List lists, boolean isSuccess) {
		if (lists.size() == 0) {
			llLvFooterTips.setVisibility(View.VISIBLE);
			ivLvFooterHint.setVisibility(View.VISIBLE);
			switch (currentLoadType) {
			case LOADINT_TYPE_COMMENT:
				if (isSuccess) {
					tvLvFooterTips
							.setText(R.string.timeline_body_lv_tips_no_comment);
				} else {
					tvLvFooterTips
							.setText(R.string.timeline_body_lv_tips_loaded_failed);
				}
				break;
			case LOADINT_TYPE_RELAY:
				if (isSuccess) {
					tvLvFooterTips
							.setText(R.string.timeline_body_lv_tips_no_relay);
				} else {
					tvLvFooterTips
							.setText(R.string.timeline_body_lv_tips_loaded_failed);
				}
				break;
			case LOADINT_TYPE_LIKE:
				if (isSuccess) {
					tvLvFooterTips
							.setText(R.string.timeline_body_lv_tips_no_like);
				} else {
					tvLvFooterTips
							.setText(R.string.timeline_body_lv_tips_loaded_failed);
				}
				break;
			}
		} else {
			llLvFooterTips.setVisibility(View.GONE);
			tvLvFooterTips.setText("");
		}
		mAdapter.notifyDataSetChanged();
		fixedHeight();
	}

	private void hideLoadingFooter() {
		DebugTool.info(tag, "hideLoadingFooter");
		mLoadingFooter.setState(LoadingFooter.State.Idle);
	}

	/**
	 * Same flow as loadRelayDatas, for likes.
	 */
	private void loadLikeDatas(String id, Paging paging,final boolean isRefresh) {
		footerView.setVisibility(View.VISIBLE);
		llLvFooterTips.setVisibility(View.VISIBLE);
		ivLvFooterHint.setVisibility(View.INVISIBLE);
		tvLvFooterTips
				.setText(R.string.timeline_body_lv_tips_loading);
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.getLikes(id,
				paging);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p,
						MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							HttpClientKDCommonGetPacket pp;
							JSONArray ja;

							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								pp = packet;
								ja = pp.mJsonArray;

								AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object,Object,Object>(){
									@Override
									protected Object doInBackground(Object... params) {
										List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status
												.listFromJson(ja);
										if(ss!=null){
											currentTmpLikeBackCount  = ss.size() ;
											currentBackCount = currentTmpLikeBackCount  ;
										}	
										return ss;
									}
									@Override
									protected void onPostExecute(Object result) {
										super.onPostExecute(result);
										@SuppressWarnings("unchecked")
										List<com.melvenix.android.domain.Status> ss = (List<com.melvenix.android.domain.Status>) result;
										if (ss != null && ss.size() > 0) {
											if(isRefresh){
												mDatasLike.clear();
											}
											mDatasLike.addAll(ss);
										}
										hideLoadingFooter();
										if(isRefresh){
											mPullToRefreshLayout.setRefreshComplete();
										}
										if (currentLoadType == LOADINT_TYPE_LIKE) {
											StatusNewActivity.this.notifyDataSetChanged(mDatasLike,
													true);
										}
									}
									
								});
								loadCounts(mStatus,isRefresh);
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {
								hideLoadingFooter();
								if(isRefresh){
									mPullToRefreshLayout.setRefreshComplete();
								}
								if (currentLoadType == LOADINT_TYPE_LIKE) {
									notifyDataSetChanged(mDatasLike, false);
								}
							}

						});
	}

	/**
	 * Same flow as loadRelayDatas, for comments; loadCommentFirstPage calls it with page 1 and
	 * isRefresh true.
	 */
	private void loadCommentDatas(String id, Paging paging,final boolean isRefresh) {
		DebugTool.info(tag, "loadCommentDatas");
		footerView.setVisibility(View.VISIBLE);
		llLvFooterTips.setVisibility(View.VISIBLE);
		ivLvFooterHint.setVisibility(View.INVISIBLE);
		tvLvFooterTips
				.setText(R.string.timeline_body_lv_tips_loading);
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.getComments(id,
				paging);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p,
						MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							HttpClientKDCommonGetPacket pp;
							JSONArray ja;

							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								pp = packet;
								ja = pp.mJsonArray;
								DebugTool.info(tag, "onSuccess " + ja.toString());
								AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object,Object,Object>(){
									
									@Override
									protected Object doInBackground(Object... params) {
										List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status
												.listFromJson(ja);
										if(ss!=null){
											currentTmpCommentBackCount  = ss.size() ;
											currentBackCount = currentTmpCommentBackCount  ;
										}	
										return ss;
									}
									@Override
									protected void onPostExecute(Object o) {
										super.onPostExecute(o);
										@SuppressWarnings("unchecked")
										List<com.melvenix.android.domain.Status> ss = (List<com.melvenix.android.domain.Status>) o;
										if (ss != null && ss.size() > 0) {
											if(isRefresh){
												mDatasComment.clear();
											}
											mDatasComment.addAll(ss);
										}
										hideLoadingFooter();
										if(isRefresh){
											mPullToRefreshLayout.setRefreshComplete();
										}
										if (currentLoadType == LOADINT_TYPE_COMMENT) {
											StatusNewActivity.this.notifyDataSetChanged(mDatasComment,
													true);
										}
									}
									
								});
								loadCounts(mStatus,isRefresh);
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {
								DebugTool.info(tag, "onFail ");
								hideLoadingFooter();
								if(isRefresh){
									mPullToRefreshLayout.setRefreshComplete();
								}
								if (currentLoadType == LOADINT_TYPE_COMMENT) {
									StatusNewActivity.this.notifyDataSetChanged(mDatasComment,
											false);
								}
							}

						});
	}

	/**
	 * Sets the bottom filler to height 0.
	 */
	private void fixedHeight() {
		ViewGroup.LayoutParams params = tvLvFooterBottom.getLayoutParams();
		params.height = 0;

		tvLvFooterBottom.setLayoutParams(params);
	}

	/**
	 * Filler needed to fill the space under the header: available height minus row height, never
	 * below 0. Example: 1200 available and 900 of rows give 300.
	 */
	private int getFixedHeight() {
		int lvItemsHeight = getLVItemsHeight();

		int fixedHeight = getWasteHeight() - lvItemsHeight;
		if (fixedHeight <= 0) {
			fixedHeight = 0;
		}
		return fixedHeight;
	}

	private int maxItemCount = MAX_LOAD_COUNT;

	/**
	 * With at least maxItemCount rows the list is taken as full. Otherwise each row is measured
	 * until the sum reaches the available height, and that row count is kept in maxItemCount so
	 * later calls with that many rows skip measuring.
	 */
	private int getLVItemsHeight() {

		int result = 0;
		if (mAdapter != null) {
			int currentCount = mAdapter.getCount();

			if (currentCount >= maxItemCount) {
				result = getWasteHeight();
			} else {
				int len = mAdapter.getCount();
				for (int i = 0; i < len; i++) {
					View listItem = mAdapter.getView(i, null, lvBottomList);
					listItem.measure(0, 0); // 计算子项View的宽高
					int list_child_item_height = listItem.getMeasuredHeight()
							+ lvBottomList.getDividerHeight(); // 统计所有子项的总高度
					result += list_child_item_height;

					if (result >= getWasteHeight()) {
						maxItemCount = i + 1;
						break;
					}
				}
			}

		}

		DebugTool.info("height", "getLVItemsHeight == " + result);
		return result;
	}

	private int mContentHeight = -1;

	/**
	 * Computed once and cached: screen height minus status bar, title bar, the second spacer and
	 * the tab header. Header heights are 0 before layout, so the first call fixes the value for
	 * the life of the activity.
	 */
	private int getWasteHeight() {

		if (mContentHeight == -1) {
			int statusBarHeight = ActivityIntentTools
					.getWindowStatusBarHeight(this);
			int titleBarHeight = ActivityIntentTools.getTitleBarHeight(this);
			mContentHeight = screenHeight - statusBarHeight - titleBarHeight
					- headerNullView2.getHeight() - headerView.getHeight();
		}
		return mContentHeight;
	}

	/**
	 * Inflated once; later calls keep the same header.
	 */
	private void initTimelineBodyHeaderView1() {
		if (timelineBodyHeaderView1 == null) {
			headerView = LayoutInflater.from(StatusNewActivity.this).inflate(
					R.layout.fag_timeline_body_header, null);

			timelineBodyHeaderView1 = getTimelineBodyHeaderView(headerView);
		}
	}

	private TimelineBodyHeaderView getTimelineBodyHeaderView(
			View defaultView) {
		return new TimelineBodyHeaderView(StatusNewActivity.this,
				defaultView, R.layout.fag_timeline_body_header,
				mHeaderListener);
	}

	/**
	 * Does nothing if already on comments while loading or at the end. Otherwise switches the tab,
	 * restores its page size, points the adapter at the comment list, and loads page 1 when the
	 * list is empty and nothing is loading.
	 */
	private void changeToCommentList() {
		boolean flag = mLoadingFooter.getState() != LoadingFooter.State.Loading
				&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd;
		if (!flag && LOADINT_TYPE_COMMENT == currentLoadType) {
			return;
		}
		DebugTool.info("changeToCommentList");
		currentLoadType = LOADINT_TYPE_COMMENT;
		
		currentBackCount = currentTmpCommentBackCount;
		
		timelineBodyHeaderView1.showComment();
		if (mDatasComment == null) {
			mDatasComment = new ArrayList<Status>();
		}

		mAdapter.setDatas(mDatasComment, true);

		notifyDataSetChanged(mDatasComment, true);
		if (mLoadingFooter.getState() != LoadingFooter.State.Loading
				&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd
				&& mDatasComment.size() == 0) {
			changeFooterLoad(LOADINT_TYPE_COMMENT);
			loadCommentFirstPage();
		}

	}

	private void loadCommentFirstPage() {
		if (mStatus != null) {
			Paging paging = new Paging(1, MAX_LOAD_COUNT, "", "");
			loadCommentDatas(mStatus.id, paging, true);
		}
	}

	private void loadLikeFirstPage() {
		if (mStatus != null) {
			Paging paging = new Paging(1, MAX_LOAD_COUNT, "", "");
			loadLikeDatas(mStatus.id, paging, true);
		}
	}

	/**
	 * Shows the loading tip; the hint image is hidden when the tab's list is empty and set to the
	 * tab's image otherwise.
	 */
	private void changeFooterLoad(int type) {
		llLvFooterTips.setVisibility(View.VISIBLE);
		ivLvFooterHint.setVisibility(View.VISIBLE);
		switch (type) {
		case LOADINT_TYPE_COMMENT:
			if (mDatasComment.size() == 0) {
				ivLvFooterHint.setVisibility(View.INVISIBLE);
			} else {
				ivLvFooterHint.setVisibility(View.VISIBLE);
				ivLvFooterHint
						.setImageResource(R.drawable.status_img_nocomment_normal);
			}
			break;
		case LOADINT_TYPE_RELAY:
			if (mDatasRelay.size() == 0) {
				ivLvFooterHint.setVisibility(View.INVISIBLE);
			} else {
				ivLvFooterHint.setVisibility(View.VISIBLE);
				ivLvFooterHint
						.setImageResource(R.drawable.status_img_nofoward_normal);
			}

			break;
		case LOADINT_TYPE_LIKE:
			if (mDatasLike.size() == 0) {
				ivLvFooterHint.setVisibility(View.INVISIBLE);
			} else {
				ivLvFooterHint.setVisibility(View.VISIBLE);
				ivLvFooterHint
						.setImageResource(R.drawable.status_img_nocomment_normal);
			}
			break;
		}

		tvLvFooterTips
				.setText(R.string.timeline_body_lv_tips_loading);
	}

	/**
	 * Same as changeToCommentList, for likes.
	 */
	private void changeToLikeList() {
		boolean flag = mLoadingFooter.getState() != LoadingFooter.State.Loading
				&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd;

		if (!flag && LOADINT_TYPE_LIKE == currentLoadType) {
			return;
		}
		DebugTool.info("changeToCommentList");
		currentLoadType = LOADINT_TYPE_LIKE;
		currentBackCount = currentTmpLikeBackCount;
		timelineBodyHeaderView1.showLike();
		if (mDatasLike == null) {
			mDatasLike = new ArrayList<Status>();
		}
		mAdapter.setDatas(mDatasLike, true);
		notifyDataSetChanged(mDatasLike, true);

		if (mLoadingFooter.getState() != LoadingFooter.State.Loading
				&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd
				&& mDatasLike.size() == 0) {
			changeFooterLoad(LOADINT_TYPE_LIKE);
			loadLikeFirstPage();
		}

	}

	/**
	 * Like changeToCommentList, but page 1 of reposts loads whenever the list is empty, whatever
	 * the footer state, and the adapter gets false as its second argument.
	 */
	private void changeToRelayList() {
		boolean flag = mLoadingFooter.getState() != LoadingFooter.State.Loading
				&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd;
		if (!flag && LOADINT_TYPE_RELAY == currentLoadType) {
			return;
		}
		DebugTool.info("changeToRelayList");
		currentLoadType = LOADINT_TYPE_RELAY;
		currentBackCount = currentTmpRelayBackCount;
		timelineBodyHeaderView1.showRelay();
		if (mDatasRelay == null) {
			mDatasRelay = new ArrayList<Status>();
		}
		mAdapter.setDatas(mDatasRelay, false);
		notifyDataSetChanged(mDatasRelay, true);
		if (mDatasRelay.size() == 0) {
			changeFooterLoad(LOADINT_TYPE_RELAY);
			loadRelayFirstPage();
		}
	}

	private void loadRelayFirstPage() {
		if (mStatus != null) {
			Paging paging = new Paging(1, MAX_LOAD_COUNT, "", "");
			loadRelayDatas(mStatus.id, paging,true);
		}
	}

	/**
	 * Pull-to-refresh: without a status the status itself is fetched again; with one, page 1 of
	 * the current tab is reloaded and replaces its rows.
	 */
	private void refreshDatas() {
		if (null == mStatus) {
			loadServerStatus(mStatusId, inboxId, true);
		} else {
			switch (currentLoadType) {
			case LOADINT_TYPE_COMMENT:
				loadCommentFirstPage();
				break;
			case LOADINT_TYPE_RELAY:
				loadRelayFirstPage();
				break;
			case LOADINT_TYPE_LIKE:
				loadLikeFirstPage();
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		refreshDatas();
	}
	
	

	/**
	 * Tab ids; the load callbacks redraw only when currentLoadType still matches their tab.
	 */
	private final int LOADINT_TYPE_RELAY = 1;
	private final int LOADINT_TYPE_COMMENT = 0;
	private final int LOADINT_TYPE_LIKE = 2;
	private int currentLoadType = LOADINT_TYPE_COMMENT;
	/**
	 * Set and cleared by the connection callbacks; onResume binds only while false and onDestroy
	 * unbinds only while true.
	 */
	boolean isBind;
	
	/**
	 * On connect the office service goes to the status item view and the adapter when they exist;
	 * on disconnect only the reference and flag are cleared.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = OfficeService.Stub.asInterface(service);
			isBind = true;
			if (mTimelineItemView != null) {
				mTimelineItemView.setOfficeService(mService);
			}
			if (mAdapter != null) {
				mAdapter.serOfficeService(mService);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isBind = false;
		}
	};

	private OfficeService mService;
}
