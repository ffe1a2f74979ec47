/*
 * Runs the sign-in handshake as one chain of remote requests and stores what the servers return in
 * shared session modules and persisted settings. remoteAuth starts the chain with a login request.
 * The login reply fills the shared context and queues an auth request, whose error code picks the
 * next step: a token request on success; a credential check followed by a licence bind or apply on
 * licence errors; or an alert, update prompt, device-instruction task or terms screen. An
 * AuthDelegate lets callers suppress dialogs, receive the final response and hook into stages. The
 * steps read and write the three module singletons held in static fields, so the order of joins
 * matters: later requests read values that earlier replies stored.
 */
package com.dornemex.emp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.ValidateRequest;
import com.dornemex.eas.eclite.message.ValidateResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.Chain;
import com.dornemex.eas.eclite.support.net.ChainAsynCallbak;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.eas.eclite.ui.login.ShellTosActivity;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.AuthRequest;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.net.message.mcloud.AuthTokenRequest;
import com.dornemex.emp.net.message.mcloud.AuthTokenResponse;
import com.dornemex.emp.net.message.mcloud.BindLicenceRequest;
import com.dornemex.emp.net.message.mcloud.BindLicenceResponse;
import com.dornemex.emp.net.message.mcloud.DeviceLicenceApplyRequest;
import com.dornemex.emp.net.message.mcloud.DeviceLicenceApplyResponse;
import com.dornemex.emp.net.message.mcloud.LoginRequest;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellAppearanceControlModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.emp.shell.trace.TraceActivity;
import com.umeng.update.UmengUpdateAgent;

public class MCloudBusiness {
	
	/**
	 * Request code passed to startActivityForResult when the terms screen is opened, so the
	 * calling activity can tell that result apart in onActivityResult.
	 */
	public static final int TOS_ACTIVITY = 30;

	/**
	 * Module singletons captured once at class load; every static method reads and writes through
	 * them, so their state is shared across all login chains in the process.
	 */
	private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
	private static ShellSPConfigModule shellSP= ShellSPConfigModule.getInstance();
	private static AppSPConfigModule shellAppSP= AppSPConfigModule.getInstance();
	
	/**
	 * Takes the enterprise number, user name and password from the shared context as they stand at
	 * call time.
	 */
	public static Chain remoteAuth(final Activity ctx, final AuthDelegate callback){
		return remoteAuth(ctx, callback, shellContext.getCurCust3gNo(), shellContext.getCurUserName(),  shellContext.getCurPassword());
	}
	
	public static Chain remoteAuth(final Activity ctx, final AuthDelegate callback, String cust3gNo, String userName, String password){
		
		LoadingCallback loading = null;
		
		// A default loading indicator is created only when the delegate shows no progress of its
		// own; otherwise null is passed to the chain.
		if(!callback.isLoading()){
			 loading = new LoadingCallback.DefaultLoadingCallback(ctx);
		}
		
		// authReq is built here but sent only after the login reply; the callback captures it and
		// refreshes its fields from the context before each join.
		final AuthRequest authReq = new AuthRequest();
		
		authReq.setCust3gNo(cust3gNo);
		// Each replace removes every occurrence, in this order: "dev/test/bob" becomes "dev/bob"
		// and then "bob".
		authReq.setUserName(userName.replace("test/", "").replace("dev/", ""));
		authReq.setDeviceId(shellContext.getDeviceID());
		authReq.setMemo("");
		
		final LoginRequest loginReq = new LoginRequest();
		// An exactly empty number sends an empty eid. Otherwise openEid decides, and it reads the
		// context's current number rather than the cust3gNo argument.
		loginReq.setEid("".equals(cust3gNo)?"":openEid());
		loginReq.setAppClientId(shellContext.getAppClientID());
		loginReq.setDeviceId(shellContext.getDeviceID());
		loginReq.setDeviceType(AndroidUtils.System.getDeviceModel());
		
		String resolvedUserName = userName.replace("test/", "").replace("dev/", "");
		// The password is encoded together with the stripped user name; the auth-success branch
		// encodes it again with the server's loginUser.
		String encryptedPassword = ShellUtils.encodeLoginInfo(resolvedUserName, password);
		
		loginReq.setUserName(resolvedUserName);
		loginReq.setPassword(encryptedPassword);

		final Activity that = ctx;

		// The chain begins with loginReq, so the first reply is a LoginResponse. Each branch
		// returns true only right after joining a follow-up request, and false where the flow
		// stops.
		return NetInterface.makeChain(new ChainAsynCallbak<Response>() {
			@Override
			public boolean process(Response resp, Chain chain) {

				// Codes not listed in the switch break out and reach the final else branch, which
				// passes the reply to onFinish and, unless silent, shows its error.
				if(resp instanceof AuthResponse){
					
					AuthResponse authResponse = (AuthResponse)resp; 
					
					String resolvedUserName;
					String encryptedPassword;
					
					switch (resp.getErrorCode()) {
						// Success: caches params, records the org-tree flag, points the EMP
						// endpoint at the returned url, then asks for a token.
						case 0:
							resolvedUserName = authResponse.code_success.loginUser;
							cacheMCloudParams(authResponse);
							
							AppPrefs.setIsNetworkOrgTreeInfo(authResponse.code_success.isNetworkOrgTreeInfo == 1);
							
							HttpRemoter.setupEMPServerEndPoint(authResponse.code_success.url);
							
							encryptedPassword = ShellUtils.encodeLoginInfo(resolvedUserName, shellContext.getCurPassword());
							
							final LoginRequest loginReq = new LoginRequest();
							loginReq.setEid(openEid());
							loginReq.setAppClientId(shellContext.getAppClientID());
							loginReq.setDeviceId(shellContext.getDeviceID());
							loginReq.setDeviceType(AndroidUtils.System.getDeviceModel());
							loginReq.setUserName(resolvedUserName);
							loginReq.setPassword(encryptedPassword);
							
							// The token branch reads this entry back to persist code_success, so
							// it has to be stored before the token request is joined.
							chain.getContext().put("authResponse", authResponse);
							
							//直接到BEAS拿token
							AuthTokenRequest authtokenReq = new AuthTokenRequest();
							// openToken was registered from the login reply, which always arrives
							// before this auth reply.
							authtokenReq.setOpenToken(HttpRemoter.openToken);
							authtokenReq.setDeviceId(shellContext.getDeviceID());
							authtokenReq.setAppClientId(shellContext.getAppClientID());
							authtokenReq.setDeviceToken(shellContext.getDeviceToken());
							
							chain.join(authtokenReq, new AuthTokenResponse());
							
							return true;
							
						// Terminal errors. In silent mode the reply only reaches onFinish.
						// Otherwise the failure is traced and reported, then either handed to the
						// delegate, when it shows its own loading, or shown in an alert.
						case 1:
						case 4:
						case 6:
							
							if(callback.isSilentMode()){
								callback.onFinish(resp);
								return false;
							}
							
							logLogin(that, false);
							
							TrackUtil.reportError(that, resp.getExceptionMsg());
							if(callback.isLoading()){
								callback.onFinish(resp);
							}else{
								ShellDialogUtils.alert(that, resp.getError());
							}
							return false;
							
						// Version limit. The dialog is shown even when the delegate handles
						// loading; its button starts an update check that is not limited to Wi-Fi.
						case 2:
							if(callback.isSilentMode()){
								callback.onFinish(resp);
								return false;
							}
							
							if(callback.isLoading()){
								callback.onFinish(resp);
							}
							ShellDialogUtils.showVersionLimitDialog(that, resp.getError(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									UmengUpdateAgent.setUpdateOnlyWifi(false);
									UmengUpdateAgent.update(that);
								}
							});
							return false;
							
						// Device instructions are carried out on a background task, and the chain
						// stops here.
						case 3:
							if(callback.isSilentMode()){
								callback.onFinish(resp);
								return false;
							}
							
							if(callback.isLoading()){
								callback.onFinish(resp);
							}
							handleDeviceInstruction(that, authResponse);
							return false;

						// Licence error: credentials are checked against the endpoint from
						// error_licence before any bind. beforeValidate may adjust validateReq
						// before it is joined, and authResponse is stored so the validation branch
						// can read licencePolicy.
						case 5:
							if(callback.isSilentMode()){
								callback.onFinish(resp);
								return false;
							}
							
							resolvedUserName = authResponse.error_licence.loginUser;
							
							ValidateRequest validateReq = new ValidateRequest();
							validateReq.setUserName(resolvedUserName);
							encryptedPassword = ShellUtils.encodeLoginInfo(resolvedUserName, shellContext.getCurPassword());
							validateReq.setPassword(encryptedPassword);
							validateReq.setAppClientId(shellContext.getAppClientID());
							validateReq.setSsoToken(shellContext.getSsoToken());
							validateReq.setSsoTokenType(shellContext.getSsoTokenType());
							callback.beforeValidate(validateReq);
							
							chain.getContext().put("authResponse", authResponse);
							HttpRemoter.setupEMPServerEndPoint(authResponse.error_licence.url);
							
							chain.join(validateReq, new ValidateResponse());
							return true;
							
						// Unsigned terms: opens the terms screen with the sign type and the
						// already-stripped user name from authReq.
						case 7:
							if(callback.isSilentMode()){
								callback.onFinish(resp);
								return false;
							}
							
							if(callback.isLoading()){
								callback.onFinish(resp);
							}
							gotoTOSActivity(that,authResponse.error_tos.signed,authReq.getUserName());
							return false;
							
						default:
							break;
					}
				}
				
				// Only code 5 joins a ValidateRequest, and that branch stores authResponse first,
				// so the lookup below finds error_licence filled.
				if (resp instanceof ValidateResponse) {
					
					if(!resp.isOk()){
						if(callback.isSilentMode()){
							callback.onFinish(resp);
							return false;
						}
						
						if(callback.isLoading()){
							callback.onFinish(resp);
						}else{
							ShellDialogUtils.alert(that, "用户验证失败：原因：" + resp.getError());
						}
						logLogin(that, false);
						return false;
					}
					
					callback.afterValidate((ValidateResponse)resp);
					AuthResponse authResponse = (AuthResponse) chain.getContext().get("authResponse");
					// Policy 1 binds the licence automatically, policy 2 asks the user for a memo
					// for an apply request, and any other value ends the chain.
					switch(authResponse.error_licence.licencePolicy){
					
					case 1:
						// The bind uses the current context values, not the arguments passed to
						// remoteAuth.
						final BindLicenceRequest bindLicenceReq = new BindLicenceRequest();
						bindLicenceReq.setCust3gNo(shellContext.getCurCust3gNo());
						bindLicenceReq.setUserName(shellContext.getCurUserName());
						bindLicenceReq.setDeviceId(shellContext.getDeviceID());
						bindLicenceReq.setOpToken(authResponse.error_licence.opToken);
						
						callback.beforeBindLicence(bindLicenceReq);
						
						chain.join(bindLicenceReq, new BindLicenceResponse());
						return true;
						
					case 2:
						if(callback.isSilentMode()){
							callback.onFinish(resp);
							return false;
						}
						
						if(callback.isLoading()){
							callback.onFinish(resp);
						}else{
							// The typed text is submitted as a separate request outside the chain,
							// which ends here in either case.
							ShellDialogUtils.showDeviceApplyInputDialog(that, new ShellDialogUtils.InputCallBack() {
								@Override
								public void inputEditText(String txt) {
									handleDeviceLicenceApply(that, String.valueOf(txt));
								}
							});
						}
						
						return false;

					default:
						return false;
					}
					
				} else if (resp instanceof BindLicenceResponse) {
					
					if(!resp.isOk()){
						// Unlike the other branches, onFinish runs before the silent check, so the
						// delegate is told about a bind failure in both modes.
						callback.onFinish(resp);
						if(callback.isSilentMode())
							return false;
						ShellDialogUtils.alert(that, resp.getError());
						logLogin(that, false);
						return false;
					}
					
					callback.afterBindLicence((BindLicenceResponse)resp);
	
					// After a successful bind, auth is sent again with fresh fields, and its reply
					// goes back through the error-code switch.
					authReq.setCust3gNo(shellContext.getCurCust3gNo());
					authReq.setUserName(shellContext.getCurUserName().replace("test/", "").replace("dev/", ""));
					authReq.setDeviceId(shellContext.getDeviceID());
					authReq.setMemo("");
					
					chain.join(authReq, new AuthResponse());
					return true;
					
				} else if (resp instanceof LoginResponse) {
					
					if(!resp.isOk()){
						if(callback.isSilentMode()){
							callback.onFinish(resp);
							return false;
						}
						
						logLogin(that,false);
						// Even on failure, an openId in the reply is kept in the context and in
						// Me.
						String openid = ((LoginResponse)resp).getOpenId();   
						if(!TextUtils.isEmpty(openid)) {
							shellContext.setOpenId(openid);
							saveOpenIdInMe();
						}
						callback.onFinish(resp);
						return false;
					}
					
					LoginResponse response=(LoginResponse) resp;
					// A successful login fills the context. The returned eid becomes the current
					// enterprise number and the last one used, and the token is registered for the
					// later token request.
					shellContext.setOpenEid(response.getEid());
					shellContext.setEnableSwitchLanguage(response.isEnabledLanguage());
					UserPrefs.setOpenId(response.getOpenId());
					shellContext.setPartnerType(response.getPartnerType());
					shellSP.setPartnerType(response.getPartnerType());
					HttpRemoter.regOpenToken(response.getToken());//save openToken
					
					
					// 这里的Eid跟之前3gNo对应.
					shellContext.setCurCust3gNo(response.getEid());
					shellAppSP.setLastCust3gNo(response.getEid());
					// 用户在OPEN库的ID
					shellContext.setoId(response.getOid());
					// Open库的BizCustID
					shellContext.setOpen_bizId(response.getBizId());
					shellContext.setOpen_gender(response.getGender());
					shellContext.setOpen_name(response.getName());
					shellContext.setOpen_photoUrl(response.getPhotoUrl());
					// 用户在open中的uid,String
					shellContext.setOpenId(response.getOpenId());
					shellContext.setOrgId(response.getOrgId());
					// 企业名称
					shellContext.setOpen_companyName(response.getCompanyName());

					// The fields are refreshed from the context because the login reply may have
					// just replaced the current enterprise number.
					authReq.setCust3gNo(shellContext.getCurCust3gNo());
					authReq.setUserName(shellContext.getCurUserName().replace("test/", "").replace("dev/", ""));
					authReq.setDeviceId(shellContext.getDeviceID());
					authReq.setMemo("");
					
					chain.join(authReq, new AuthResponse());
					return true;
				} else if (resp instanceof AuthTokenResponse) {
					
					if(!resp.isOk()){
						if(callback.isSilentMode()){
							callback.onFinish(resp);
							return false;
						}
						
						logLogin(that,false);
						callback.onFinish(resp);
						return false;
					}
					
					((EContactApplication) that.getApplication()).onMessage((AuthTokenResponse) resp);
					
					// Stored by the success branch of the auth reply, which is the only branch
					// that joins AuthTokenRequest.
					AuthResponse authResponse = (AuthResponse) chain.getContext().get("authResponse");

					saveCustInfoAfterLogin(authResponse.code_success, (AuthTokenResponse) resp);
					
					// When the delegate returns false, this returns true without calling onFinish,
					// leaving completion to the delegate.
					if(!callback.afterLoginToEmpServer(authResponse, null))
						return true;
					
					callback.onFinish(resp);
					return false;
					
				} else {
					// Reached by any other reply type and by auth replies with unlisted codes.
					callback.onFinish(resp);
					
					if(callback.isSilentMode()){
						return false;
					}
					
					ShellDialogUtils.alert(that, resp.getError());
					return false;
				}
			}
		}, loading).join(loginReq, new LoginResponse()).execute();
		
	}
	
	/**
	 * The sign type and user name travel as the extras tos_type and tos_username; the result comes
	 * back under TOS_ACTIVITY.
	 */
	private static void gotoTOSActivity(Activity that,int signType,String userName) {
			Intent tosInstent = new Intent();
			tosInstent.putExtra("tos_type", signType);
			tosInstent.putExtra("tos_username", userName);
			tosInstent.setClass(that,ShellTosActivity.class);
			that.startActivityForResult(tosInstent,TOS_ACTIVITY);
	}
	
	/**
	 * Returns the current number unless it equals the appearance module's default, is blank, or is
	 * the literal text "null", in which case it returns "". For example, a current value of "null"
	 * gives "".
	 */
	private static String openEid() {
		String defaultCust3gNo=ShellAppearanceControlModule.getInstance().getDefaultCustomerNumber();
		return (!defaultCust3gNo.equals(shellContext.getCurCust3gNo()) && !StringUtils.isBlank(shellContext.getCurCust3gNo()) && !"null".equals(shellContext.getCurCust3gNo()))?shellContext.getCurCust3gNo():"";
	}
	

	/**
	 * Called only from the token branch. The context setters run first because most shellSP writes
	 * below read their values back from shellContext.
	 */
	private static void saveCustInfoAfterLogin(AuthResponse.CODE_SUCCESS success, AuthTokenResponse login) {
		shellContext.setServerUrl(success.url);
		shellContext.setSecurity(success.security);
		shellContext.setCurResolvedUserName(success.loginUser);
		shellContext.setCurInstanceName(success.instanceName);
		shellContext.setContactStyle(success.contactStyle); // 通讯录样式
		
		// open库直接获取的企业名称
		if(StringUtils.isStickBlank(shellContext.getOpen_companyName())){
			shellContext.setCurCustName(success.customerName);
		}else{
			shellContext.setCurCustName(shellContext.getOpen_companyName());
		}
		
		shellContext.setAppID(String.valueOf(success.appId));

		shellContext.setHomePage(login.getHomePage());
		shellContext.setInvitation(success.invitation);
		shellContext.setBosstalkshow(success.bosstalkshow);
		shellContext.setFuncSwitch(success.funcSwitch);
		shellContext.setIsDefaultHidePhone(success.isDefaultHidePhone);
		shellContext.setIsIntergrationMode(success.isIntergrationMode);
		shellContext.setIsInviteApprove(success.isInviteApprove);
		shellContext.setSupportNotMobile(success.supportNotMobile);
		shellContext.setAttachViewUrl(success.attachViewUrl);
		shellContext.setWpsOpenMode(success.wpsOpenMode);
		shellContext.setCanCancelMsgMin(success.canCancelMsgMin);
		shellContext.setAppAllowedDownloadFileExt(success.appAllowedDownloadFileExt);
		shellContext.setLimitMobileShare(success.limitMobileShare);
		shellContext.setWpsApkUrl(success.wpsApkUrl);
		shellContext.setImportantAppID(success.importantAppID); // 工作台定制化
		shellSP.setGroupTalk(success.groupTalk);//是否开启群聊实时音频通讯能力
		shellSP.setAgoraVendorId(success.agoraVendorid);//agora appid
		shellSP.setAgoraSignValue(success.agoraSignKey);//agora sign
		shellSP.setWpsShareEnable(success.fileShareEnable);//是否开放分享链接
		
		// openEid was set from the login reply's eid, the same value already saved as the last
		// enterprise number in the login branch.
		String curCust3gNo=shellContext.getOpenEid();
		LogUtil.i("dalvikvm-T9","保存上次企业---"+curCust3gNo);
		shellAppSP.setLastCust3gNo(curCust3gNo);
		shellSP.setCust3gNo(curCust3gNo);
		
		shellSP.setEnabledSwitchLanguage(shellContext.isEnableSwitchLanguage());
		shellSP.setPartnerType(shellContext.getPartnerType());
		shellSP.setUserName(shellContext.getCurUserName());
		shellSP.setPassword(shellContext.getCurPassword());
		shellSP.setSecurity(shellContext.getSecurity());
		shellSP.setServerUrl(shellContext.getServerUrl());
		shellSP.setCustomerName(shellContext.getCurCustName());
		
		//sso 是否开启
		shellSP.setSSOMode(shellContext.isSsoMode());
		
		shellSP.setAppID(shellContext.getAppID());
		shellSP.setCurInstanceName(shellContext.getCurInstanceName());
		shellSP.setCurResolvedUserName(shellContext.getCurResolvedUserName());

		shellSP.setAutoLogin(shellContext.isShould_autoLogin());
		
		shellSP.setInvitation(shellContext.getInvitation());
		shellSP.setBossTalkShow(shellContext.getBosstalkshow());
		shellSP.setFuncSwitch(shellContext.getFuncSwitch());
		shellSP.setIsDefaultHidePhone(shellContext.getIsDefaultHidePhone());
		shellSP.setIsIntergrationMode(shellContext.getIsIntergrationMode());
		shellSP.setIsInviteApprove(shellContext.getIsInviteApprove());
		shellSP.setSupportNotMobile(shellContext.getSupportNotMobile());
		shellSP.setContactStyle(shellContext.getContactStyle());
		shellSP.setAttachViewUrl(success.attachViewUrl);
		shellSP.setWpsOpenMode(success.wpsOpenMode);
		shellSP.setImportantAppID(success.importantAppID);
		shellSP.setCanCancelMsgMin(success.canCancelMsgMin);
		shellSP.setAppAllowedDownloadFileExt(shellContext.getAppAllowedDownloadFileExt());
		shellSP.setLimitMobileShare(shellContext.getLimitMobileShare());
		shellSP.setWpsApkUrl(shellContext.getWpsApkUrl());
		shellSP.setAppStoreUrl(success.appStoreUrl);
		shellSP.setIsShowPersonCount(success.isShowPersonCount);

		// Runs last, so Me receives the open-platform values gathered by the login branch.
		saveOpenInfo();
	}

	/**
	 * Does nothing for null. It writes display and feature settings to the context and shellSP,
	 * but unlike saveCustInfoAfterLogin it does not store the home page, enterprise number, user
	 * name, password or server url, and does not update Me.
	 */
	public static void saveIntergrationInfo(AuthResponse.CODE_SUCCESS success) {
		if (null != success) {
			shellContext.setServerUrl(success.url);
			shellContext.setSecurity(success.security);
			shellContext.setCurResolvedUserName(success.loginUser);
			shellContext.setCurInstanceName(success.instanceName);

			shellContext.setContactStyle(success.contactStyle); // 通讯录样式
			
			// open库直接获取的企业名称
			if(StringUtils.isStickBlank(shellContext.getOpen_companyName())){
				shellContext.setCurCustName(success.customerName);
			}else{
				shellContext.setCurCustName(shellContext.getOpen_companyName());
			}
			shellContext.setAppID(String.valueOf(success.appId));
			shellContext.setInvitation(success.invitation);
			shellContext.setBosstalkshow(success.bosstalkshow);
			shellContext.setFuncSwitch(success.funcSwitch);
			shellContext.setCanCancelMsgMin(success.canCancelMsgMin);
			shellContext.setAttachViewUrl(success.attachViewUrl);
			shellContext.setWpsOpenMode(success.wpsOpenMode);
			shellContext.setImportantAppID(success.importantAppID);
			
			// 文件格式
			shellContext.setAppAllowedDownloadFileExt(success.appAllowedDownloadFileExt);
			shellContext.setLimitMobileShare(success.limitMobileShare);
			shellContext.setIsDefaultHidePhone(success.isDefaultHidePhone);
			shellContext.setIsIntergrationMode(success.isIntergrationMode);
			shellContext.setIsInviteApprove(success.isInviteApprove);
			shellContext.setSupportNotMobile(success.supportNotMobile);
			shellContext.setWpsApkUrl(success.wpsApkUrl);

			shellSP.setInvitation(success.invitation);
			shellSP.setBossTalkShow(success.bosstalkshow);
			shellSP.setFuncSwitch(success.funcSwitch);
			shellSP.setSupportNotMobile(success.supportNotMobile);
			shellSP.setIsDefaultHidePhone(success.isDefaultHidePhone);
			shellSP.setIsIntergrationMode(success.isIntergrationMode);
			shellSP.setIsInviteApprove(success.isInviteApprove);
			shellSP.setContactStyle(success.contactStyle);
			shellSP.setAttachViewUrl(success.attachViewUrl);
			shellSP.setWpsOpenMode(success.wpsOpenMode);
			shellSP.setAppAllowedDownloadFileExt(shellContext.getAppAllowedDownloadFileExt());
			shellSP.setLimitMobileShare(shellContext.getLimitMobileShare());
			shellSP.setWpsApkUrl(shellContext.getWpsApkUrl());
			
			shellSP.setImportantAppID(success.importantAppID);
			
			shellSP.setGroupTalk(success.groupTalk);		//是否开启群聊实时音频通讯能力
			shellSP.setAgoraVendorId(success.agoraVendorid);	//agora appid
			shellSP.setAgoraSignValue(success.agoraSignKey);	//agora sign
			shellSP.setWpsShareEnable(success.fileShareEnable);
			shellSP.setAppStoreUrl(success.appStoreUrl);
			shellSP.setIsShowPersonCount(success.isShowPersonCount);
		}
	}
	
	/**
	 * Copies the open-platform identity from the context into Me and stores it; gNo also receives
	 * the open eid.
	 */
	private static void saveOpenInfo() {
		Me me = Me.get();
		me.orgId = shellContext.getOrgId();
		me.openId = shellContext.getOpenId();
		me.oId = shellContext.getoId();// 这里是用户在开放平台的ID
		me.open_eid = shellContext.getOpenEid(); // 开放平台的Eid
		me.gNo = shellContext.getOpenEid();
		me.open_bizId = shellContext.getOpen_bizId();
		me.open_name = shellContext.getOpen_name(); 
		me.open_photoUrl = shellContext.getOpen_photoUrl();
		me.open_gender = shellContext.getOpen_gender();// 性别
		me.open_companyName = shellContext.getOpen_companyName();
		RuntimeConfig.copyToken();
		Me.putOpenInfo(me);
	}

	/**
	 * 重新设置用户的openId
	 */
	private static void saveOpenIdInMe() {
		// Used only after a failed login that still returned an openId; stores that value into
		// oId.
		Me me = Me.get();
		me.oId = shellContext.getOpenId();// 这里是用户在开放平台的ID
		Me.putOpenInfo(me);
	}
	
	/**
	 * The flag is stored only while an open eid is set; otherwise the call has no effect.
	 */
	public static void setIsBossMember(boolean isBossMember) {
		String curCust3gNo=shellContext.getOpenEid();
		if(!StringUtils.isBlank(curCust3gNo)){
			shellSP.setIsBossMember(isBossMember);
		}
	}
	
	/**
	 * Shows a progress dialog headed by the server's error text and carries out the instructions
	 * on a background thread. Each executed instruction appends a line to the dialog. When the
	 * task finishes, the dialog is dismissed and the same error is shown in an alert.
	 */
	private static void handleDeviceInstruction(final Activity that, final AuthResponse resp) {
	    final ProgressDialog dialog = DialogFactory.getProgressDlg(that,
	            AndroidUtils.s(R.string.custom_dialog_loading));
		dialog.setMessage(resp.getError());

		new AsyncTask<String, String, Boolean>() {
			
			// Accumulates progress lines. It is touched only in onProgressUpdate, which runs on
			// the UI thread.
			StringBuffer sb = new StringBuffer();
			
			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				ShellDialogUtils.alert(that, resp.getError());
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				
				sb.append(values[0]);
				sb.append("\n");
				dialog.setMessage(sb.toString());
			}
			
			@Override
			protected Boolean doInBackground(String... params) {
				
				// Only instruction code 1 is acted on: it erases data and publishes its
				// description; other codes are skipped silently.
				for(AuthResponse.Instruction ins : resp.error_device_status.instructions){
					switch(ins.code){
					case 1:
						((EContactApplication) that.getApplication()).onEraseData();
						publishProgress("正在："+ins.desc);
						break;
					
					}
				}
				
				return Boolean.TRUE;
			}
		}.execute("");
	}
	
	/**
	 * Sends the user's memo with the current device, enterprise number and user name outside the
	 * login chain, and reports success or the server error in an alert.
	 */
	private static void handleDeviceLicenceApply(final Activity that, String memo){
		DeviceLicenceApplyRequest req = new DeviceLicenceApplyRequest();
		req.setDeviceId(shellContext.getDeviceID());
		req.setCust3gNo(shellContext.getCurCust3gNo());
		req.setUserName(shellContext.getCurUserName());
		req.setMemo(memo);
		
		NetInterface.doSimpleHttpRemoter(req, new DeviceLicenceApplyResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (r.isOk()) {
					ShellDialogUtils.alert(that, that.getResources().getString(R.string.licence_submit_success));
				} else {
					ShellDialogUtils.alert(that, that.getResources().getString(R.string.licence_submit_falied, r.getError()));
				}
			}
		});
	}
	
	/**
	 * Default hooks: the two mode flags return false and every other method returns true.
	 * remoteAuth ignores the results of onFinish and of the validate and bind hooks, and uses only
	 * the result of the two-argument afterLoginToEmpServer.
	 */
	public static class AuthDelegate {
		
		/**
		 * When true, most error branches pass the reply to onFinish without dialogs or tracing.
		 */
		public boolean isSilentMode() { return false; }
		
		/**
		 * When true, no default loading indicator is attached, and several error branches call
		 * onFinish instead of showing an alert.
		 */
		public boolean isLoading() { return false; }
		
		public boolean onFinish(Response resp) { return true; }
		
		public boolean afterLoginToEmpServer(LoginResponse resp) { return true; }
		
		public boolean beforeAuth(AuthRequest req) { return true; }
		
		public boolean beforeBindLicence(BindLicenceRequest req) { return true; }
		
		public boolean beforeValidate(ValidateRequest req) { return true; }
		
		public boolean beforeLoginToEmpServer(LoginResponse req) { return true; }
		
		public boolean afterAuth(AuthResponse resp) { return true; }
		
		public boolean afterValidate(ValidateResponse resp) { return true; }
		
		public boolean afterBindLicence(BindLicenceResponse resp) { return true; }
		
		/**
		 * remoteAuth always passes null as resp. Returning false keeps onFinish from being called
		 * after the token step.
		 */
		public boolean afterLoginToEmpServer(AuthResponse authResp, LoginResponse resp) { return true; }
		
	}
	
	private static void logLoginType(Activity ctx, String type){
		TraceActivity.traceEvent(ctx, "loginType");
	}
	
	/**
	 * Records a "success" or "failure" event under "login"; remoteAuth calls it only with false.
	 */
	private static void logLogin(Activity ctx, boolean ok){
		TraceActivity.traceEvent(ctx, ok?"success":"failure", "login");
	}
	
	/**
	 * Reads code_success, so it is called only from the success branch of the auth reply.
	 */
	private static void cacheMCloudParams(AuthResponse resp) {
		shellContext.cacheMCloudParams(resp.code_success.params);
	}

}
