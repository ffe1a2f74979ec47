/*
 * Sends POST requests to several remote servers and hands the reply bytes to a Response for
 * decoding. doRemote picks one of four nested remoters by request type. Each remoter only supplies
 * a base URL and a client, and all of them funnel into the static doRequest. That method builds
 * the body, attaches the openToken, executes the request, checks the status and decodes the reply.
 * All four remoters get the same lazily built HttpClient, so they share its connection pool and
 * cookie store, while static fields hold the base URLs, the token, a per-request retry counter and
 * fallback IPs.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.CookieManager;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.conn.ConnectionPoolTimeoutException;
import ch.boye.httpclientandroidlib.conn.params.ConnManagerParams;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.cookie.Cookie;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.melvenix.android.network.http.HttpClientHelper;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * HTTP请求发送者
 */
public abstract class HttpRemoter {

    public static final String TAG = "HttpRemoter";
    /**
     * Decides whether shutdownRemoters also clears WebView cookies through CookieManager.
     */
    private static boolean isCookieSyncManagerCreated = false;
    public static final int SOCKET_TIMEOUT = 60 * 1000;// socket默认超时时间1分钟
    public static final int CONNECTION_TIMEOUT = 60 * 1000;// 请求默认超时时间1分钟
    public static final int MAX_CONNS_PER_ROUTE = 10;
    /**
     * Each remoter is created once by initRemoters and lives until shutdownRemoters clears it; the
     * getters below rebuild any missing one on demand.
     */
    private static HttpRemoter cloudRemoter = null;
    private static HttpRemoter cloudOpenRemoter = null;
    private static HttpRemoter openRemoter = null;
    private static HttpRemoter empserverRemoter = null;
    /**
     * Shared by every remoter: built on the first createHttpClient call and reset to null by
     * shutdownRemoters under the class lock.
     */
    private static HttpClient defaultHttpClient;
    public abstract void shutdown();// 关闭远程连接

    public abstract HttpClient getHttpClient();// 获取HttpClient

    // 获取cookie
    public abstract List<Cookie> getCookie();

    // 清理cookie
    public abstract void clearCookie();

    public abstract void reset();// 关闭已过期的连接

    public abstract String getURL();

    public abstract void doRequest(Request req, Response resp);

    /**
     * These URLs are read through getURL on every request, so setting one takes effect on the next
     * call without recreating remoters; they stay null until set.
     */
    private static String cloudURL = null;// 云服务器URL
    private static String empServerURL = null;// EMP服务器URL
    private static String openURL = null; // 开放平台服务器URL
    private static String cloudIp = "";
    private static String empServerIp = "";
    private static String openIp = "";
    /**
     * Sent with requests in the body, as a form field or as a header, depending on request type;
     * see doRequest for the exact placement.
     */
    public static String openToken = "";

    private static final int MAX_RESUME_TRY_COUNT = 2;// 最大重试次数
    /**
     * Counts attempts per Request only while connection-reset failures are being retried; every
     * access in this class synchronizes on the map itself.
     */
    static Map<Request, Integer> resumeMapper = new HashMap<Request, Integer>();// 存放重试信息

    /**
     * Creates only the remoters that are still null, so repeated calls never replace an existing
     * one. Before the EMP remoter is built, a non-blank current person id triggers loading the EMP
     * server URL stored for the current customer number and restoring the saved openToken; with no
     * person id both keep their current values.
     */
    public static void initRemoters() {

        if (cloudRemoter == null) {
            LogUtil.i(TAG, "Creating CloudHttpRemoter...");
            cloudRemoter = new CloudHttpRemoter();
        }
        if (cloudOpenRemoter == null) {
            LogUtil.i(TAG, "Creating CloudOpenHttpRemoter...");
            cloudOpenRemoter = new CloudOpenHttpRemoter();
        }
        if (openRemoter == null) {
            LogUtil.i(TAG, "Creating OpenHttpRemoter...");
            openRemoter = new OpenHttpRemoter();
        }
        if (empserverRemoter == null) {
            LogUtil.i(TAG, "Creating EMPServerRemoter...");

            if (!StringUtils.isBlank(DfineAction.currentPersonId)) {
                ShellSPConfigModule shell_config_module = ShellSPConfigModule.getInstance();
                String tpServerUrl = shell_config_module.fetchString(ShellContextParamsModule.getInstance().getCurCust3gNo(), "empServerURL");
                setupEMPServerEndPoint(tpServerUrl);
                String token = AppSPConfigModule.getInstance().fetchString("openToken");
                regOpenToken(token);
            }
            empserverRemoter = new EMPServerRemoter();

        }
    }

    public static void syncCookies(Activity ctx) {
    }

    public static void resetRemoter() {
    }

    // 注册OpenToken
    public static void regOpenToken(String token) {
        // Updates the in-memory token used by later requests and persists it under the same key
        // that initRemoters reads back.
        openToken = token;
        LogUtil.i(TAG, "注册openToken");
        AppSPConfigModule.getInstance().putString("openToken", token);
    }

    // 初始化云服务器请求地址
    public static void setupCloudServerEndPoint(String onlineURL) {
        cloudURL = onlineURL;
    }

    // 初始化开放平台请求地址
    public static void setupOpenServerEndPoint(String onlineURL) {
        openURL = onlineURL;
    }

    public static void setupEMPServerEndPoint(String easURL) {
        empServerURL = easURL;
    }

    /**
     * 按请求类型分发到对应的远程请求者
     */
    public static void doRemote(Request req, Response resp) {
        // Type 0 and any unlisted type, for example 1 or 4, go to the EMP server remoter; 2 goes
        // to cloud, 3 to open, 5 to cloud-open. Each getter creates remoters lazily, so this works
        // even before initRemoters has run.
        switch (req.getType()) {
            case 0:
                getEMPServerRemoter().doRequest(req, resp);
                break;
            case 2:
                getCloudRemoter().doRequest(req, resp);
                break;
            case 3:
                getOpenRemoter().doRequest(req, resp);
                break;
            case 5:
                getCloudOpenRemoter().doRequest(req, resp);
                break;
            default:
                getEMPServerRemoter().doRequest(req, resp);
                break;
        }
    }

    /**
     * Only failures whose message contains the connection-reset text are retried; any other
     * failure, or one without a message, drops the request's counter and returns false so the
     * caller reports the error. Trace for repeated resets: the first stores 1, sees 1 ≤ 2, stores
     * 2 and retries; the second sees 2, stores 3 and retries; the third sees 3 > 2, removes the
     * entry and returns false. That gives at most two retries, three attempts in all.
     */
    private static boolean shouldTryToResumeFromException(Throwable e,
                                                          final Request req, final Response resp, final HttpRemoter remoter) {
        boolean should = false;
        if (e == null || e.getMessage() == null
                || !e.getMessage().contains("Connection reset by peer")) {
            synchronized (resumeMapper) {
                resumeMapper.remove(req);
            }
        } else {
            synchronized (resumeMapper) {
                Integer resumeCount = resumeMapper.get(req);
                if (resumeCount == null) {
                    resumeMapper.put(req, 1);
                }
                resumeCount = resumeMapper.get(req);
                if (resumeCount > MAX_RESUME_TRY_COUNT) {
                    resumeMapper.remove(req);
                    return should;
                }
                resumeMapper.put(req, resumeCount + 1);
            }
            LogUtil.i(TAG, "请求消息(" + req.getClass().getSimpleName()
                    + ")：失败，符合重试条件,正在重试...");
            // The retry runs synchronously and recursively on this thread and fills the same
            // Response; returning true tells the caller the outcome is already handled.
            doRequest(req, resp, remoter);
            should = true;
        }
        return should;
    }

    /**
     * Sends one POST to the remoter's base URL plus the request's action path and reports only
     * through resp. On success it decodes the body into resp; on failure it calls raiseException
     * on resp, possibly after retrying.
     */
    protected static void doRequest(final Request req, final Response resp,
                                    final HttpRemoter remoter) {
        long begin = 0;
        String fullPath = remoter.getURL() + req.getActionPath();
        LogUtil.i(TAG, "请求消息(" + req.getClass().getSimpleName() + ")："
                + req.toString() + " 请求完整路径：" + fullPath);
        LogUtil.e("fullPath", "fullPath= " + fullPath);

        // A new HttpPost per call; every failure path aborts and releases it so its connection
        // does not stay held in the shared pool.
        HttpPost httpPost = new HttpPost(fullPath);
        byte[] resultBytes;
        try {
            // JSON mode posts the request's JSON object as the body; for types 2 and 5 the token
            // is added as a field of that object before it is serialised.
            if (req.isPureJSONRequestMode()) {
                httpPost.setHeader("Content-Type", "application/json");
                JSONObject reqJSON = req.getPureJSON();
                if (req.getType() == 2
                        || req.getType() == 5) {
                    reqJSON.put("openToken", openToken);
                }
                httpPost.setEntity(new StringEntity(reqJSON.toString(), "UTF-8"));
            } else {
                // Pairs with a null value are dropped rather than sent as empty fields.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                for (Pair p : req.getParams()) {
                    if (p.value != null) {
                        params.add(new BasicNameValuePair(p.name, p.value));
                    }
                }
                // Types 2 and 5 carry the token as a form field; every other type gets it as a
                // header here.
                if (req.getType() == 2
                        || req.getType() == 5) {
                    params.add(new BasicNameValuePair("openToken", openToken));
                } else {
                    httpPost.setHeader("openToken", openToken);
                }
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }

            // Overall token placement, traced: type 2 gets it only in the body; type 5 gets it in
            // the body and as a header; types 0 and 1 get the header; type 3 in JSON mode gets no
            // token, and in form mode gets a header. setHeader replaces, so a type 0 form request
            // ends with a single openToken header.
            if (req.getType() == 0 || req.getType() == 1 || req.getType() == 5) {
                httpPost.setHeader("openToken", openToken);
            }


            // Custom headers go on last with addHeader, so any of them named openToken is added
            // beside the token header instead of replacing it.
            Pair[] headers = req.getHeaderParams();
            if (headers != null) {
                for (Pair h : headers) {
                    if (h.value != null) {
                        httpPost.addHeader(h.name, h.value);
                    }
                }
            }

            // Timing starts only here, so the logged duration covers sending and reading, not body
            // building.
            begin = System.currentTimeMillis();
            HttpResponse response = remoter.getHttpClient().execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();

            // 实现记录Cookie操作
            resp.setHeaders(response.getAllHeaders());
            // The whole body is read before the status is checked, so error replies are consumed
            // too, and resp already has their headers.
            resultBytes = EntityUtils
                    .toByteArray(response.getEntity());

            // 正常范围内的返回码
            if (statusCode == HttpStatus.SC_OK) {
                LogUtil.i(TAG, "http请求耗时："
                        + (System.currentTimeMillis() - begin));

            } else {
                // Any status other than 200, including other 2xx codes, counts as failure: resp
                // gets a generic localized error plus the code, with no retry and no success
                // broadcast.
                httpPost.abort();
                httpPost.releaseConnection();
                // 若支持HTTP状态码，则在此处添加实现支持的代码
                // 暂时先统一将非正常返回中止执行异常
                String err = AndroidUtils.s(R.string.request_server_error);
                resp.raiseException(err);
                LogUtil.e(TAG, "服务端正常返回，但是HTTP状态码异常：" + statusCode);
                resp.setExceptionStatusCode(statusCode);
                return;
            }

        } catch (Throwable e) {
            // Any Throwable thrown while building, sending or reading, such as JSON or encoding
            // errors, ends up here.
            LogUtil.i(TAG, "耗时：" + (System.currentTimeMillis() - begin));
            // 中断HTTP连接
            httpPost.abort();
            httpPost.releaseConnection();

            // When no retry is made, a pool timeout switches the fallback IPs at once, while an
            // unknown host first starts a background lookup that sets them only if that lookup
            // fails too.
            if (!shouldTryToResumeFromException(e, req, resp, remoter)) {
                String err = AndroidUtils.appCtx().getString(R.string.request_no_network);
                resp.raiseException(err);
                LogUtil.e(TAG, "HTTP请求异常：" + e);
                if (e instanceof ConnectionPoolTimeoutException) {
                    setIP();
                } else if (e instanceof UnknownHostException) {
                    checkDns();
                }
            }
            return;
        }

        // 广播网络连接成功
        AndroidUtils.appCtx().sendBroadcast(new Intent("com.dornemex.network.connect.success"));

        // The connect-success broadcast above fires for every 200 reply before decoding, so
        // listeners hear of success even if parsing then fails.
        String respName = resp.getClass().getSimpleName();
        if (resultBytes != null) {
            try {
                // A decode failure leaves resp with a format error; a null body skips decoding and
                // is still logged as parsed.
                resp.decode(resultBytes);
            } catch (Exception e) {
                resp.raiseException("服务器端返回错误的消息格式");
                LogUtil.i(TAG, respName + "消息解析异常：" + e, e);
                return;
            }
        }

        LogUtil.i(TAG, respName + "消息已解析成功！");
    }

    /**
     * Private, so only the nested remoters below can extend this class.
     */
    private HttpRemoter() {
    }

    public static HttpRemoter getCloudRemoter() {
        if (cloudRemoter == null) {
            initRemoters();
        }
        return cloudRemoter;
    }

    public static HttpRemoter getEMPServerRemoter() {
        if (empserverRemoter == null) {
            initRemoters();
        }
        return empserverRemoter;
    }

    public static HttpRemoter getOpenRemoter() {
        if (openRemoter == null) {
            initRemoters();
        }
        return openRemoter;
    }

    public static HttpRemoter getCloudOpenRemoter() {
        if (cloudOpenRemoter == null) {
            initRemoters();
        }
        return cloudOpenRemoter;
    }

    /**
     * Targets cloudURL. Its cookie and connection methods act on the shared client, so clearing
     * cookies or shutting down here affects every remoter.
     */
    static class CloudHttpRemoter extends HttpRemoter {

        private HttpClient httpClient = null;

        public CloudHttpRemoter() {
            super();
            httpClient = createHttpClient();
        }

        @Override
        public String getURL() {
            return cloudURL;
        }

        @Override
        public void doRequest(Request req, Response resp) {
            HttpRemoter.doRequest(req, resp, this);
        }

        @Override
        public HttpClient getHttpClient() {
            return httpClient;
        }

        // 实现cookie记录
        public List<Cookie> getCookie() {
            DefaultHttpClient dhc = (DefaultHttpClient) httpClient;
            return dhc.getCookieStore().getCookies();
        }

        // 实现cookie清空
        public void clearCookie() {
            DefaultHttpClient dhc = (DefaultHttpClient) httpClient;
            dhc.getCookieStore().clear();
        }

        public void shutdown() {
            this.httpClient.getConnectionManager().shutdown();
        }

        public void reset() {
            this.httpClient.getConnectionManager().closeExpiredConnections();
        }
    }

    /**
     * Uses the same base URL as the cloud remoter; doRemote routes type 5 here, and that type gets
     * the token in both body and header.
     */
    static class CloudOpenHttpRemoter extends HttpRemoter {

        private HttpClient httpClient = null;

        public CloudOpenHttpRemoter() {
            super();
            httpClient = createHttpClient();
        }

        @Override
        public String getURL() {
            return cloudURL;
        }

        @Override
        public void doRequest(Request req, Response resp) {
            HttpRemoter.doRequest(req, resp, this);
        }

        @Override
        public HttpClient getHttpClient() {
            return httpClient;
        }

        // 实现cookie记录
        public List<Cookie> getCookie() {
            DefaultHttpClient dhc = (DefaultHttpClient) httpClient;
            return dhc.getCookieStore().getCookies();
        }

        // 实现cookie清空
        public void clearCookie() {
            DefaultHttpClient dhc = (DefaultHttpClient) httpClient;
            dhc.getCookieStore().clear();
        }

        public void shutdown() {
            this.httpClient.getConnectionManager().shutdown();
        }

        public void reset() {
            this.httpClient.getConnectionManager().closeExpiredConnections();
        }
    }

    /**
     * Its base URL is openURL followed by a fixed path segment, rebuilt on every call.
     */
    static class EMPServerRemoter extends HttpRemoter {

        private HttpClient httpClient = null;

        public EMPServerRemoter() {
            super();
            httpClient = createHttpClient();
        }

        @Override
        public String getURL() {
            return openURL + "/xuntong/empeclite/EAyNNmlALgk=";
        }

        @Override
        public void doRequest(Request req, Response resp) {
            HttpRemoter.doRequest(req, resp, this);
        }

        @Override
        public HttpClient getHttpClient() {
            return httpClient;
        }

        public List<Cookie> getCookie() {
            DefaultHttpClient dhc = (DefaultHttpClient) httpClient;
            return dhc.getCookieStore().getCookies();
        }

        public void clearCookie() {
            DefaultHttpClient dhc = (DefaultHttpClient) httpClient;
            dhc.getCookieStore().clear();
        }

        public void shutdown() {
            this.httpClient.getConnectionManager().shutdown();
        }

        public void reset() {
            this.httpClient.getConnectionManager().closeExpiredConnections();
        }

    }

    /**
     * Uses openURL unchanged; doRemote routes type 3 requests here.
     */
    static class OpenHttpRemoter extends HttpRemoter {

        private HttpClient httpClient = null;

        public OpenHttpRemoter() {
            super();
            httpClient = createHttpClient();
        }

        @Override
        public String getURL() {
            return openURL;
        }

        @Override
        public void doRequest(Request req, Response resp) {
            HttpRemoter.doRequest(req, resp, this);
        }

        @Override
        public HttpClient getHttpClient() {
            return httpClient;
        }

        // 实现cookie记录
        public List<Cookie> getCookie() {
            DefaultHttpClient dhc = (DefaultHttpClient) httpClient;
            return dhc.getCookieStore().getCookies();
        }

        // 实现cookie清空
        public void clearCookie() {
            DefaultHttpClient dhc = (DefaultHttpClient) httpClient;
            dhc.getCookieStore().clear();
        }

        public void shutdown() {
            this.httpClient.getConnectionManager().shutdown();
        }

        public void reset() {
            this.httpClient.getConnectionManager().closeExpiredConnections();
        }
    }

    /**
     * Builds a standalone client with HTTP/1.1, UTF-8 content, the app user agent, no Expect:
     * 100-continue, only plain http on port 80, a thread-safe pool, and one-minute connect, socket
     * and pool-wait timeouts. Any exception during setup yields a bare DefaultHttpClient with
     * library defaults instead.
     */
    private static HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with a null stream and null password initialises an empty key store.
            trustStore.load(null, null);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            HttpProtocolParams.setUserAgent(params, genUserAgentHeader());
            HttpProtocolParams.setUseExpectContinue(params, false);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);
            HttpConnectionParams.setConnectionTimeout(params,
                    CONNECTION_TIMEOUT);// 连接超时
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);// 请求超时
            // Limits how long a request waits for a free pooled connection before the pool times
            // out.
            ConnManagerParams.setTimeout(params, CONNECTION_TIMEOUT);
            HttpClient httpClient = new DefaultHttpClient(ccm, params);

            WifiManager wifiManager = (WifiManager) EContactApplication.getInstance().getSystemService("wifi");

            // Without Wi-Fi, the preferred mobile APN's proxy, if it has a non-blank one, becomes
            // the default proxy, always on port 80.
            if (!wifiManager.isWifiEnabled()) {
                // 使用 CTWAP 服务器连接(移动 2G|3G)
                Uri uri = Uri.parse("content://telephony/carriers/preferapn");
                Cursor mCursor = EContactApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
                if (mCursor != null && mCursor.moveToFirst())// 游标移至第一条记录，当然也只有一条
                {
                    String proxyStr = mCursor.getString(mCursor.getColumnIndex("proxy"));
                    if (proxyStr != null && proxyStr.trim().length() > 0) {
                        HttpHost proxy = new HttpHost(proxyStr, 80);
                        httpClient.getParams().setParameter("http.route.default-proxy", proxy);
                    }
                    mCursor.close();
                }

            }
            return httpClient;
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * 创建http通信客户端
     */
    private static synchronized HttpClient createHttpClient() {
        // The method is synchronized on the class, the same lock shutdownRemoters uses to clear
        // this field. Concurrent first calls therefore get one client, and the first call after a
        // shutdown builds a fresh one. The user agent is fixed when the client is created.
        if (defaultHttpClient == null) {
            defaultHttpClient = HttpClientHelper.createCloseableHttpClient(genUserAgentHeader(), false);
        }
        return defaultHttpClient;
    }

    // 关闭远程所有连接
    public static void shutdownRemoters() {
        // Shuts down the EMP, cloud and open remoters in that order and nulls them; since they
        // share one client, the first shutdown already closes the pool for all of them. The
        // cloud-open remoter is only dropped. An exception at any step ends the method quietly,
        // leaving later steps undone.
        try {
            if (empserverRemoter != null) {
                empserverRemoter.shutdown();
                empserverRemoter = null;
            }
            if (cloudRemoter != null) {
                cloudRemoter.shutdown();
                cloudRemoter = null;
            }
            if (openRemoter != null) {
                openRemoter.shutdown();
                openRemoter = null;
            }
            cloudOpenRemoter = null;
            synchronized (HttpRemoter.class) {
                defaultHttpClient = null;
            }
            if (isCookieSyncManagerCreated) {
                CookieManager.getInstance().removeAllCookie();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Produces clientId/version;Android<release>;<brand>;<model>. A .test suffix, in any letter
     * case, is cut first, so 5.2.1.test becomes 5.2.1. Then, if the last dot segment contains a
     * dash after its first character, that segment and its dot are dropped, so 5.2.1-beta becomes
     * 5.2.
     */
    public static String genUserAgentHeader() {
        StringBuilder sb = new StringBuilder();
        String version = AndroidUtils.System.getVersionName();
        if (version.toLowerCase(Locale.US).endsWith(".test")) {
            version = version.substring(0, version.length() - 5);
        }
        String[] vs = version.split("[.]");

        if (vs[vs.length - 1].indexOf("-") > 0) {
            version = version.substring(0,
                    version.length() - vs[vs.length - 1].length() - 1);
        }
        sb.append(ShellContextParamsModule.getInstance().getAppClientID()).append('/').append(version);

        sb.append(";Android").append(Build.VERSION.RELEASE).append(";")
                .append(Build.BRAND).append(";")
                .append(Build.MODEL);
        return sb.toString();
    }

    /**
     * setIP writes both IP holders with the same address; callers read them through the getters
     * below.
     */
    public static void setCloudIp(String cloudIp) {
        HttpRemoter.cloudIp = cloudIp;
    }

    public static void setEmpServerIp(String empServerIp) {
        HttpRemoter.empServerIp = empServerIp;
    }

    public static String getCloudIp() {
        return HttpRemoter.cloudIp;
    }

    public static String getEmpServerIp() {
        return HttpRemoter.empServerIp;
    }

    /**
     * Flags a running DNS check; checkDns starts no new thread while it reads true, and the thread
     * clears it in finally even when the lookup throws.
     */
    private static AtomicBoolean isChecking = new AtomicBoolean(false);

    /**
     * Resolves the fixed cloud host on a new thread so the failing request is not blocked; success
     * only logs, and any failure falls back to setIP.
     */
    public static void checkDns() {
        if (!isChecking.get()) {
            new Thread() {
                @Override
                public void run() {
                    isChecking.set(true);
                    String host = "cloud.service.example";
                    LogUtil.i(TAG, "dns check " + host);
                    try {
                        InetAddress ia = InetAddress.getByName(host);
                        LogUtil.i(TAG, "dns check ok! " + ia);
                    } catch (Throwable e) {
                        setIP();
                    } finally {
                        isChecking.set(false);
                    }
                }
            }.start();
        }
    }

    /**
     * Points the cloud and EMP server IP holders at one fixed address; it runs after a pool
     * timeout or a failed DNS check.
     */
    private static void setIP() {
        String host = "cloud.service.example";
        String ip = "203.0.113.37";
        LogUtil.i(TAG, "set " + host + " ip to " + ip);
        setCloudIp(ip);
        setEmpServerIp(ip);
    }

}
