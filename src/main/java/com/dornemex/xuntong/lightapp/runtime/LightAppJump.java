/*
 * Opens light apps in NewsWebViewActivity. When a menu or app has an appid, a LightAppURLRequest
 * carrying the current user's open_eid, the appid and any menu URL is sent through
 * NetInterface.doHttpRemote. The asynchronous callback then reads the real address from the
 * LightAppURLResponse and starts the activity. Without an appid, the menu URL is opened directly.
 * Every path ends in a launcher that packs the URL, back label, title and optional message and
 * group into Intent extras.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.LightAppURLRequest;
import com.dornemex.emp.net.message.mcloud.LightAppURLResponse;

/**
 * 轻应用跳转相关类
 */
public class LightAppJump {

    public static final String SCHEMA_LAUNCH_URL = "qing";
    public static final String SCHEMA_LAUNCH_FROM = "from";

    /**
     * 有appid时先获取轻应用地址再跳转，否则直接打开菜单的URL
     */
    public static void gotoNewsWebViewActivity(Activity that, XtMenu xtmenu, String backName, RecMessageItem recMsg, Group group) {
        String query = null;
        // A blank appid means the menu URL is opened as it is; otherwise the real address has to
        // be fetched from the server first.
        if (!StringUtils.isStickBlank(xtmenu.getAppid())) {
            // With attachIndex 0 and a null query, the fetched URL is opened unchanged and nothing
            // is appended to it.
            LightAppJump.getLightAppTicketAndJump(that, xtmenu, backName, recMsg, 0, group, query);
        } else {
            LightAppJump.gotoNewsWebViewActivity(that, xtmenu.getUrl(), backName, xtmenu.getName(), recMsg, group);
        }
    }

    /**
     * Makes the same choice as the overload above, but puts no message or group into the extras.
     */
    public static void gotoNewsWebViewActivity(Activity that, XtMenu xtmenu, String backName) {
        if (!StringUtils.isStickBlank(xtmenu.getAppid())) {
            LightAppJump.getLightAppTicketAndJump(that, xtmenu, backName, null, 0, null, null);
        } else {
            LightAppJump.gotoNewsWebViewActivity(that, xtmenu.getUrl(), backName, xtmenu.getName());
        }
    }

    /**
     * Asks the server for the light app's address, then opens it with the title and progress-bar
     * colors that the response supplies. The activity starts from the callback, so this method
     * returns before the page opens.
     */
    public static void getLightAppTicketAndJump(final Activity that, final XtMenu xtmenu, final String backName, final RecMessageItem recMsg, final int attachIndex, final Group group, final String querypparams) {
        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        req.setAppid(xtmenu.getAppid());
        // The menu URL goes into the request only when it is non-empty; otherwise no URL parameter
        // is set.
        if (!TextUtils.isEmpty(xtmenu.getUrl())) {
            req.setUrlParam(xtmenu.getUrl());
        }

        NetInterface.doHttpRemote(that, req, new LightAppURLResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                LightAppURLResponse resp = (LightAppURLResponse) r;
                String url = resp.getLightAppURL();
                String titleColor = resp.getTitleBgColor();
                String prograssBarBgColor = resp.getPrograssBarBgColor();
                if (!TextUtils.isEmpty(querypparams) && !TextUtils.isEmpty(url)) {
                    if (url.indexOf("?") > 0) {
                        url += "&" + querypparams;
                    } else {
                        url += "?" + querypparams;
                    }
                }
                LightAppJump.gotoNewsWebViewActivityWithTitleColor(that, url, backName, xtmenu.getName(), recMsg, attachIndex, group, titleColor, prograssBarBgColor);
            }
        });
    }

    /**
     * Works like the plain launcher but also passes the title background and progress-bar colors
     * to NewsWebViewActivity.
     */
    public static void gotoNewsWebViewActivityWithTitleColor(Activity that, String url, String backName, String titleName, RecMessageItem recMsg, int attachIndex,
            Group group, String titleBgcolor, String prograssBarBgColor) {
        // 传递webviewUrl和backName
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("backName", backName);
        bundle.putString("titleName", titleName);
        bundle.putString("titleBgcolor", titleBgcolor);
        bundle.putString("prograssBarBgColor", prograssBarBgColor);
        bundle.putSerializable("RecMessageItem", recMsg);
        // The attachment index is written only when a message exists, so the bundle has no index
        // key when recMsg is null.
        if (null != recMsg)
            bundle.putInt("RecMessageItem_IndexAttach", attachIndex);
        bundle.putSerializable("Group", group);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }

    /**
     * Fetches the light app address the same way as getLightAppTicketAndJump, but opens it without
     * colors, query parameters or an attachment index.
     */
    public static void getTicketAndJumpFromPublic(final Activity that, final XtMenu xtmenu, final String backName, final RecMessageItem recMsg, final Group group) {
        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        req.setAppid(xtmenu.getAppid());
        if (!TextUtils.isEmpty(xtmenu.getUrl())) {
            req.setUrlParam(xtmenu.getUrl());
        }
        NetInterface.doHttpRemote(that, req, new LightAppURLResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                LightAppURLResponse resp = (LightAppURLResponse) r;
                String url = resp.getLightAppURL();
                LightAppJump.gotoNewsWebViewActivity(that, url, backName, xtmenu.getName(), recMsg, group);
            }
        });
    }

    /**
     * 打开“群设置-组织架构”轻应用
     * 
     * @param that
     */
    public static void gotoGroupManage(final Activity that) {
        // The appid is read from app configuration under groupManageAppID, and the title comes
        // from a string resource. No in-app URL is given.
        String appid = AppOperationsUtil.getAppConfig("groupManageAppID");
        gotoLightApp(that, appid, that.getResources().getString(R.string.set_organizational_structure), null);
    }

    /**
     * Opens the sign-record light app at the given URL with a fixed back label, title and colors,
     * whatever the response says about colors.
     */
    public static void gotoMySignRecords(final Activity activity, String url) {
        String appid = AppOperationsUtil.getAppConfig("mySignAppID");
        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        // An empty configured appid falls back to the built-in default id.
        req.setAppid(TextUtils.isEmpty(appid) ? "10097" : appid);
        req.setUrlParam(url);
        NetInterface.doHttpRemote(activity, req, new LightAppURLResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                LightAppURLResponse resp = (LightAppURLResponse) r;
                String url = resp.getLightAppURL();
                String titleColor = "#3cbaff";
                String prograssBarBgColor = "#46e7ff";
                LightAppJump.gotoNewsWebViewActivityWithTitleColor(activity, url, "返回", "签到记录", null, 0, null, titleColor, prograssBarBgColor);
            }
        });
    }

    /**
     * 根据轻应用的appID（应用编号），以及跳转到应用中的URL（ 可以为空），跳转轻应用
     * 
     * @param appid
     * @param url
     */
    public static void gotoLightApp(final Activity that, String appid, String name, String url) {
        // A temporary XtMenu carries the appid, name and URL so that the menu-based request path
        // in getLightAppURL can be reused.
        XtMenu xtmenu = new XtMenu();
        xtmenu.setAppid(appid);
        xtmenu.setName(name);
        xtmenu.setUrl(url);

        getLightAppURL(that, xtmenu);
    }

    /**
     * Unlike getLightAppTicketAndJump, this sets the URL parameter even when it is null or empty.
     * The page opens with the back-button string resource as its back label and with no colors.
     */
    public static void getLightAppURL(final Activity that, final XtMenu xtmenu) {

        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        req.setAppid(xtmenu.getAppid());
        req.setUrlParam(xtmenu.getUrl());

        NetInterface.doHttpRemote(that, req, new LightAppURLResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                LightAppURLResponse resp = (LightAppURLResponse) r;
                String url = resp.getLightAppURL();
                LightAppJump.gotoNewsWebViewActivity(that, url, that.getResources().getString(R.string.btn_back), xtmenu.getName());
            }
        });
    }

    /**
     * Packs the URL, back label, title, message and group into extras for NewsWebViewActivity. A
     * null message or group is stored as a null entry under its key.
     */
    public static void gotoNewsWebViewActivity(Activity that, String url, String backName, String titleName, RecMessageItem recMsg, Group group) {

        // 传递webviewUrl和backName
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("backName", backName);
        bundle.putString("titleName", titleName);
        bundle.putSerializable("RecMessageItem", recMsg);
        bundle.putSerializable("Group", group);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }

    /**
     * Context overload with the same extras, for callers that hold only a Context.
     */
    public static void gotoNewsWebViewActivity(Context that, String url, String backName, String titleName, RecMessageItem recMsg, Group group) {

        // 传递webviewUrl和backName
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("backName", backName);
        bundle.putString("titleName", titleName);
        bundle.putSerializable("RecMessageItem", recMsg);
        bundle.putSerializable("Group", group);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }

    /**
     * Shortcuts for the two launchers above, with no message and no group.
     */
    public static void gotoNewsWebViewActivity(Activity that, String url, String backName, String titleName) {
        gotoNewsWebViewActivity(that, url, backName, titleName, null, null);
    }

    public static void gotoNewsWebViewActivity(Context that, String url, String backName, String titleName) {
        gotoNewsWebViewActivity(that, url, backName, titleName, null, null);
    }

}
