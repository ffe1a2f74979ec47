/*
 * Carries out the bridge contract by reading each call's request and either filling its response
 * here or handing both objects on. getNetworkType and getPersonInfo build a JSONObject themselves,
 * mark the response successful and attach the object as data. Eight calls that touch the page's
 * views wrap their work in a Runnable given to the context's runOnUiThread. The other calls
 * forward the same request and response to the matching method on req.getContext(), except the
 * three cloud app calls, which go to req.getCloudAppFragment(). The class keeps no state of its
 * own; everything a call needs comes from the request.
 */
package com.dornemex.xuntong.lightapp.runtime.provider;

import android.view.View;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;
import com.dornemex.xuntong.lightapp.runtime.XuntongJSBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class XuntongJSBridgeProvider implements XuntongJSBridge {

	/**
	 * Answers synchronously: the value ECUtils computes for the request's context is stored under
	 * network_type, the key the interface's script example reads.
	 */
	@Override
	public void getNetworkType(LightAppNativeRequest req,
			LightAppNativeResponse resp) throws Exception {
		resp.setSuccess(true);
		JSONObject json = new JSONObject();
		json.put("network_type", ECUtils.getNetworkType(req.getContext()));
		resp.setData(json);
	}

	/**
	 * Forwarded as is; any reply on resp is up to the context's gotoApp.
	 */
	@Override
	public void gotoApp(LightAppNativeRequest req, LightAppNativeResponse resp) {
		req.getContext().gotoApp(req, resp);
	}

	@Override
	public void gotoShare(LightAppNativeRequest req, LightAppNativeResponse resp) {
		req.getContext().gotoShare(req, resp);
	}

	/**
	 * The navigation bar is a view, so the change goes through runOnUiThread; the Runnable passes
	 * only View.VISIBLE and leaves resp untouched.
	 */
	@Override
	public void showNavigationBar(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				req.getContext().switchNavigationBar(View.VISIBLE);
			}
		});
	}

	/**
	 * Mirror of showNavigationBar, passing View.GONE.
	 */
	@Override
	public void hideNavigationBar(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				req.getContext().switchNavigationBar(View.GONE);
			}
		});
	}

	@Override
	public void phoneCall(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().phoneCall(req, resp);
	}

	@Override
	public void gotoChat(LightAppNativeRequest req, LightAppNativeResponse resp) {
		req.getContext().gotoChat(req, resp);
	}

	@Override
	public void gotoSwitchCompany(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().gotoSwitchCompany(req, resp);
	}

	/**
	 * Unlike the navigation bar calls, this Runnable hands req and resp on, so the context's
	 * method runs on the UI thread and can answer itself.
	 */
	@Override
	public void disableUseWideViewPort(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				req.getContext().disableUseWideViewPort(req, resp);
			}
		});
	}

	@Override
	public void personInfo(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().personInfo(req, resp);
	}

	@Override
	public void chat(LightAppNativeRequest req, LightAppNativeResponse resp) {
		req.getContext().chat(req, resp);
	}

	@Override
	public void close(LightAppNativeRequest req, LightAppNativeResponse resp) {
		req.getContext().close(req, resp);
	}

	@Override
	public void selectPerson(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().selectPerson(req, resp);
	}

	/**
	 * Builds the profile from the Me singleton plus the shell's resolved user name. Email is put
	 * unconditionally. Every other field is added only when non-empty, so scripts must treat those
	 * keys as optional. For example, if open_name is "" and open_gender is "M", the result has
	 * gender but no name. Keys are renamed on the way out: open_eid becomes eid, open_bizId
	 * becomes bizId and oId becomes openId.
	 */
	@Override
	public void getPersonInfo(LightAppNativeRequest req,
			LightAppNativeResponse resp) throws Exception {
		resp.setSuccess(true);
		JSONObject json = new JSONObject();
		json.put("email", Me.get().email);

		if (Me.get().open_eid.length() > 0) {
			json.put("eid", Me.get().open_eid);
		}
		// Tested with StringUtils.isBlank instead of the length check used for the other fields.
		if (!StringUtils.isBlank(Me.get().cloudpassport)){
			json.put("cloudpassport",Me.get().cloudpassport);
		}
		if (Me.get().open_bizId.length() > 0) {
			json.put("bizId", Me.get().open_bizId);
		}
		if (Me.get().open_name.length() > 0) {
			json.put("name", Me.get().open_name);
		}
		if (Me.get().open_photoUrl.length() > 0) {
			json.put("photoUrl", Me.get().open_photoUrl);
		}
		if (Me.get().open_gender.length() > 0) {
			json.put("gender", Me.get().open_gender);
		}
		if (Me.get().oId.length() > 0) {
			json.put("openId", Me.get().oId);
		}
		// Taken from ShellContextParamsModule, not Me, and added as userName only when non-empty.
		String userName = ShellContextParamsModule.getInstance().getCurResolvedUserName();
		if(userName.length() >0 ){
			json.put("userName", userName);
		}
		resp.setData(json);
	}

	@Override
	public void fetchAvatar(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().fetchAvatar(req, resp);
	}

	@Override
	public void joinCompany(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().joinCompany(req, resp);
	}

	/**
	 * The context method is spelled WeChatShare, with a capital W, unlike the bridge name.
	 */
	@Override
	public void weChatShare(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().WeChatShare(req, resp);
	}

	/**
	 * The title is read inside the Runnable, so a missing title only surfaces there. resp is never
	 * touched, and nothing is actually thrown despite the throws clause.
	 */
	@Override
	public void setWebViewTitle(final LightAppNativeRequest req,
			LightAppNativeResponse resp) throws Exception {
		req.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// run() cannot throw a checked exception, so the JSONException must be handled
				// inside the Runnable. On failure the old title stays in place.
				try {
					req.getContext()
							.getTitleBar()
							.setTopTitle(req.getParams().getString("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Blanks the title rather than hiding the bar: setTopTitle receives an empty string.
	 */
	@Override
	public void hideWebViewTitle(final LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		req.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				req.getContext().getTitleBar().setTopTitle("");
			}
		});
	}

	@Override
	public void closeWebView(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().closeWebView(request, response);
	}

	/**
	 * Both request and response go to the context inside the Runnable, so the context's
	 * localFunction runs on the UI thread.
	 */
	@Override
	public void localFunction(final LightAppNativeRequest request,
			final LightAppNativeResponse response) {
		request.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				request.getContext().localFunction(request, response);
			}
		});

	}

	@Override
	public void selectFile(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().selectFile(request, response);
	}
	
	@Override
	public void showFile(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().showFile(request, response);
	}

	/**
	 * Routed through runOnUiThread, like showOptionMenu below, because it changes the menu's
	 * views.
	 */
	@Override
	public void hideOptionMenu(final LightAppNativeRequest request,
			final LightAppNativeResponse response) {
		request.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				request.getContext().hideOptionMenu(request, response);
			}
		});
	}

	@Override
	public void showOptionMenu(final LightAppNativeRequest request,
			final LightAppNativeResponse response) {
		request.getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				request.getContext().showOptionMenu(request, response);
			}
		});
	}

	/**
	 * Forwarded on the calling thread; the context's scanQRCode owns the reply.
	 */
	@Override
	public void scanQRCode(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().scanQRCode(request, response);
	}

	@Override
	public void selectOrg(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().selectOrg(request, response);
	}

	@Override
	public void selectPic(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().selectPic(request, response);
	}

	@Override
	public void selectPersons(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().selectPersons(request, response);
	}

	@Override
	public void selectDepts(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().selectDepts(request, response);
	}

	@Override
	public void getCurrentPosition(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().getCurrentPosition(request, response);
	}

	@Override
	public void getCurrentLatLon(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().getCurrentLatLon(request, response);
	}

	/**
	 * Forwarded to the context with the same request and response.
	 */
	@Override
	public void quitCompany(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().quitCompany(request, response);
	}

	@Override
	public void gotoMyFile(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().gotoMyFile(request, response);
	}
	@Override
	public void createPop(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().createPop(request, response);
	}
	@Override
	public void closePop(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().closePop(request, response);
	}

	@Override
	public void getPersonDepartment(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().getPersonDepartment(request, response);
	}

	@Override
	public void getAdminOpenId(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().getAdminOpenId(request, response);
	}

	/**
	 * Forwarded on the calling thread, unlike setWebViewTitle, which posts its change through
	 * runOnUiThread.
	 */
	@Override
	public void setWebViewTitleBar(final LightAppNativeRequest request,
			final LightAppNativeResponse response) {
		request.getContext().setWebViewTitleBar(request, response);
	}

	@Override
	public void getLocation(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().getLocation(request, response);
	}

	@Override
	public void selectLocation(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().selectLocation(request, response);
	}

	/**
	 * Forwarded like the other plain context calls, with no UI-thread hop here.
	 */
	@Override
	public void defback(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().defback(request, response);
	}

	@Override
	public void setDepartmentHeader(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getContext().setDepartmentHeader(request, response);
	}

	/**
	 * Served by the request's cloud app fragment, not its context, as are addCloudApp and
	 * openCloudAPP below.
	 */
	@Override
	public void getExistApps(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getCloudAppFragment().getExistApps(request, response);
	}

	@Override
	public void addCloudApp(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getCloudAppFragment().addCloudApp(request, response);
	}

	/**
	 * The method keeps the interface's upper-case APP, both here and on the fragment.
	 */
	@Override
	public void openCloudAPP(LightAppNativeRequest request,
			LightAppNativeResponse response) {
		request.getCloudAppFragment().openCloudAPP(request, response);
	}

}
