package com.dornemex.eas.eclite.service;

import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.message.EnterpriseUnCountRequest;
import com.dornemex.eas.eclite.message.EnterpriseUnCountResponse;
import com.dornemex.eas.eclite.message.GroupListRequest;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.RecordTimelineRequest;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcLiteGetMsgService extends EcLiteBaseService {
    public static final String TAG = EcLiteGetMsgService.class.getSimpleName();
    public static final int POLLING_INTERVAL = 10000;
    private String curCust3gNo = "";
    private long activityVisibleLastTime = System.currentTimeMillis();

    private String curGroupId = "";
    private AtomicBoolean isSending = new AtomicBoolean(false);

    EcLiteGetMsgService() {
        curCust3gNo = ShellContextParamsModule.getInstance().getCurCust3gNo();
    }

    @Override
    void handleMessage(EcLiteServiceMessage msg) {

        switch (msg.what) {
            case 1: {
                remoteNeedUpdate(msg);
            }
            break;
            case 2: {
                remoteGetGroupList(msg);
            }
            break;
            case 3: {
                remoteGetMessageList(msg);
            }
            break;
            case 7: {
                remoteGetPublicAccountGroupList(msg);
            }
            break;
            case 8: {
                remoteGetPublicAccountMessageList(msg);
            }
            break;
            default:
                break;
        }

    }

    // paused once the app has not been visible for more than 10 seconds
    public boolean isPause() {
        boolean paused = false;
        if (EContactApplication.isActivityVisible()) {
            activityVisibleLastTime = System.currentTimeMillis();
        } else {
            if ((System.currentTimeMillis() - activityVisibleLastTime) / 1000 > 10) {
                paused = true;
            }
        }

        return paused;
    }

    private void remoteGetGroupList(EcLiteServiceMessage msg) {
        String lastUpdateTime = msg.getString("lastUpdateTime");
        GroupListRequest req = new GroupListRequest();
        req.setLastUpdateTime(lastUpdateTime);
        GroupListResponse resp = new GroupListResponse();
        HttpRemoter.doRemote(req, resp);
        //更新群组列表
        invokeListener(2, resp);
        //当前打开的讨论组拉取消息
        if (curGroupId != null) {
            for (Group g : resp.getGroups()) {
                if (curGroupId.equals(g.groupId)) {
                    String lut = Cache.getUpdateLastUpdateTime(g.groupId);
                    EcLite.delayGetMessageList(g.groupId, "", lut, 1);
                    break;
                }
            }
        }

    }

    private void remoteGetMessageList(EcLiteServiceMessage msg) {
        String groupId = msg.getString("groupId");
        String userId = msg.getString("userId");
        String lastUpdateTime = msg.getString("lastUpdateTime");
        if (curGroupId != null && curGroupId.equals(groupId) && isSending.get()) {
            sendMessage(msg, 100);
        } else {
            RecordTimelineRequest req = new RecordTimelineRequest();
            req.setGroupId(groupId);
            req.setUserId(userId);
            req.setLastUpdateTime(lastUpdateTime);
            RecordTimelineResponse resp = new RecordTimelineResponse();
            HttpRemoter.doRemote(req, resp);
            EcLite.cache(resp.getGroupId(), resp.getUpdateTime(), resp.getMessageList());
            invokeListener(3, resp);
        }
    }

    private void remoteGetPublicAccountGroupList(EcLiteServiceMessage msg) {
        String publicId = msg.getString("publicId");
        String lastUpdateTime = msg.getString("lastUpdateTime");
        com.dornemex.eas.eclite.message.publicaccount.GroupListRequest req = new com.dornemex.eas.eclite.message.publicaccount.GroupListRequest();

        req.setPublicId(publicId);
        req.setLastUpdateTime(lastUpdateTime);
        com.dornemex.eas.eclite.message.publicaccount.GroupListResponse resp = new com.dornemex.eas.eclite.message.publicaccount.GroupListResponse();
        resp.setPublicId(publicId);
        HttpRemoter.doRemote(req, resp);
        EcLite.cache(publicId, resp.getGroups());
        //保存群组最近更新时间
        if (!StringUtils.isBlank(resp
                .getUpdateTime())) {
            Cache.saveGroupLastFetchTime(publicId, resp
                    .getUpdateTime());
        }

        if (curGroupId != null) {
            for (Group g : resp.getGroups()) {
                if (curGroupId.equals(g.groupId)) {
                    String lut = PublicGroupCacheItem.getUpdateLastUpdateTime(g.groupId);
                    EcLite.delayGetPublicAccountMessageList(g.groupId, publicId, lut, 1);
                    break;
                }
            }
        }

        invokeListener(7, resp);
    }

    private void remoteGetPublicAccountMessageList(EcLiteServiceMessage msg) {
        String groupId = msg.getString("groupId");
        String publicId = msg.getString("publicId");
        String lastUpdateTime = msg.getString("lastUpdateTime");
        if (curGroupId != null && curGroupId.equals(groupId) && isSending.get()) {
            sendMessage(msg, 100);
        } else {
            com.dornemex.eas.eclite.message.publicaccount.RecordTimelineRequest req = new com.dornemex.eas.eclite.message.publicaccount.RecordTimelineRequest();
            req.setGroupId(groupId);
            req.setPublicId(publicId);
            req.setLastUpdateTime(lastUpdateTime);
            RecordTimelineResponse resp = new RecordTimelineResponse();
            HttpRemoter.doRemote(req, resp);
            EcLite.cache(publicId, groupId, resp.getUpdateTime(), resp.getMessageList());
            invokeListener(8, resp);
        }

    }

    private void remoteNeedUpdate(EcLiteServiceMessage msg) {
        boolean active = !isPause();
        String updateTime = Cache.getGroupLastFetchTime(this.curCust3gNo);
        String lastUpdateTime = Cache.getLastUpdateTime(this.curCust3gNo);
        if (active) {
            //检查更新群组列表
            EnterpriseUnCountResponse resp = null;
            try {
                String company = AppSPConfigModule.getInstance().fetchString("switch_company_list");
                List<Enterprise> enterprises = null;
                if (!StringUtils.isBlank(company)) {
                    JSONObject bodyJSON = new JSONObject(company);
                    EnterpriseListResponse response = EnterpriseListResponse.decodeParse(bodyJSON);
                    if (response != null) {
                        enterprises = response.getEnterprises();
                    }
                }
                JSONArray array = new JSONArray();
                for (Enterprise enterprise : enterprises) {
                    array.put(enterprise.userId);
                }
                EnterpriseUnCountRequest req = new EnterpriseUnCountRequest();
                req.setUserId(array);
                req.setUpdateTime(updateTime);
                req.setLastUpdateTime(lastUpdateTime);
                resp = new EnterpriseUnCountResponse();
                HttpRemoter.doRemote(req, resp);

                if (!StringUtils.isStickBlank(Me.get().id) && resp.getUnCounts() != null && resp.getUnCounts().containsKey(Me.get().id)) {
                    boolean isFlag = resp.getUnCounts().get(Me.get().id).flag;
                    if (isFlag) {
                        EcLite.delayGetGroupList(updateTime, 0);
                    }
                    ActivityIntentTools.checkUpdatePersonInfo(AndroidUtils.appCtx(), resp.getUnCounts().get(Me.get().id).addressBookLastUpdateTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (resp != null) {
                invokeListener(1, resp);
            }

        }
        EcLite.delayNeedUpdate(POLLING_INTERVAL);
    }

    public void setCurGroupId(String g) {
        curGroupId = g;
    }

    public void setIsSending(boolean flag) {
        isSending.set(flag);
    }
}
