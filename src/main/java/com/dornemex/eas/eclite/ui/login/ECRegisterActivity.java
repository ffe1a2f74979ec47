/*
 * Runs the phone-number entry step of registration. The number typed here is checked in validate,
 * saved to UserPrefs and passed to remotePhoneNumberCheck. On returnGetCodeOK it opens
 * ECVerificationCodeActivity with the shared extra bundle. At start a background task loads
 * remembered logins from LoginUserDaoHelper into a drop-down list; picking one fills the field and
 * the avatar. When from is 1 it gets an invitation token from the intent or from qingUrl, fetches
 * the inviter, and shows an inviter header in place of the normal one. A global layout listener
 * then switches the list and headers by whether the soft keyboard seems open.
 */
package com.dornemex.eas.eclite.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.domain.UserByToken;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.adapter.LoginPersonListAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.InvitedParamUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 注册界面。
 */
public class ECRegisterActivity extends LoginReqBaseFrameActivity implements  TextView.OnEditorActionListener {
	/**
	 * Extra key whose value is from_register, either "normal" or "invited", sent on to the
	 * verification-code screen.
	 */
	public static final String FROM_REGISTER = "from_register";
	/**
	 * Intent extra key for the invitation token; when present it wins over any token found in
	 * qingUrl.
	 */
	public static final String EXTRA_TOKEN = "extra_token";
	public static final int ROUNDRADIX = 120;

	static final int OPERATION_OLD_LOGIN_SHOW = 0x10;
	private EditText reg_phone_number;
	private EditText areaCode_txt;
	private Button btn_login_next;
	private String from_register;
	private TextView other_ways_login;
	
	private Bitmap mBgBitmap;
	private View rootView;
    //定义登录用户列表的Layout
    private ImageView imgUserFooter;
    private ImageView  lg_portrait;
    private LoginPersonListAdapter adapter;
    private RelativeLayout login_list_layout;
	private ListView mListView;
	/**
	 * Stays null until the background query in initLoginUserView completes; the footer toggle
	 * checks for null and the list adapter is only built after that query succeeds.
	 */
	private List<LoginPersonTemp> loginUsers = null;
	private LoginUserDaoHelper mLoginUserDaoHelper ;
	private View personView;
	private Bitmap mHeadBitmap;
	private Bitmap mNewHeadBitmap;
	private View mNormalTopView;
	private View mInvitedTopView;
	private ImageView mInviterIv;
	private TextView mInviterTv;
	private TextView mInvitedNetwokTv;
	private ProgressDialog mProgressDialog;
	private String mToken;
	/**
	 * Id returned by putHttpEngine for the inviter lookup; stays -1 when no lookup was started.
	 */
	private int mTaskId = -1;
	/**
	 * Only used below to post a delayed keyboard hide, so handleMessage does nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * Builds an intent to this screen with ACTION_EXTRA_FROM set to 1, the value the invited
	 * branches test for in from.
	 */
	public static Intent actionFromInvitting(Context context) {
		Intent i = new Intent(context, ECRegisterActivity.class);
		i.putExtra("ACTION_EXTRA_FROM", 1);
		return i;
	}
	
	String repx = "^((13[0-9])|(14[5,7])|(15[^4,\\D])|(18[^4,\\D]))\\d{8}$";
	String repx1 = "^1[3,4,5,8]\\d{9}$";
	String repe = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)？\\.)+[a-zA-Z]{2,}$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initLayout has to run first, because initListener and initViewsValue use the views it
		// binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xtauth_login);
		setIsShowServerMenu(true);
		initLayout();
		initListener();
		initViewsValue();
		mActionBar.hide();
		if(from == 0){
			mInvitedTopView.setVisibility(View.GONE);
			from_register = "normal";
		} else if (from == 1) {
			from_register = "invited";
			mToken = getIntent().getStringExtra(ECRegisterActivity.EXTRA_TOKEN);
			if (qingUrl != null) {
				String url;
				try {
					url = URLDecoder.decode(qingUrl, "UTF-8");
					Uri uri = Uri.parse(url);
					if (mToken == null) {
						mToken = uri.getQueryParameter("token");
					}
				} catch (UnsupportedEncodingException e) {
				}
			}
			// With a token the screen starts in invited mode: the normal header is hidden and a
			// progress dialog blocks input while the inviter is fetched.
			if (mToken != null) {
				isNormalStart = false;
				mNormalTopView.setVisibility(View.GONE);
				//请求接口
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getResources().getString(R.string.laoding_personinfo));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
				HttpClientKDCommonGetPacket httpPakcet = AccountBusinessPacket.getInviterUserByToken(mToken);
				mTaskId = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(httpPakcet, this,
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

							@Override
							public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								if (packet.mJsonObject != null) {
									try {
										InvitedParamUtil.get().setUserByToken(new UserByToken(packet.mJsonObject));
									} catch (WeiboException e) {
									}
									user = InvitedParamUtil.get().getUserByToken();
									
									 if (user != null) {
								    	   ImageLoaderUtils.displayImage(user.photoPath, mInviterIv, R.drawable.login_tip_logo);
								    	   mInviterTv.setText(getResources().getString(R.string.invite_to_join, user.username));
								    	   mInvitedNetwokTv.setText(user.companyName);
				                      }
								}
							}

							@Override
							public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								if (!isFinishing()) {
									ToastUtils.showMessage(ECRegisterActivity.this,getResources().getString(R.string.loading_personinfo_failed));
								}

							}
						});
			} else {
				// Invited launch without a token: isNormalStart is set so the layout listener
				// treats the screen as a normal start.
				isNormalStart = true;
				mNormalTopView.setVisibility(View.VISIBLE);
				mInvitedTopView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		rootView = findViewById(R.id.root_view);
		btn_login_next = (Button) findViewById(R.id.btn_login_next);
		other_ways_login = (TextView) findViewById(R.id.other_ways_login);
		other_ways_login.setVisibility(View.INVISIBLE);
		areaCode_txt = (EditText) findViewById(R.id.areaCode_txt);
		areaCode_txt.setVisibility(View.GONE);
		reg_phone_number = (EditText) findViewById(R.id.reg_phone_number);
		reg_phone_number.requestFocus();
        imgUserFooter = (ImageView)findViewById(R.id.imgUserFooter);
        lg_portrait = (ImageView)findViewById(R.id.lg_portrait);
        login_list_layout = (RelativeLayout)findViewById(R.id.login_list_layout);
        
        // Inflated without a parent and then added to login_list_layout, so the list's visibility
        // follows that container.
        personView = getLayoutInflater().inflate(R.layout.loginperson_list, null);
        mListView = (ListView)personView.findViewById(R.id.loginPersonList);
        login_list_layout.addView(personView);
        
        // Kept in a field so onDestroy can recycle it.
        mBgBitmap = ImageUtils.getBackgroundBitmap(this,R.drawable.common_img_bg_normal);
        ((ImageView)findViewById(R.id.login_bg)).setImageBitmap(mBgBitmap);
 
        //使用菜单代替顶部用户头像布局
        mNormalTopView = findViewById(R.id.menu_left_iv_user_icon);
        
        mInvitedTopView = findViewById(R.id.login_inviter_layout);
    	mInviterIv = (ImageView) findViewById(R.id.lg_portrait_invited);
    	mInviterTv = (TextView) findViewById(R.id.inviter_name);
    	mInvitedNetwokTv = (TextView) findViewById(R.id.invited_network);
        
		btn_login_next.setEnabled(false);
	}

	@Override
	protected void initListener() {
		super.initListener();
		reg_phone_number.setOnEditorActionListener(this);
		
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           	 // position indexes loginUsers, which is the same list handed to the adapter in
           	 // initLoginUserView.
           	 reg_phone_number.setText(loginUsers.get(position).name);
           	 login_list_layout.setVisibility(View.GONE);
               //加载头像
             String imgUrl =  loginUsers.get(position).profile;
             // The size parameter is appended with "&", so a profile such as "…?id=7" becomes
             // "…?id=7&spec=180".
             String spec = "&spec=180";
             imgUrl = imgUrl+spec;
             ImageLoaderUtils.displayCommonRadixAvatar(imgUrl, (ImageView)findViewById(R.id.lg_portrait), R.drawable.login_tip_logo);
            }
      } );
  	
     	imgUserFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the keyboard first. A new main-thread Handler then toggles the list 100 ms
				// later.
				ActivityUtils.hideInputManager(ECRegisterActivity.this);
				Handler mHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// Toggles only when at least one remembered user exists; otherwise the
							// tap does nothing.
							if (loginUsers != null && loginUsers.size() > 0) {
								if(login_list_layout.getVisibility() ==View.VISIBLE){
									login_list_layout.setVisibility(View.GONE);
								}else{
									login_list_layout.setVisibility(View.VISIBLE);
								}
								
							}
							break;
						}
						
					}
				};
				
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		});
     	
    	/*
    	 *	界面的根目录的View监听
    	 */
    	rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Window height minus content height. For example 1920 − 1100 = 820 is over 100,
				// so the keyboard counts as open and the list is hidden. At 0 the header for the
				// current mode is shown again.
				final int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (heightDiff > 100) { // 如果高度差超过100像素，就很可能是有软键盘...
					login_list_layout.setVisibility(View.GONE);
				}else{
					if (from == 0 || isNormalStart) {
						findViewById(R.id.menu_left_iv_user_icon).setVisibility(View.VISIBLE);
					}
				}
				
				if (heightDiff > 100) {
					// Reduces to from == 1 && !isNormalStart. INVISIBLE rather than GONE keeps the
					// header's space while the keyboard is up.
					if (from != 0 && !isNormalStart && from == 1) {
						mInvitedTopView.setVisibility(View.INVISIBLE);
					}
				} else {
					if (from == 0 || isNormalStart) {
						mNormalTopView.setVisibility(View.VISIBLE);
					} else if (from == 1) {
						mInvitedTopView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
    	
    	// Replaced by the rootView click listener set further down in this method, since a View
    	// holds only one OnClickListener.
    	rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.hideInputManager(mAct);
			}
		});
    	
    	// Hides the keyboard 100 ms after setup, after the requestFocus in initLayout.
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ActivityUtils.hideInputManager(mAct);
			}
		}, 100);
    	
		other_ways_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Normal mode goes straight to the login screen. Invited mode first copies the
				// inviter, from and the qing parameters into extra so the login screen keeps the
				// invitation context.
				if(from == 0){
					gotoECLoginActivity();
				} else if (from == 1) {
					extra.putSerializable("inviter_user_info", user);
					extra.putInt("ACTION_EXTRA_FROM", from);
					extra.putString(ACTION_EXTRA_QINGFROM, qingFrom);
					extra.putString(ACTION_EXTRA_QINGURL, qingUrl);
					ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct, ECLoginActivity.class, extra);
					overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right, com.dornemex.eas.eclite.ui.R.anim.out_to_left);
				}
			}
		});

		btn_login_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validatePhoneOrCode();
			}
		});
		
		// Keeps exactly one leading "+" in the area code: "86" becomes "+86", "8+6" becomes "+86"
		// and "+8+6" becomes "+86". setText fires this watcher again, but the second pass sees a
		// single leading "+" and changes nothing, so it stops. The cursor is moved to the end
		// after each rewrite.
		areaCode_txt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String searchWord = s.toString();
				searchWord = searchWord.trim();

				if (searchWord.length() > 0) {
					if (!searchWord.startsWith("+")) {
						if (searchWord.indexOf("+") > -1) {
							areaCode_txt.setText("+" + searchWord.replace("+", ""));
							areaCode_txt.setSelection(areaCode_txt.getText().length());
						} else {
							areaCode_txt.setText("+" + searchWord);
							areaCode_txt.setSelection(areaCode_txt.getText().length());
						}
					} else {
						if (searchWord.substring(1).indexOf("+") > -1) {
							areaCode_txt.setText("+" + searchWord.replace("+", ""));
							areaCode_txt.setSelection(areaCode_txt.getText().length());
						}
					}

				}

			}
		});
		
        // Tapping the background closes the remembered-user list as well as the keyboard.
        rootView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login_list_layout.setVisibility(View.GONE);
				ActivityUtils.hideInputManager(ECRegisterActivity.this);
			}
		});
        
        //EditText 的监听事件
        reg_phone_number.addTextChangedListener(mTextWatcher);
	}

	/**
	 * The DAO must exist before initLoginUserView queries it and before mTextWatcher looks up
	 * avatars.
	 */
	private void initViewsValue() {
		mLoginUserDaoHelper = new LoginUserDaoHelper();
		initLoginUserView();
	}

	// 之前已经登录用户来代替 当前用户
	private void initLoginUserView() {
		// doTask reads every remembered login; onSuccess then updates the footer and builds the
		// adapter. On failure, loginUsers and the list stay unset.
		GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {
			@Override
			public void onSuccess(int Id, Object data) {
				checkImgUserFooter();
				adapter = new LoginPersonListAdapter(ECRegisterActivity.this, loginUsers);
				mListView.setAdapter(adapter);
			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
			}

			@Override
			public void doTask(Object data, Context context) throws AbsException {
				loginUsers = mLoginUserDaoHelper.queryAll();
			}

		};
		TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, getApplicationContext());

	}

   /**
    * The footer button shows only when at least one remembered user exists. With none, both the
    * footer and the list are hidden.
    */
   private void checkImgUserFooter(){
		if(loginUsers == null || loginUsers.size() == 0){
		   imgUserFooter.setVisibility(View.GONE);
		   login_list_layout.setVisibility(View.GONE);
		}else{
			imgUserFooter.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.activityResumed();
	}
	
	/**
	 * Wraps the area code in brackets before the number; for example "+86" and "13800000000" give
	 * "(+86)13800000000".
	 */
	public String getPhoneNumber() {
		return "(" + mAreaCode + ")" + mPhone;
	}
	
	/**
	 * As a side effect it stores the raw area code in mAreaCode. It returns true only for text
	 * longer than one character, so "+" gives false and "+1" gives true.
	 */
	private boolean getAreaCodeLength() {
		Editable areaCode = areaCode_txt.getText();
		mAreaCode = areaCode.toString();
		if(!VerifyTools.isEmpty(mAreaCode))
		{
			return (areaCode.length() > 1); 
		}

		return false;
	}
	
	/**
	 * Also refreshes mAreaCode. It returns "" for an empty field or for exactly "+86", and
	 * otherwise the text as typed, such as "+852".
	 */
	private String getAreaCode() {
		Editable area = areaCode_txt.getText();
		mAreaCode = area.toString();
		if (VerifyTools.isEmpty(mAreaCode)) {
			return "";
		}
		
		if ("+86".equals(mAreaCode)) {
			return "";
		}
		
        return mAreaCode;
	}

	/**
	 * Deletes the row by its id, then removes the same entry from the in-memory list so the
	 * adapter and footer match the database. position must be a valid index into loginUsers.
	 */
	public void delLoginUser(int position) {
		mLoginUserDaoHelper.deleteLogin(loginUsers.get(position).id);
		loginUsers.remove(position);
		checkImgUserFooter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * mPhone is cleared first, so it is non-null only after a successful check. A trimmed,
	 * non-blank entry is stored in mPhone and UserPrefs and returns true; anything else shows the
	 * empty-account toast and returns false.
	 */
	private boolean validate() {
		boolean result = false;
		mPhone = null;

		if (isNull(reg_phone_number)) {
			AndroidUtils.toastShort(getResources().getString(R.string.account_empty_tip));
			reg_phone_number.requestFocus();
		} else {
			String inputPhone = (reg_phone_number.getText().toString()).trim();

			if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(inputPhone)) {
				mPhone = inputPhone;
				UserPrefs.setPhoneNumber(inputPhone);
				result = true;
			} else {
				AndroidUtils.toastShort(getResources().getString(R.string.account_empty_tip));
			}
		}

		return result;
	}
	
	/**
	 * Treats text that is only whitespace as empty.
	 */
	protected boolean isNull(EditText v) {
		String val = v.getText().toString().trim();
		if (val == null || val.length() <= 0)
			return true;
		return false;
	}

	@Override
	public void gotoECVerificationCodeActivity() {
		extra.putString("mPhone", mPhone);
		extra.putString("action", action);
		extra.putString(FROM_REGISTER, from_register);
		ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct, ECVerificationCodeActivity.class, extra);
		overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right, com.dornemex.eas.eclite.ui.R.anim.out_to_left);
	}

	@Override
	protected void returnGetCodeOK() {
		super.returnGetCodeOK();
		action = "register";
		gotoECVerificationCodeActivity();
	}
	

	@Override
	protected void returnGetCodeFailed(String messageContent) {
		super.returnGetCodeFailed(messageContent);
		dialog = DialogFactory.showMyDialog1Btn(this, "", messageContent, getResources().getString(R.string.determine), new MyDialogBase.onBtnClickListener() {
			@Override
			public void onBtnClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Recycles the background bitmap created in initLayout before the base teardown runs.
		if (mBgBitmap != null) {
			mBgBitmap.recycle();
		}
		super.onDestroy();
		if(dialog!=null&&dialog.isShowing()){
		   dialog.dismiss();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			validatePhoneOrCode();
			break;
		}
		return false;
	}

	@Override
	protected void returnPhoneNumberCheckFailed(String messageContent) {
		super.returnPhoneNumberCheckFailed(messageContent);
		dialog = DialogFactory.showMyDialog1Btn(this, "", messageContent, getResources().getString(R.string.determine), new MyDialogBase.onBtnClickListener() {
			@Override
			public void onBtnClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Any non-empty text, whitespace included, enables the next button. The avatar is only
		// looked up when the text has visible characters: an exact name match loads that user's
		// profile with "&spec=180", and no match passes an empty URL with the default drawable.
		@Override
		public void afterTextChanged(Editable s) {
			
			if (s.length() > 0) {
				btn_login_next.setEnabled(true);
			} else {
				btn_login_next.setEnabled(false);
			}
			
			boolean isNull = StringUtils.hasText(s.toString()) ? false : true;
			
			if (!isNull) {
				
				String imgUrl = s.toString();
				LoginPersonTemp loginuser = mLoginUserDaoHelper.queryFirstByName(imgUrl);
				String spec = "&spec=180";
                if (loginuser != null) {
                	imgUrl = loginuser.profile + spec;
                } else {
                	imgUrl = "";
                }
				ImageLoaderUtils.displayCommonRadixAvatar(imgUrl, (ImageView) findViewById(R.id.lg_portrait), R.drawable.login_tip_logo);
			}
		}
	};
	/**
	 * Shared by the button and the keyboard's Next action. remotePhoneNumberCheck runs only when
	 * validate succeeds, so mPhone is then a trimmed, non-blank value.
	 */
	public void validatePhoneOrCode() {
		
		if (validate()) {
			remotePhoneNumberCheck(mPhone);
		}
	}
}
