/*
 * Runs a login screen that gets an OAuth token pair either from a username and password or from a
 * third-party token passed in the launching intent, stores the pair, and then verifies the
 * credentials. onCreate reads the intent extras, wires the views, loads saved accounts on a
 * background task, optionally runs an upgrade path, and starts login at once when the intent
 * already carries a third-party token or a username. login shows a transparent blocking dialog
 * whose dismissal cancels the request held in http_id. doLogin or doThirdPartLogin installs a
 * fresh OAuth consumer, and on success each stores the token and calls verifyCredentialsPacket.
 * Each login failure goes through onFailProcess, processError and handleLoginFail, which map
 * status codes and message text to a dialog; many of these dialogs open the caller's callback URI
 * and finish.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.GJHttpEngine;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientOauthPacket;
import com.melvenix.android.packet.XauthByThridPartyPacket;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.adapter.LoginPersonListAdapter;
import com.melvenix.android.update.UpgradTo30;
import com.melvenix.android.update.upgradTask;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnimationUtil;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class XauthLoginActivity extends KDBaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	public static final String TAG = "XauthLoginActivity";
	/**
	 * Request code checked in onActivityResult; only a RESULT_OK reply with this code is handled
	 * there.
	 */
	public static final int REQUEST_CODE_XAUTH = 123;
	public static final String VALUE_BACK = "back";
	public static final String VALUE_EXIT = "exit";
	/**
	 * Result extra key read in onActivityResult: the value VALUE_BACK keeps this screen open, and
	 * any other value or a missing Intent finishes it.
	 */
	public static final String BUNDLE_REQUEST_TYPE = "RequestType";
	private RelativeLayout login_list_layout;
	private EditText wg_username;
	private EditText wg_password;
	private Button btnLogin;
	private TextView tv_find_password;
	private TextView tv_register;
	private ImageView wg_portrait_border;
	private ImageView wg_portrait;
	private AlertDialog.Builder builder;
	/**
	 * Third-party launch parameters read once from the intent. paramThirdToken selects the
	 * third-party login path, paramSource changes the 401 message and skips reading the text
	 * fields, and paramCallback is the URI reopened by callbackThirdPartyApp. initThirdPartyVar
	 * nulls the first four.
	 */
	private String paramAuth;
	private String paramSource;
	private String paramThirdToken;
	private String paramCallback;
	private String paramDomainName;
	private Dialog translateDialog;
	/**
	 * Credentials passed to HttpClientOauthPacket; seeded from the intent extras and overwritten
	 * from the text fields in login() only when both fields are non-blank.
	 */
	private String mPassword;
	private String mUserName;
	private View rootView;
	/**
	 * Created in initViews and recycled in onDestroy.
	 */
	private Bitmap mHeadBitmap, mBgBitmap, mNewHeadBitmap;
	/**
	 * Corner radius used both for the rounded default portrait and for profile images loaded
	 * through ImageLoaderUtils, so both look the same.
	 */
	public static final int ROUNDRADIX = 120;
	private View personView;
	private ListView mListView;
	private ImageView imgUserFooter;
	private LoginUserDaoHelper mLoginUserDaoHelper;
	private LoginPersonListAdapter adapter;
	/**
	 * Stays null until the background query in initLoginUserView finishes, so every reader checks
	 * for null or runs only after the adapter exists.
	 */
	private List<LoginPersonTemp> loginUsers = null;
	private ProgressDialog mProgressDialog;
	public final static String DELETE_LOGIN_USER = "android.intent.action.getServiceDeleteLoginUser";
	/**
	 * Id of the most recent login request; each translateDialog's dismiss listener cancels this
	 * id, so it must be set right after each putHttpEngine call.
	 */
	private int http_id = 0;
	Object baseAuthLock = new Object();
	/**
	 * Shared singleton, so setAuthConsumer here replaces the consumer for every caller of
	 * HttpManager.
	 */
	HttpManager mHttpManager = HttpManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: intent data must be read before login() can choose a path, and the
		// views must exist before initViewsValue fills the account list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xauth_login);
		getIntentData();
		initViews();
		initViewsEvents();
		initViewsValue();
		// An upgrade launch verifies the stored token pair through update(); it can still fall
		// through to login() below when the intent also carries a token or username.
		boolean isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		if (isUpdate) {
			update();
		}
		// Auto-login case: with a "username" extra but empty text fields, login() leaves mUserName
		// and mPassword as the intent gave them, because the copy from the fields needs both to be
		// non-blank.
		if (StringUtils.hasText(paramThirdToken)
				|| StringUtils.hasText(mUserName)) {
			login();
		}
	}

	private void getIntentData() {
		paramAuth = getIntent().getStringExtra("auth");
		paramSource = getIntent().getStringExtra("source");
		paramThirdToken = getIntent().getStringExtra("third_token");
		paramCallback = getIntent().getStringExtra("callback");
		paramDomainName = getIntent().getStringExtra("domain_name");
		mPassword = getIntent().getStringExtra("password");
		mUserName = getIntent().getStringExtra("username");
	}

	private void initViewsValue() {
		mLoginUserDaoHelper = new LoginUserDaoHelper();
		// 加载本地用户
		initLoginUserView();
	}

	@Override
	protected void onDestroy() {
		if (mHeadBitmap != null) {
			mHeadBitmap.recycle();
		}
		if (mBgBitmap != null) {
			mBgBitmap.recycle();
		}
		if (mNewHeadBitmap != null) {
			mNewHeadBitmap.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Looks up the widgets, inflates the saved-account list into login_list_layout, and sets a
	 * rounded copy of the app icon as the default portrait.
	 */
	private void initViews() {
		rootView = findViewById(R.id.root_view);
		wg_username = (EditText) findViewById(R.id.username);
		wg_password = (EditText) findViewById(R.id.password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tv_find_password = (TextView) findViewById(R.id.tv_find_password);
		tv_register = (TextView) findViewById(R.id.tv_register);
		wg_portrait = (ImageView) findViewById(R.id.wg_portrait);
		wg_portrait_border = (ImageView) findViewById(R.id.wg_portrait_border);
		imgUserFooter = (ImageView) findViewById(R.id.imgUserFooter);
		login_list_layout = (RelativeLayout) findViewById(R.id.login_list_layout);
		personView = getLayoutInflater().inflate(R.layout.loginperson_list,
				null);
		mListView = (ListView) personView.findViewById(R.id.loginPersonList);
		login_list_layout.addView(personView);
		mHeadBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_icon);
		mNewHeadBitmap = ImageUtils
				.toRoundCorner(mHeadBitmap, ROUNDRADIX);
		wg_portrait.setImageBitmap(mNewHeadBitmap);
		mBgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.common_img_bg_normal);
		((ImageView) findViewById(R.id.login_bg)).setImageBitmap(mBgBitmap);
	}

	private void initViewsEvents() {
		btnLogin.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_find_password.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a saved account fills only the username, moves focus to the password
				// field, hides the list and shows that account's portrait, with a size parameter
				// appended to the stored profile URL.
				wg_username.setText(loginUsers.get(position).name);
				wg_password.requestFocus();
				login_list_layout.setVisibility(View.GONE);
				String profile = loginUsers.get(position).profile;
				profile += "&spec=180";
				ImageLoaderUtils.displayImage(profile, wg_portrait,
						R.drawable.app_icon, false, ROUNDRADIX);
			}
		});
		imgUserFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The keyboard is hidden first and the list is toggled 100 ms later; while the
				// keyboard is still up, the global layout listener below would hide the list
				// again.
				ActivityUtils.hideInputManager(XauthLoginActivity.this);
				Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// The toggle happens only when saved accounts exist; getVisibility()
							// == 0 is the View.VISIBLE state.
							if (loginUsers != null && loginUsers.size() > 0) {
								if (login_list_layout.getVisibility() == 0) {
									login_list_layout.setVisibility(View.GONE);
								} else {
									login_list_layout
											.setVisibility(View.VISIBLE);
								}
							}
							break;
						}
					}
				};
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		});

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The gap between the window root and this view is taken as the soft
						// keyboard height. For example, a 1920 px root and a 1100 px view give 820
						// > 100, so the keyboard counts as open: the account list is hidden and
						// the user icon goes invisible.
						int height = rootView.getRootView().getHeight()
								- rootView.getHeight();
						if (height > 100) {
							login_list_layout.setVisibility(View.GONE);
							findViewById(R.id.menu_left_iv_user_icon)
									.setVisibility(View.INVISIBLE);
						} else {
							findViewById(R.id.menu_left_iv_user_icon)
									.setVisibility(View.VISIBLE);

						}
					}
				});
		wg_username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 显示界面
				login_list_layout.setVisibility(View.GONE);
				ActivityUtils.showInputManager(XauthLoginActivity.this,
						wg_username);

			}
		});

		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 屏幕的消失事件
				login_list_layout.setVisibility(View.GONE);
				ActivityUtils.hideInputManager(XauthLoginActivity.this);
			}
		});

		// Loads the matching saved portrait each time the username text changes.
		wg_username.addTextChangedListener(mTextWatcher);

		wg_username.setOnEditorActionListener(this);
		wg_password.setOnEditorActionListener(this);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For each non-blank edit, the first saved account with exactly that name supplies the
			// portrait. With no match the profile stays "", so displayImage gets an empty URL and
			// the app_icon fallback.
			String input = s.toString();
			boolean isEmpty = !StringUtils.hasText(input);
			if (!isEmpty) {
				// 根据用户名加载头像
				LoginPersonTemp temp = mLoginUserDaoHelper
						.queryFirstByName(input);
				String profile = "";
				if (temp != null) {
					profile = temp.profile;
					profile += "&spec=180";
				}
				ImageLoaderUtils.displayImage(profile, wg_portrait,
						R.drawable.app_icon, false, ROUNDRADIX);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for REQUEST_CODE_XAUTH is handled; other results leave the
		// screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_XAUTH:
				if (data != null) {
					String backType = data.getStringExtra(BUNDLE_REQUEST_TYPE);
					if (VALUE_BACK.equals(backType)) {
						DebugTool.info("onActivityResult", getResources().getString(
								R.string.return_login));
					} else {
						finish();
					}
				} else {
					finish();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			// Both fields must be non-blank after trimming; otherwise a toast is shown and no
			// request starts.
			if (!StringUtils.hasText(wg_username.getText().toString().trim())
					|| !StringUtils.hasText(wg_password.getText().toString()
							.trim())) {
				ToastUtils.showMessage(
						this,
						getResources().getString(
								R.string.enter_authentication_information), 0);
				return;
			}
			ActivityUtils.hideInputManager(this);
			// The spinning border and the "logging in" label are set before login(); the dismiss
			// listener of translateDialog and onFailProcess restore them.
			AnimationUtil.runCWRolateAnimation(wg_portrait_border, 0, 1000);
			btnLogin.setText(getResources().getString(R.string.logining));
			login();
		}
		if (v.getId() == R.id.tv_register) {
			Bundle bundle = new Bundle();
			bundle.putInt("FromType", 0);
		} else if (v.getId() == R.id.tv_find_password) {
			Bundle bundle = new Bundle();
			bundle.putInt("FromType", 1);
		}
	}

	private void login() {
		// Each call builds a new translateDialog and replaces the previous reference. Its
		// dismissal cancels the request in http_id and resets the portrait animation and button
		// text, so closing the dialog aborts the login.
		translateDialog = new Dialog(this, R.style.dialog_transparent);
		translateDialog.setCanceledOnTouchOutside(false);
		translateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpManager.getInstance().getConcurrentEngineManager()
						.cancelById(http_id, true);
				wg_portrait_border.clearAnimation();
				btnLogin.setText(getResources().getString(R.string.login));
			}
		});
		translateDialog.show();

		// A third-party token takes priority over any username or password.
		if (StringUtils.hasText(paramThirdToken)) {
			doThirdPartLogin();
		} else {
			// With paramSource set, the text fields are not read, so doLogin uses the credentials
			// from the intent.
			if (StringUtils.hasText(paramSource)) {
				AnimationUtil
						.runCWRolateAnimation(wg_portrait_border, 0, 1000);
				btnLogin.setText(getResources().getString(R.string.logining));
			} else {
				if (StringUtils.hasText(wg_password.getText().toString()
						.trim())
						&& StringUtils.hasText(wg_username.getText().toString()
								.trim())) {
					// The username is trimmed but the password is stored as typed; the trim is
					// only used for the blank check.
					mUserName = wg_username.getText().toString().trim();
					mPassword = wg_password.getText().toString();
				}
			}
			doLogin();
		}
	}

	/**
	 * 第三方登录
	 */
	private void doThirdPartLogin() {
		AnimationUtil.runCWRolateAnimation(wg_portrait_border, 0, 1000);
		btnLogin.setText(getResources().getString(R.string.logining));

		// A fresh consumer with only the app key and secret replaces any earlier one, so no stale
		// token signs the exchange.
		mHttpManager.setAuthConsumer(new CommonsHttpOAuthConsumer(
				MelvenixConfiguration.CONSUMER_KEY,
				MelvenixConfiguration.CONSUMER_SECRET));
		HttpClientKDPacket packet = new XauthByThridPartyPacket(paramThirdToken);
		// The id is stored so that dismissing translateDialog can cancel this exchange.
		http_id = mHttpManager.getConcurrentEngineManager().putHttpEngine(
				packet, getApplicationContext(),
				new GJHttpCallBack<XauthByThridPartyPacket>() {
					@Override
					public void onSuccess(int id,
							XauthByThridPartyPacket packet) {
						// The returned token pair goes on the live consumer and into UserPrefs
						// before verification; the retry in showBaseErrorAndCallbackApp later
						// reads the pair from UserPrefs.
						mHttpManager.getAuthConsumer().setTokenWithSecret(
								packet.mOauthToken, packet.mTokenSecret);
						UserPrefs.setToken(packet.mOauthToken,
								packet.mTokenSecret);
						verifyCredentialsPacket();
					}

					@Override
					public void onFail(int id,
							XauthByThridPartyPacket packet,
							AbsException exception) {
						onFailProcess(exception);
					}
				});
	}

	/**
	 * 记录用户名，调用登录接口
	 */
	private void doLogin() {
		// Records the account name in the shared RegisterFlowUtil field before the request starts,
		// then exchanges mUserName and mPassword for a token pair the same way as the third-party
		// path.
		RegisterFlowUtil.loginAccount = mUserName;
		mHttpManager.setAuthConsumer(new CommonsHttpOAuthConsumer(
				MelvenixConfiguration.CONSUMER_KEY,
				MelvenixConfiguration.CONSUMER_SECRET));
		HttpClientKDPacket packet = new HttpClientOauthPacket(mUserName,
				mPassword);
		http_id = mHttpManager.getConcurrentEngineManager().putHttpEngine(
				packet, getApplicationContext(),
				new GJHttpCallBack<HttpClientOauthPacket>() {
					@Override
					public void onSuccess(int id, HttpClientOauthPacket packet) {
						mHttpManager.getAuthConsumer().setTokenWithSecret(
								packet.mOauthToken, packet.mTokenSecret);
						UserPrefs.setToken(packet.mOauthToken,
								packet.mTokenSecret);
						verifyCredentialsPacket();
					}

					@Override
					public void onFail(int id, HttpClientOauthPacket packet,
							AbsException exception) {
						onFailProcess(exception);
					}
				});
	}

	private void onFailProcess(AbsException exception) {
		// Dismissing the dialog also runs its dismiss listener, which cancels http_id and resets
		// the portrait and button.
		if (translateDialog != null && translateDialog.isShowing()) {
			translateDialog.dismiss();
		}
		wg_portrait_border.clearAnimation();
		btnLogin.setText(getResources().getString(R.string.login));
		// -998: the request was cancelled
		if (exception.getStatusCode() != -998) {
			// Every other status is mapped to a message by processError.
			processError(exception);
		}
	}

	/**
	 * summary exception code process
	 * 
	 * @param e
	 */
	private void processError(AbsException e) {
		e.printStackTrace();
		int errorMsgInt;
		// 401 splits three ways: a message containing "token_expired" gives the expired-token
		// message (a blank message never does); otherwise a set paramSource gives the SSO message;
		// otherwise a wrong-password message.
		if (e.statusCode == 401) {
			if (!StringUtils.hasText(e.getMessage()) ? false : e.getMessage()
					.indexOf("token_expired") > -1) {

				errorMsgInt = R.string.login_error_token_expired;
			} else if (StringUtils.hasText(paramSource)) {

				errorMsgInt = R.string.login_error_basesso;
			} else {

				errorMsgInt = R.string.login_error_password;
			}
		} else if (e.statusCode == 403) {

			// 403 with either marker text gives the same network-forbidden message; for example
			// "Forbidden" matches the lower-cased "forbidden" check. Any other 403 gives the
			// generic forbidden message.
			if (StringUtils.hasText(e.getMessage())
					&& e.getMessage().indexOf(
							"user does not permit of this network") > -1) {

				errorMsgInt = R.string.login_error_sso_network_forbidden;
			} else if (StringUtils.hasText(e.getMessage())
					&& e.getMessage().toLowerCase().indexOf("forbidden") > -1) {

				errorMsgInt = R.string.login_error_sso_network_forbidden;
			} else {

				errorMsgInt = R.string.login_error_sso_network_forbidden_other;
			}
		} else if (e.statusCode == -1 && e.getMessage() != null
				&& e.getMessage().indexOf("accessToken is null") > -1) {
			errorMsgInt = -100;
		} else if (e.statusCode == -200 && e.getMessage() != null
				&& e.getMessage().indexOf("timestamp_refused") > -1) {
			errorMsgInt = -200;// 手机系统时间与服务器相差太大
		} else if (e.statusCode == GJHttpEngine.HTTP_SSLERROR) {

			errorMsgInt = R.string.login_error_ssl_error;
		} else {

			errorMsgInt = R.string.login_error_network;
		}

		handleLoginFail(errorMsgInt);
	}

	/**
	 * Dispatches on the value from processError. Resource ids are positive, so the negative codes
	 * cannot collide with them. When a third-party token is present, the network, SSL, password
	 * and default cases switch to dialogs that offer a retry or return to the caller.
	 */
	private void handleLoginFail(int aErrorMsg) {
		switch (aErrorMsg) {
		case -200:
			showSysTimeInvid(this);
			break;
		case R.string.login_error_basesso:
			showBaseErrorAndCallbackApp(R.string.login_error_basesso);
			break;
		case R.string.login_error_network:
			if (StringUtils.hasText(paramThirdToken)) {
				showLoginExceptionAndRetry(R.string.login_error_newworkAndRetry);
			} else {
				int[] loc = new int[2];
				wg_password.getLocationInWindow(loc);
				showBaseErrorAndCallbackApp(R.string.login_error_network);
			}
			break;
		case R.string.login_error_password:
			if (StringUtils.hasText(paramThirdToken)) {
				showTokenErrorAndCallbackApp(false);
			} else {
				showUserAuthFailed(this);
			}
			break;
		case R.string.login_error_ssl_error:
			if (StringUtils.hasText(paramThirdToken)) {
				showLoginExceptionAndRetry(R.string.login_error_ssl_error);
			} else {
				int[] loc = new int[2];
				wg_password.getLocationInWindow(loc);
				showBaseErrorAndCallbackApp(R.string.login_error_ssl_error);
			}
			break;
		case R.string.login_error_sso_network_forbidden:
			showSsoNetworkForbiddenErrorAndCallbackApp(R.string.login_error_sso_network_forbidden);
			break;
		case R.string.login_error_sso_network_forbidden_other:
			showSsoNetworkForbiddenErrorAndCallbackApp(R.string.login_error_sso_network_forbidden_other);
			break;
		case R.string.login_error_token_expired:
			showTokenErrorAndCallbackApp(true);
			break;
		default:
			if (StringUtils.hasText(paramThirdToken)) {
				showUnknowExceptionAndRetry();
			} else {
				showUnknowCause();
			}
			break;
		}
	}

	/**
	 * Retry calls login() again with the same third-party parameters. Confirming or cancelling
	 * reopens the caller's callback and finishes, and then clears those parameters.
	 */
	protected void showLoginExceptionAndRetry(int res) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				XauthLoginActivity.this);
		alertDialog
				.setTitle(getResources().getString(R.string.login_tip))
				.setMessage(getString(res))
				.setPositiveButton(
						getResources().getString(R.string.try_),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								login();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callbackThirdPartyApp();
								initThirdPartyVar();
							}
						}).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						callbackThirdPartyApp();
						initThirdPartyVar();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Shown only for third-party or expired-token failures. Every way out returns to the caller
	 * and finishes, so the user cannot retry from here.
	 */
	protected void showTokenErrorAndCallbackApp(boolean isTokenExpired) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				XauthLoginActivity.this);
		alertDialog
				.setTitle(getResources().getString(R.string.login_tip))
				.setMessage(
						isTokenExpired ? R.string.login_error_token_expired
								: R.string.login_error_token_error)
				.setPositiveButton(
						"确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callbackThirdPartyApp();
								initThirdPartyVar();
							}
						}).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						callbackThirdPartyApp();
						initThirdPartyVar();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * The positive button returns to the caller and finishes. The negative button only clears the
	 * third-party parameters, which leaves the user on this screen to log in with a password.
	 */
	protected void showSsoNetworkForbiddenErrorAndCallbackApp(int msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				XauthLoginActivity.this);
		alertDialog
				.setTitle(getResources().getString(R.string.login_tip))
				.setMessage(msg)
				.setPositiveButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callbackThirdPartyApp();
								initThirdPartyVar();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.enter_conpany),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								initThirdPartyVar();
							}
						}).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						callbackThirdPartyApp();
						initThirdPartyVar();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Same choices as showLoginExceptionAndRetry, but with a fixed unknown-error message.
	 */
	protected void showUnknowExceptionAndRetry() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				XauthLoginActivity.this);
		alertDialog
				.setTitle(getResources().getString(R.string.login_tip))
				.setMessage(
						getResources().getString(
								R.string.unkown_error_try_again))
				.setPositiveButton(
						getResources().getString(R.string.try_),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								login();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callbackThirdPartyApp();
								initThirdPartyVar();
							}
						}).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						callbackThirdPartyApp();
						initThirdPartyVar();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Used in the default case when no third-party token is present; it only informs the user and
	 * keeps the screen open.
	 */
	protected void showUnknowCause() {
		String d_title = getResources().getString(R.string.tip);
		String d_content = getResources()
				.getString(R.string.unkown_wrong_operation);

		builder = new AlertDialog.Builder(this).setTitle(d_title)
				.setMessage(d_content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Shown when the server refuses the request timestamp; the dialog just closes.
	 */
	protected void showSysTimeInvid(Context ct) {
		String d_content = getResources().getString(
				R.string.mobil_time_error);
		builder = new AlertDialog.Builder(ct).setMessage(d_content)
				.setPositiveButton(
						getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick retry or quit.
	 */
	protected void showBaseErrorAndCallbackApp(int msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				XauthLoginActivity.this);
		alertDialog
				.setTitle(getResources().getString(R.string.login_tip))
				.setMessage(msg)
				.setPositiveButton(
						getResources().getString(R.string.try_again),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry reuses the existing blocking dialog. If a token pair is
								// already stored, for example because the exchange succeeded and
								// only verification failed, it verifies again; otherwise it
								// repeats the password exchange with the current mUserName and
								// mPassword.
								showTranslateDialog();
								String token = UserPrefs.getToken();
								String tokenSecret = UserPrefs.getTokenSecret();
								if (StringUtils.hasText(token)
										&& StringUtils
												.hasText(tokenSecret)) {
									verifyCredentialsPacket();
								} else {
									doLogin();
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.quit),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callbackThirdPartyApp();
								initThirdPartyVar();
								finish();
							}
						}).setCancelable(false).create();
		alertDialog.show();
	}

	/**
	 * Wrong-password dialog for the normal login path; both buttons close it and keep the login
	 * form.
	 */
	protected void showUserAuthFailed(Context ct) {
		String d_title = getResources().getString(R.string.oo_login_fail);
		String d_content = getResources().getString(
				R.string.account_pwd_wrong);

		builder = new AlertDialog.Builder(ct)
				.setTitle(d_title)
				.setMessage(d_content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton(
						getResources().getString(R.string.title_findpwd),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Bundle bundle = new Bundle();
								bundle.putInt("FromType", 1);
							}
						});
		builder.create().show();
	}

	/**
	 * Opens paramCallback as an ACTION_VIEW URI when one is set. Any exception, such as no
	 * activity handling the URI, is ignored, and the activity finishes in every case, including
	 * when there is no callback.
	 */
	protected void callbackThirdPartyApp() {
		try {
			if (StringUtils.hasText(paramCallback)) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(paramCallback));
				startActivity(intent);
			}
		} catch (Exception e) {
		}
		finish();
	}

	/**
	 * Clears the third-party parameters so a later login uses the username and password path.
	 * mUserName and mPassword are kept.
	 */
	private void initThirdPartyVar() {
		this.paramAuth = null;
		this.paramSource = null;
		this.paramThirdToken = null;
		this.paramCallback = null;
	}

	private void initLoginUserView() {
		// queryAll runs in doTask on the task engine, and the adapter is built in onSuccess. When
		// the query fails, no adapter is set and delLoginUser must not be called.
		GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

			@Override
			public void onSuccess(int ID, Object data) {
				checkImgUserFooter();
				adapter = new LoginPersonListAdapter(XauthLoginActivity.this,
						loginUsers);
				mListView.setAdapter(adapter);
			}

			@Override
			public void onFail(int ID, Object data, AbsException exception) {

			}

			@Override
			public void doTask(Object data, Context context)
					throws AbsException {
				loginUsers = mLoginUserDaoHelper.queryAll();
			}
		};
		TaskManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(task, getApplicationContext());
	}

	private void checkImgUserFooter() {
		// The footer icon that toggles the account list shows only when at least one saved account
		// exists; an empty or null list also hides the list itself.
		if (loginUsers == null || loginUsers.size() == 0) {
			imgUserFooter.setVisibility(View.GONE);
			login_list_layout.setVisibility(View.GONE);
		} else {
			imgUserFooter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs the adapter from initLoginUserView. The position indexes loginUsers, which supplies
	 * the DAO id; the row is deleted from storage before it is removed from the list, then the
	 * footer and list view are refreshed.
	 */
	public void delLoginUser(int position) {
		mLoginUserDaoHelper.deleteLogin(loginUsers.get(position).id);
		loginUsers.remove(position);
		checkImgUserFooter();
		adapter.notifyDataSetChanged();

	}

	/**
	 * Returns false in every case, so the keyboard's default action handling still runs after
	 * these steps.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		// 下一项
		case EditorInfo.IME_ACTION_NEXT:
			wg_password.requestFocus();
			break;
		// 登录
		case EditorInfo.IME_ACTION_SEND:
			// Same validation and start sequence as the login button, using Utils.isEmptyString on
			// the trimmed text.
			if (Utils.isEmptyString(wg_password.getText().toString().trim())
					|| Utils.isEmptyString(wg_username.getText().toString()
							.trim())) {
				ToastUtils.showMessage(
						this,
						getResources().getString(
								R.string.enter_authentication_information), 0);
				break;
			}
			ActivityUtils.hideInputManager(this);
			AnimationUtil.runCWRolateAnimation(wg_portrait_border, 0, 1000);
			btnLogin.setText(getResources().getString(R.string.logining));
			login();
			break;
		}
		return false;
	}

	/**
	 * On the first upgrade launch it shows a progress dialog, runs UpgradTo30 and marks the
	 * upgrade done before verification. Later launches show only the blocking dialog. Both paths
	 * install a consumer built from the stored token pair and verify it; verifyCredentialsPacket
	 * records the outcome with setIfUpTo30Success or setIfUpTo30Failed.
	 */
	private void update() {
		if (!AppPrefs.getUpdateTo30()) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(
					R.string.upgrading));
			mProgressDialog.show();
			upgradTask upgradTask = new UpgradTo30(this);
			upgradTask.upgrad();
			AppPrefs.updated30();
		} else {
			showTranslateDialog();
		}
		OAuthConsumer oauthConsumer = new CommonsHttpOAuthConsumer(
				MelvenixConfiguration.CONSUMER_KEY,
				MelvenixConfiguration.CONSUMER_SECRET);
		oauthConsumer.setTokenWithSecret(UserPrefs.getToken(),
				UserPrefs.getTokenSecret());
		HttpManager.getInstance().setAuthConsumer(oauthConsumer);
		verifyCredentialsPacket();
	}

	/**
	 * On either outcome it closes both dialogs that may be showing. On failure it marks the
	 * upgrade as failed and passes the exception to onFailProcess, like a failed token exchange.
	 */
	private void verifyCredentialsPacket() {
		RegisterFlowUtil.getInstance().verifyCredentialsPacket(this,
				new RegisterFlowUtil.RegisterFlowListener() {
					@Override
					public void onSuccess(User user) {
						AppPrefs.setIfUpTo30Success();
						if (translateDialog != null
								&& translateDialog.isShowing()) {
							translateDialog.dismiss();
						}
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onFailed(AbsException exception) {
						if (translateDialog != null
								&& translateDialog.isShowing()) {
							translateDialog.dismiss();
						}
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						AppPrefs.setIfUpTo30Failed();
						onFailProcess(exception);
					}
				}, false);
	}

	/**
	 * Unlike login(), it reuses an existing translateDialog and shows it only when hidden, so
	 * calling it twice never stacks dialogs. The dismiss listener matches the one set in login().
	 */
	private void showTranslateDialog() {
		if (translateDialog == null) {
			translateDialog = new Dialog(this, R.style.dialog_transparent);
			translateDialog.setCanceledOnTouchOutside(false);
			translateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					HttpManager.getInstance().getConcurrentEngineManager()
							.cancelById(http_id, true);
					wg_portrait_border.clearAnimation();
					btnLogin.setText(getResources()
							.getString(R.string.login));
				}
			});
		}
		if (!translateDialog.isShowing()) {
			translateDialog.show();
		}
		ActivityUtils.hideInputManager(this);
		AnimationUtil.runCWRolateAnimation(wg_portrait_border, 0, 1000);
		btnLogin.setText(getResources().getString(R.string.logining));
	}

	@Override
	protected boolean enableUnlock() {
		return false;
	}
}
