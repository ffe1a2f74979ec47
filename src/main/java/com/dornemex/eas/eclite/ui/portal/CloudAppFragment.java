/*
 * Hosts the web app store in a WebView and offers methods for the page's JS bridge, reached
 * through LightAppWebViewClient. getExistApps reports the app ids stored locally. addCloudApp
 * stores a PortalModel parsed from the request and finishes the host activity with its id as
 * "app_id". openCloudAPP opens an app by id or a page by URL. Work that touches the activity is
 * posted with runOnUiThread, and the WebView and its client are created in onCreateView and
 * destroyed together in onDestroyView.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;
import com.dornemex.xuntong.lightapp.runtime.LightAppWebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云应用商店：网页版应用中心（登录时下发的 appstoreurl），通过 JS 桥查询已添加的应用（getExistApps）、
 * 添加应用（addCloudApp，存入本地应用列表并把应用号作为结果返回，与应用列表中点“添加”相同）、打开应用（openCloudApp）。
 */
public class CloudAppFragment extends KDBaseFragment {

    /** 云应用的 appType */
    public static final int APP_TYPE_CLOUD = 101;

    private WebView webview;
    private LightAppWebViewClient webviewClient;
    private XTAppChooseDaoHelper appChooseDaoHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appChooseDaoHelper = new XTAppChooseDaoHelper("");
        webview = new WebView(getActivity());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webviewClient = new LightAppWebViewClient(this);
        webview.setWebViewClient(webviewClient);
        // The URL comes from configuration; AddAppActivity only creates this fragment when that
        // URL is non-empty.
        webview.loadUrl(ShellSPConfigModule.getInstance().getAppStoreUrl());
        return webview;
    }

    public WebView getWebview() {
        return webview;
    }

    public void getExistApps(LightAppNativeRequest req, LightAppNativeResponse resp) {
        try {
            JSONObject data = new JSONObject();
            // The page gets {"appIds": [...]} with every locally stored id; any exception is
            // reported through resp.fail with its message.
            data.put("appIds", new JSONArray(appChooseDaoHelper.queryAllAppID()));
            resp.setData(data);
        } catch (Exception e) {
            resp.fail(e.getMessage());
        }
    }

    public void addCloudApp(LightAppNativeRequest req, LightAppNativeResponse resp) {
        final Activity activity = getActivity();
        try {
            final PortalModel pm = PortalModel.parse(req.getParams());
            // Also fails when the fragment is detached and has no activity, even though the
            // message names only appId; nothing is stored in that case.
            if (TextUtils.isEmpty(pm.getAppId()) || activity == null) {
                resp.fail("appId is empty");
                return;
            }
            // An appType of 0 from the page becomes APP_TYPE_CLOUD (101), while a nonzero type is
            // kept; portal type is always forced to 1.
            if (pm.getAppType() == 0) {
                pm.setAppType(APP_TYPE_CLOUD);
            }
            pm.setPortalType(1);
            // Written to the local app list first; the posted task then returns "app_id" with
            // RESULT_OK and finishes the host activity, closing the store.
            appChooseDaoHelper.bulkInsert(pm);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("app_id", pm.getAppId());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        } catch (Exception e) {
            resp.fail(e.getMessage());
        }
    }

    public void openCloudAPP(LightAppNativeRequest req, LightAppNativeResponse resp) {
        final Activity activity = getActivity();
        JSONObject json = req.getParams();
        final String appId = json.optString("appId");
        final String appName = json.optString("appName");
        final String url = json.optString("url");
        // Fails when detached, or when both appId and url are empty; either one is enough.
        if (activity == null || (TextUtils.isEmpty(appId) && TextUtils.isEmpty(url))) {
            resp.fail("appId and url are empty");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With an appId the light app opens, and url is passed only when non-empty (empty
                // becomes null); with only a url it opens in the news web view with a back label
                // and appName.
                if (!TextUtils.isEmpty(appId)) {
                    LightAppJump.gotoLightApp(activity, appId, appName, TextUtils.isEmpty(url) ? null : url);
                } else {
                    LightAppJump.gotoNewsWebViewActivity(activity, url, activity.getString(R.string.btn_back), appName);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client is torn down before the WebView it was attached to; both are rebuilt on the
        // next onCreateView.
        webviewClient.onDestroy();
        webview.destroy();
    }
}
