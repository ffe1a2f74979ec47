/*
 * Runs a Request/Response pair on an Android AsyncTask and hands the filled Response back on the
 * UI thread. doHttpRemote first copies the request type into the response. On the worker thread it
 * lets the shared interceptor veto the network call, then calls HttpRemoter.doRemote. On the UI
 * thread it drops 404 replies for optional endpoints and lets the interceptor decide whether the
 * callback runs. The default interceptor fakes type -1 requests and turns error codes into alert
 * dialogs, while doSimpleHttpRemoter skips both the interceptor and the 404 check.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.async.LoadingAsyncTask;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

public class NetInterface {
	
	/**
	 * Every doHttpRemote task reads this field at each step; the static block sets it, and
	 * afterwards only setupMessageInterceptor changes it.
	 */
	private static MessageInterceptor commonMessageInterceptor = MessageInterceptor.EMPTRY;
	
	static {
		commonMessageInterceptor = new MessageInterceptor() {
			@Override
			public boolean before(Activity ctx, Request req, Response resp) {
				boolean result = true;
				//模拟请求：不访问网络，只等待后返回
				if(req.getType() == -1) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					result = false;
				}
				return result;
			}
			@Override
			public boolean after(Activity ctx, Request req, Response resp) {
				return handleCommonError(ctx, resp);
			}
		};
	}
	
	public static void setupMessageInterceptor(MessageInterceptor commonMessageInterceptor) {
		NetInterface.commonMessageInterceptor = commonMessageInterceptor;
	}
	public static Chain makeChain(ChainAsynCallbak<Response> callback,LoadingCallback loading){
		return new Chain().prepare(callback,loading);
	}
	/**
	 * onStart runs before the work, and onFinish runs after callback even if callback throws.
	 */
	public static AsyncTask<Request,Integer,Response> doSimpleHttpRemoter(final Request req,final Response resp, final AsynCallback<Response> callback) {
		return new AsyncTask<Request,Integer,Response>() {
			@Override
			protected void onPreExecute() {
				callback.onStart(resp);
			}
			@Override
			protected void onPostExecute(final Response result) {
				try{
					callback.callback(result);
				}finally{
					callback.onFinish(result);
				}
			}
			@Override
			protected Response doInBackground(Request... params) {
				resp.setType(req.getType());
				HttpRemoter.doRemote(req, resp);
				return resp;
			}
			
		}.execute(req);
	}
	
	
	public static AsyncTask<Request,Integer,Response> doHttpRemote(final Activity ctx,final Request req,final Response resp, final AsynCallback<Response> callback) {
		return doHttpRemote(ctx, req, resp, callback, null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static AsyncTask<Request,Integer,Response> doHttpRemote(final Activity ctx,final Request req,final Response resp, final AsynCallback<Response> callback, final LoadingCallback loading) {
		return new LoadingAsyncTask<Request,Integer,Response>(ctx,loading) {
			
			@Override
			protected void onPostExecute(final Response resp) {
				super.onPostExecute(resp);
				//如果不强制要求服务器地址，且服务地址不存在（404异常），则不处理回调
				if(!req.isServerEndPointMandatory() && resp.isServerEndPointMissing()) {
					LogUtil.i("HttpRemoter", resp.getClass().getSimpleName() + "服务地址不存在");
					return;
				}
				
				// The interceptor runs first, so its dialogs show even when no callback is given.
				if(commonMessageInterceptor.after(ctx, req, resp) && callback != null) {
					callback.callback(resp);
				}
			}

			@Override
			protected Response doInBackground(Request... params) {
				resp.setType(req.getType());
				if(commonMessageInterceptor.before(ctx, req, resp)) {
					HttpRemoter.doRemote(req, resp);				
				}
				return resp;
			}
			
		}.execute(req);
	}

	/**
	 * Returns true only for codes other than 1, -1 and 2, such as CODE_SUCCESS. Each handled code
	 * shows an alert, using the error_msg_tip string when the error text is blank, and returns
	 * false so the callback is skipped.
	 */
	private static boolean handleCommonError(Activity ctx,Response resp) {
		boolean result = false;
		switch (resp.getErrorCode()) {
		case Response.CODE_ERROR:{
			String content = resp.getError();
			if(StringUtils.isStickBlank(content)){
				content = ctx.getResources().getString(R.string.error_msg_tip);
			}
			ShellDialogUtils.alert(ctx, content);
			break;
		}
		case Response.CODE_CLIENT_ERROR:{
			String content = resp.getError();
			if(StringUtils.isStickBlank(content)){
				content = ctx.getResources().getString(R.string.error_msg_tip);
			}
			ShellDialogUtils.alert(ctx,content);
			break; 
		}
		// For server or fake messages the raw error text is shown. Its button calls
		// ECUtils.clreanEnterprise, then opens login if a login_user_name is stored or
		// registration otherwise, and finishes the home activity.
		case 2: {
			if(resp.isEMPServerMessage() || resp.isFakeMessage()){
				ShellDialogUtils.alert(ctx,resp.getError(),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ECUtils.clreanEnterprise();
						
						//有登录账号则跳转账号登录页面，否则跳转注册页面
						String name = AppSPConfigModule.getInstance().fetchString("login_user_name");
						if(StringUtils.isBlank(name))
							ActivityIntentTools.gotoActivityNotFinish(ctx, ECRegisterActivity.class);
						else
							ShellUtils.gotoXTLoginActivity(ctx);
						HomeMainFragmentActivity.finishSelf();
					}
				});
			} else {
				String content = resp.getError();
				if(StringUtils.isStickBlank(content)){
					content = ctx.getResources().getString(R.string.error_msg_tip);
				}
				ShellDialogUtils.alert(ctx, content);
			}
			break;
		}
		default:
			result = true;
			break;
		}
		return result;
	}
	
}
