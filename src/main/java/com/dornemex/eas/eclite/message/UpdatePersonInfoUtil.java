/*
 * Downloads a colleague directory file from the EMP server, parses it line by line as JSON, and
 * loads the person rows into the T9 database cache. update() refuses to start while the updating
 * flag is set, waits five seconds, returns early when AppPrefs reports a network org tree, and
 * otherwise runs _update. _update calls downloadT9File, which posts the cached last update time
 * and writes the response body to a file. Each line is then handled as metadata, a deletion or a
 * person: persons go to T9 in batches, deletions set hasOpened to -1 in PersonCacheItem, and the
 * newest updateTime seen is cached for the next request.
 */
package com.dornemex.eas.eclite.message;

import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.FileUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.NewColleaguesCacheItem;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * 获取同事列表信息，并插入T9
 */
public class UpdatePersonInfoUtil {

    /**
     * Set to true for the whole of update(Context) and reset in its finally block. A call that
     * finds it true returns false without downloading anything.
     */
    static AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * generature file and update info.
     */
    public static boolean update() {
        // The context is never read by _update, so passing null has no effect on the sync.
        return update(null);
    }

    /**
     * t9下载文件
     */
    private static File downloadT9File() {
        LogUtil.i("dalvikvm-T9", "开始下载通讯录数据...");
        HttpClient client = HttpRemoter.getEMPServerRemoter().getHttpClient();

        long beginTime = System.currentTimeMillis();
        // Sent as the lastUpdateTime form field. This is the same cached value that _update writes
        // back once parsing ends.
        String updateTime = Cache.getLastUpdatePersonInfoUpdateTime();
        // The download is written to this same path on every call.
        File file = new File(ECContextParameter.ROOT_DIRECTORY + "xt.ry");
        HttpPost request = null;

        try {
            URI uri = new URI(HttpRemoter.getEMPServerRemoter().getURL() + "/ecLite/update2.action");
            request = new HttpPost(uri);
            request.addHeader("openToken", HttpRemoter.openToken);
            List<NameValuePair> pairs = new LinkedList<NameValuePair>();
            pairs.add(new BasicNameValuePair("lastUpdateTime", updateTime));
            HttpEntity he = new UrlEncodedFormEntity(pairs, "UTF-8");
            request.setEntity(he);

            HttpResponse response = null;
            response = client.execute(request);
            int scode = response.getStatusLine().getStatusCode();
            HttpEntity rp = response.getEntity();

            // A non-200 response has its body logged and the request aborted. The null return
            // makes _update return false before any parsing.
            if (scode != HttpStatus.SC_OK) {
                if (rp != null) {
                    LogUtil.i("dalvikvm-T9", "下载通讯录文件，服务端返回:" + EntityUtils.toString(rp));
                } else {
                    LogUtil.i("dalvikvm-T9", "下载通讯录文件，服务端返回:" + rp);
                }
                LogUtil.i("dalvikvm-T9", "下载通讯录文件，服务端返回状态码异常:" + scode);
                request.abort();
                return null;
            }

            // A 200 response with no entity is also treated as a failure, since there would be
            // nothing to copy into the file.
            if (rp == null) {
                LogUtil.i("dalvikvm-T9", "下载通讯录文件，HTTP实体为空");
                request.abort();
                return null;
            }
            LogUtil.i("dalvikvm-T9", "Load From Server begin");
            FileUtils.copyInputStreamToFile(rp.getContent(), file);
            LogUtil.i("dalvikvm-T9", "Load From Server    lastUpdateTime:" + updateTime + "cost:" + (System.currentTimeMillis() - beginTime));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("dalvikvm-T9", "Download file fail");
            if (request != null) {
                request.abort();
            }
            return null;
        }

        LogUtil.i("dalvikvm-T9", "Download file ok");
        return file;
    }

    /**
     * 同步同事列表并插入T9
     */
    public static boolean update(Context ctx) {
        if (updating.get()) {
            LogUtil.i("dalvikvm-T9", "updating T9 ,on progress");
            return false;
        }
        try {
            updating.set(true);
            LogUtil.i("dalvikvm-T9", "UpdatePersonInfoUtil begin...");

            // Blocks the calling thread for five seconds before any pref check or network work.
            SystemClock.sleep(5000);

            LogUtil.i("dalvikvm-T9", "UpdatePersonInfoUtil begin really...");
            // When this pref is true the sync is skipped but still reported as successful.
            if (AppPrefs.getIsNetworkOrgTreeInfo()) {
                return true;
            }
            return _update(ctx);
        } finally {
            updating.set(false);
        }
    }


    /**
     * Returns true once any non-blank line has been read, even if that line later fails to parse.
     * It returns false when the download fails, and true early when DfineAction.insertEnable turns
     * false. The finally block always runs, caching updateTime and closing the streams.
     */
    public static boolean _update(Context ctx) {
        FileInputStream is = null;
        BufferedReader br = null;
        boolean rtn = false;
        // Stays true only if no batch of rows and no deletion reached T9. In that case
        // initDbCache(null) is still called once at the end.
        boolean isT9Start = true;
        long begin = System.currentTimeMillis();

        // Starts from the cached value, so the finally block writes back the unchanged time when
        // no newer, parsable time is seen.
        String updateTime = Cache.getLastUpdatePersonInfoUpdateTime();
        // Starts at 0, and getLongtime returns 0 for text it cannot parse. Such values never pass
        // the strict greater-than check, so they never replace updateTime.
        long maxUpdateTime = 0l;
        List<String> deletedIds = new LinkedList<String>();
        List<List<String>> deletedIdsList = new LinkedList<List<String>>();
        // Each entry is a placeholder string such as "?,?,?". It is paired by index with the id
        // list of the same length in deletedIdsList.
        List<String> deletedParamsList = new LinkedList<String>();
        String deletedParams = "";
        try {
            LogUtil.i("dalvikvm-T9", "开始下载服务器端文件...");
            File file = downloadT9File();
            if (file == null) {
                LogUtil.i("dalvikvm-T9", "下载服务器端文件失败...");
                return false;
            }
            LogUtil.i("dalvikvm-T9", "下载服务器端文件成功...");
            is = new FileInputStream(file);
            InputStreamReader inputReader = new InputStreamReader(is);
            String line = null;
            int j = 0;
            LogUtil.i("dalvikvm-T9", "开始解析文件...");
            br = new BufferedReader(inputReader);
            List<ContentValues> cv = new LinkedList<ContentValues>();
            int i = 0;
            while ((line = br.readLine()) != null) {
                // Returning here skips any rows still held in cv and every pending deletion. The
                // finally block still stores updateTime.
                if (!DfineAction.insertEnable) {
                    return true;
                }
                if (StringUtils.isBlank(line)) {
                    continue;
                }
                rtn = true;
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(line);
                    // Lines with an id are persons or deletions, and lines without one are
                    // metadata. Metadata lines always end with continue and never become rows.
                    if (jsonObj.has("id")) {
                        boolean deleted = jsonObj.optBoolean("deleted");
                        if (deleted) {
                            // deleted persons are collected in batches of 50
                            j++;
                            deletedIds.add(jsonObj.getString("id"));
                            if (deletedParams.length() > 0) {
                                deletedParams += ",";
                            }
                            deletedParams += "?";
                            // With 120 deleted ids, two full batches of 50 are moved into the
                            // lists. The last 20 stay in deletedIds and deletedParams for the
                            // update after the loop.
                            if (j == 50) {
                                deletedParamsList.add(deletedParams);
                                deletedIdsList.add(deletedIds);
                                deletedParams = "";
                                deletedIds = new LinkedList<String>();
                                j = 0;
                            }
                            continue;
                        }
                    } else {
                        if (jsonObj.has("updateTime")) {
                            String updateTime1 = jsonObj.getString("updateTime");
                            long l = getLongtime(updateTime1);
                            if (maxUpdateTime < l) {
                                maxUpdateTime = l;
                                updateTime = updateTime1;
                            }
                            LogUtil.i("dalvikvm-T9", "Load From Server    updateTime:" + updateTime);
                            // Besides the server's update time string, this records the current
                            // device time through a separate Cache entry.
                            Cache.cacheLastUpdatePersonInfoTime(new Date().getTime());
                        } else if (jsonObj.has("count")) {
                            LogUtil.i("dalvikvm-T9", "Load From Server    count:" + jsonObj.getInt("count"));
                        }
                        continue;
                    }
                } catch (Exception e) {
                    // A line that is not valid JSON, or a deletion without a readable id, is
                    // logged and skipped. rtn has already been set to true by then.
                    e.printStackTrace();
                    LogUtil.i("dalvikvm-T9", "parse  json Error:" + line);
                    continue;
                }
                ContentValues values = new ContentValues();
                Me.checkUpdateMeByUpdateUserInfos(jsonObj);

                values.put("personId", jsonObj.optString("id"));
                values.put("wbUserId", jsonObj.optString("wbUserId"));
                values.put("name", jsonObj.optString("name"));
                values.put("department", jsonObj.optString("department"));
                values.put("photoUrl", jsonObj.optString("photoUrl"));
                // photoId is the MD5 of the photoUrl string, including an empty string when the
                // URL is missing.
                String keyStr = MD5.toMD5(jsonObj.optString("photoUrl"));
                //将keyStr保存进数据库中
                values.put("photoId", keyStr);

                int hasOpen = 0;
                if (jsonObj.optBoolean("hasOpened")) {
                    hasOpen = 1;
                }
                // status overrides hasOpened. A positive status is shifted right by one, so 1
                // gives 0, 3 gives 1 and 4 gives 2. Zero or a negative value gives -1, the same
                // marker used for deleted persons.
                if (jsonObj.has("status")) {
                    int status = jsonObj.optInt("status");
                    if (status > 0) {
                        hasOpen = status >> 1;
                    } else {
                        hasOpen = -1;
                    }
                }
                values.put("hasOpened", hasOpen);
                values.put("defaultPhone", jsonObj.optString("defaultPhone"));
                values.put("pinyin", jsonObj.optString("fullPinyin"));
                values.put("manager", jsonObj.optInt("isAdmin", 0));
                values.put("oid", jsonObj.optString("oid"));
                // jobTitle is only put when it is non-blank, so otherwise the column is simply
                // left out of these values.
                if (!StringUtils.isBlank(jsonObj.optString("jobTitle"))) {//是否有jobTitle属性
                    values.put("jobTitle", jsonObj.optString("jobTitle"));
                }

                if (jsonObj.has("updateTime")) {
                    String updateTime1 = jsonObj.optString("updateTime");
                    long l = getLongtime(updateTime1);
                    if (maxUpdateTime < l) {
                        maxUpdateTime = l;
                        updateTime = updateTime1;
                    }
                }
                // The stored updateTime is the newest time seen so far, including this line's own,
                // not necessarily the time of this record.
                if (jsonObj.has("newCoworker") && jsonObj.optBoolean("newCoworker")) {
                    ContentValues cv1 = new ContentValues();
                    cv1.put("personId", jsonObj.optString("id"));
                    cv1.put("updateTime", StringUtils.emptyIfNull(updateTime));
                    NewColleaguesCacheItem.insertOrUpdate(cv1);
                }
                cv.add(values);

                i++;
                // A batch is flushed when the 3501st row is added. The buffer is then cleared, the
                // counter reset, and the thread paused for 200 ms before reading on.
                if (i > 3500) {
                    LogUtil.i("dalvikvm-T9", "开始入库：" + i);
                    T9.get().initDbCache(cv);
                    LogUtil.i("dalvikvm-T9", "开始入库部门：" + i);
                    cv.clear();
                    i = 0;
                    isT9Start = false;
                    LogUtil.i("dalvikvm-T9", "入库 完成Get T9>3500+1");
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {

                    }
                }
            }
            // Flushes the rows left over after the last full batch.
            if (i > 0) {
                LogUtil.i("dalvikvm-T9", "开始入库：" + i);
                T9.get().initDbCache(cv);
                LogUtil.i("dalvikvm-T9", "开始入库部门：" + i);
                isT9Start = false;
                LogUtil.i("dalvikvm-T9", "入库 完成" + i);
            }
            // Deletions are applied only after every person row has been inserted. T9 is then
            // refreshed with initDbCache(null).
            if (deletedParamsList.size() > 0 || deletedIds.size() > 0) {

                if (deletedParamsList.size() > 0) {
                    for (int j2 = 0; j2 < deletedParamsList.size(); j2++) {
                        // Each statement binds exactly as many ids as its placeholder string
                        // holds, because both were built together.
                        StoreManager.db().execSQL("update PersonCacheItem set hasOpened=-1 where personId in ("
                                + deletedParamsList.get(j2) + ")", deletedIdsList.get(j2).toArray(new String[deletedIdsList.get(j2).size()]));
                    }
                    deletedParamsList.clear();
                    deletedIdsList.clear();
                }
                // Handles the final partial batch of fewer than 50 ids, using the placeholder
                // string built alongside it.
                if (deletedIds.size() > 0) {
                    StoreManager.db().execSQL("update PersonCacheItem set hasOpened=-1 where personId in ("
                            + deletedParams + ")", deletedIds.toArray(new String[deletedIds.size()]));
                }
                T9.get().initDbCache(null);
                isT9Start = false;
            }
            if (isT9Start) {
                T9.get().initDbCache(null);
            }
        } catch (IOException e) {
            // Only IOException is caught here. Other exceptions, such as a database failure, leave
            // the method once the finally block has run.
            LogUtil.e("dalvikvm-T9", "read file Error!", e);
        } finally {
            try {
                LogUtil.i("dalvikvm-T9", "cacheLastUpdatePersonInfoUpdateTime:" + updateTime);
                // This runs on every exit after the initial setup, including a failed download. In
                // that case the value written back is the one read from Cache at the start.
                Cache.cacheLastUpdatePersonInfoUpdateTime(updateTime);
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(br);
            } catch (Exception e) {

            }
        }

        LogUtil.i("dalvikvm-T9", "Load From Server use:" + (System.currentTimeMillis() - begin) + "  rtn:" + rtn);
        return rtn;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch milliseconds. Null
     * or text that does not parse returns 0.
     */
    public static long getLongtime(String now) {
        long t = 0l;
        SimpleDateFormat df = new
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        try {
            Date d2 = df.parse(now);
            t = d2.getTime();
        } catch (Exception e) {

        }
        return t;
    }
}
