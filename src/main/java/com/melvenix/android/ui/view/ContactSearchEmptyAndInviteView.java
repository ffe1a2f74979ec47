/*
 * Drives the empty-result placeholder shared by three search screens, picked by mFilterMode.
 * showEmptyTips shows the placeholder for a non-empty query and decides whether the invite button
 * appears. A click on that button invites the typed mobile number through AccountUtil in phone
 * mode, or hands the current mode to ActivityIntentTools.checkIsAdmin in the contact and chat
 * modes. Views are looked up in contentView when one is given, otherwise in the activity's layout.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.domain.InviteInfo;
import com.melvenix.android.util.AccountUtil;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

public class ContactSearchEmptyAndInviteView {
	public static final String FILTER_PHONE = "邀请联系人搜索";
	public static final String FILTER_CONTACT = "通讯录搜索";
	public static final String FILTER_CHAT = "发起会话搜索";
	/**
	 * Replaced by the constructor's mode argument and later by setFilterMode; a value other than
	 * the three constants leaves both the click handler and showEmptyTips without their invite
	 * branches.
	 */
	private String mFilterMode = FILTER_PHONE;
	//邀请来源类型
	public final static String INVITE_SOURCE_TYPE_PHONENUM = "1";//通过输入手机号方式邀请
	/**
	 * This is the source type sendInputMobileSMS sends, even for a number typed by hand.
	 */
	public final static String INVITE_SOURCE_TYPE_CONTACT = "2";//通过邀请联系人方式邀请
	public final static String INVITE_SOURCE_TYPE_LINK = "3";//通过分享链接方式邀请
	public final static String INVITE_SOURCE_TYPE_QRCODE = "4";//通过二维码方式邀请
	public final static String INVITE_SOURCE_TYPE_WX_QQ = "5"; // 通过微信邀请
	
	private TextView tvSearchNullTips;
	private View layoutSearchNullView;
	private TextView tvSearchNullBtnInvite;
	private Activity mActivity;
	private EditText mEditText;
	/**
	 * All three view ids must exist in the chosen root, because the listener is attached and the
	 * layout hidden without null checks.
	 */
	public ContactSearchEmptyAndInviteView(Activity act,View contentView,
			EditText editText, String mode) {
		this.mActivity = act;
		this.mEditText = editText;
		if(contentView == null){
			layoutSearchNullView = act.findViewById(R.id.invite_local_contact_null);
			tvSearchNullTips = (TextView) act.findViewById(R.id.invite_local_contact_search_null_tips);
			tvSearchNullBtnInvite = (TextView) act.findViewById(R.id.invite_local_contact_search_null_btn_invite);	
		}else{
			layoutSearchNullView = contentView.findViewById(R.id.invite_local_contact_null);
			tvSearchNullTips = (TextView) contentView.findViewById(R.id.invite_local_contact_search_null_tips);
			tvSearchNullBtnInvite = (TextView) contentView.findViewById(R.id.invite_local_contact_search_null_btn_invite);
		}
		
		tvSearchNullBtnInvite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener reads mFilterMode at click time, so a later setFilterMode is
				// respected; the field is cleared at once, before the request returns.
				if (mFilterMode.equals(FILTER_PHONE)) {
					if(ContactSearchEmptyAndInviteView.this.mEditText != null){
						sendInputMobileSMS(ContactSearchEmptyAndInviteView.this.mEditText
								.getText().toString().trim());
						ContactSearchEmptyAndInviteView.this.mEditText.setText("");
					}
				} else if (mFilterMode.equals(FILTER_CONTACT) || mFilterMode.equals(FILTER_CHAT)) {
					// The current mode is passed on and the placeholder hidden; no invite request
					// is made here.
					ActivityIntentTools.checkIsAdmin(ContactSearchEmptyAndInviteView.this.mActivity,
							ContactSearchEmptyAndInviteView.this.mFilterMode);
					hideEmptyTips();
				}
			}
		});
		
		layoutSearchNullView.setVisibility(View.GONE);//默认隐藏
		this.mFilterMode = mode;
	}

	private void sendInputMobileSMS(String number) {
		try {
			// A blank number only hides the placeholder and sends no request.
			if (StringUtils.isStickBlank(number)) {
				layoutSearchNullView.setVisibility(View.GONE);
			} else {
				// Results are shown as toasts only while the activity is not finishing; on success
				// the input field is cleared again.
				AccountUtil
						.getInstance()
						.getInviteModel(
								mActivity,
								ShellSPConfigModule.getInstance().getIsInviteApprove(),
								INVITE_SOURCE_TYPE_CONTACT, number, null,
								new AccountUtil.OnGetInviteModelListener() {

									@Override
									public void onSuccess(InviteInfo inviteInfo) {
										if (!ActivityUtils.isActivityFinishing(mActivity)) {
											ToastUtils.showMessage(mActivity,
													"邀请成功");
											
											if (ContactSearchEmptyAndInviteView.this.mEditText != null) {
												ContactSearchEmptyAndInviteView.this.mEditText.setText("");
											}
										}
									}

									@Override
									public void onFailed(String errMsg) {
										if (!ActivityUtils.isActivityFinishing(mActivity)) {
											ToastUtils.showMessage(mActivity,
													errMsg);
										}
									}
								});

			}
		} catch (Exception e) {
			// Exceptions thrown while starting the request are only logged, and the user sees
			// nothing.
			LogUtil.e("InvitesPhone", "InvitesPhone:" + e.getMessage(), e);
		}

	}
	
	/**
	 * 显示放大镜空图片与提示
	 * 
	 * @param strFilter
	 */
	public void showEmptyTips(String strFilter) {
		if (VerifyTools.isEmpty(strFilter)) {
			layoutSearchNullView.setVisibility(View.GONE);
		} else {
			layoutSearchNullView.setVisibility(View.VISIBLE);
			// Default state: plain no-result text with the button hidden; the mode checks below
			// may switch to the invite text and show the button.
			tvSearchNullTips
					.setText(R.string.invite_colleague_search_tips_null);
			tvSearchNullBtnInvite.setVisibility(View.GONE);

			if (mFilterMode.equals(FILTER_PHONE)) {// 过滤通讯录
				// For example, an 11-digit input that passes isMobileNO shows the invite button,
				// while a 10-digit input keeps the plain tips.
				if (VerifyTools.isMobileNO(strFilter) && strFilter.length() == 11) {
					tvSearchNullTips
							.setText(R.string.invite_colleague_search_tips_null_invite);
					tvSearchNullBtnInvite.setVisibility(View.VISIBLE);
				}
			} else if((mFilterMode.equals(FILTER_CHAT) || mFilterMode.equals(FILTER_CONTACT)) && (!ActivityIntentTools.isIntergrationMode())){
				//非组织集成方式，才显示邀请按钮
				tvSearchNullTips
							.setText(R.string.invite_colleague_search_tips_null_invite);
				tvSearchNullBtnInvite.setVisibility(View.VISIBLE);
				
			}
		}
	}
	
	public void hideEmptyTips(){
		if( layoutSearchNullView.getVisibility() != View.GONE){
			layoutSearchNullView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Takes effect on the next showEmptyTips call or button click; the placeholder currently shown
	 * is not refreshed.
	 */
	public void setFilterMode(String mode){
		this.mFilterMode = mode;
	}
}
