/*
 * Static front for three background workers, each created on first use: a fetch worker for polling
 * and list or history pulls, a send worker and a cache worker. Each public method packs its
 * arguments into an EcLiteServiceMessage whose what code selects the job. Fetch and send jobs are
 * queued on their worker, while cache jobs run right away. Results reach the listeners registered
 * by type in EcLiteBaseService. The fetch worker is created together with a listener that saves
 * the group list update time. removeNeed drops pending polls and sends; destroy ends every worker
 * and clears the fields, so the next call builds new ones.
 */
package com.dornemex.eas.eclite.service;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.List;

/**
 * 消息引擎的入口：三个后台工作者分别负责拉取（会话列表轮询、消息记录）、发送和写缓存。
 * 消息类型（what）：1 检查更新（轮询），2 会话列表，3 消息记录，4 缓存会话，5 缓存消息，6 发送消息，
 * 7 公共号会话列表，8 公共号消息记录，9 缓存公共号会话。结果按类型在主线程回调给注册的监听者。
 * 拉取的结果在拉取线程上写完缓存才回调，监听者从缓存重读时已能读到。
 */
public class EcLite {

    private static EcLiteGetMsgService getMsgService;
    private static EcLiteSendMsgService sendMsgService;
    private static EcLiteCacheService cacheService;

    /** 会话列表拉取成功后记下本次的更新时间，下次轮询只取增量 */
    private static final EcLiteMessageCallback groupListTimeKeeper = new EcLiteMessageCallback() {
        @Override
        public void callback(Response r) {
            // Relies on every type 2 result being a GroupListResponse. A failed reply or a blank
            // update time leaves the saved time unchanged.
            GroupListResponse resp = (GroupListResponse) r;
            if (resp.isOk() && !StringUtils.isBlank(resp.getUpdateTime())) {
                Cache.saveGroupLastFetchTime(resp.getUpdateTime());
            }
        }

        @Override
        public int getType() {
            return 2;
        }
    };

    /**
     * Synchronized so that concurrent first calls cannot build two fetch workers. The time keeper
     * is registered only when a worker is created.
     */
    private static synchronized EcLiteGetMsgService getMsg() {
        if (getMsgService == null) {
            getMsgService = new EcLiteGetMsgService();
            EcLiteBaseService.addListener(groupListTimeKeeper);
        }
        return getMsgService;
    }

    private static synchronized EcLiteSendMsgService send() {
        if (sendMsgService == null) {
            sendMsgService = new EcLiteSendMsgService();
        }
        return sendMsgService;
    }

    private static synchronized EcLiteCacheService cacheWorker() {
        if (cacheService == null) {
            cacheService = new EcLiteCacheService();
        }
        return cacheService;
    }

    public static void addListener(EcLiteMessageCallback l) {
        EcLiteBaseService.addListener(l);
    }

    public static void removeListener(EcLiteMessageCallback l) {
        EcLiteBaseService.removeListener(l);
    }

    /** 轮询：delay 毫秒后检查是否有新消息（检查完成后自动安排下一次） */
    public static void delayNeedUpdate(int delay) {
        EcLiteGetMsgService s = getMsg();
        // Removing queued type 1 jobs first keeps only the latest request. Calling with 5000 and
        // then 1000 leaves a single check after 1000 ms.
        s.removeMessages(1);
        s.sendMessage(new EcLiteServiceMessage(1), delay);
    }

    public static void delayGetGroupList(String lastUpdateTime, int delay) {
        EcLiteGetMsgService s = getMsg();
        // Likewise, only the newest pending group list pull remains.
        s.removeMessages(2);
        s.sendMessage(new EcLiteServiceMessage(2).put("lastUpdateTime", lastUpdateTime), delay);
    }

    public static void delayGetMessageList(String groupId, String userId, String lastUpdateTime, int delay) {
        // History pulls are not de-duplicated: each call queues another job until
        // removeAllGetMsgMessage clears them.
        getMsg().sendMessage(new EcLiteServiceMessage(3).put("groupId", groupId).put("userId", userId)
                .put("lastUpdateTime", lastUpdateTime), delay);
    }

    public static void delayGetPublicAccountGroupList(String publicId, String lastUpdateTime, int delay) {
        getMsg().sendMessage(new EcLiteServiceMessage(7).put("publicId", publicId)
                .put("lastUpdateTime", lastUpdateTime), delay);
    }

    public static void delayGetPublicAccountMessageList(String groupId, String publicId, String lastUpdateTime,
            int delay) {
        getMsg().sendMessage(new EcLiteServiceMessage(8).put("groupId", groupId).put("publicId", publicId)
                .put("lastUpdateTime", lastUpdateTime), delay);
    }

    /** 取消还没执行的拉取消息记录任务（进入新的会话前） */
    public static void removeAllGetMsgMessage() {
        EcLiteGetMsgService s = getMsg();
        // Clears both group history (3) and public account history (8) jobs.
        s.removeMessages(3);
        s.removeMessages(8);
    }

    /** 停止轮询和还没执行的发送（退出登录前） */
    public static synchronized void removeNeed() {
        // Tests the fields directly instead of calling getMsg or send, so stopping never creates a
        // worker.
        if (getMsgService != null) {
            getMsgService.removeMessages(1);
        }
        if (sendMsgService != null) {
            sendMsgService.removeMessages(6);
        }
    }

    /** 结束所有工作者；之后再调用会重新创建 */
    public static synchronized void destroy() {
        if (getMsgService != null) {
            // destroyService drops queued jobs and quits the thread. The time keeper is removed
            // with it and is added again with the next worker. Listeners added through addListener
            // stay registered.
            getMsgService.destroyService();
            getMsgService = null;
            EcLiteBaseService.removeListener(groupListTimeKeeper);
        }
        if (sendMsgService != null) {
            sendMsgService.destroyService();
            sendMsgService = null;
        }
        if (cacheService != null) {
            cacheService.destroyService();
            cacheService = null;
        }
    }

    /** 当前打开的会话：会话列表更新时顺带拉取它的消息 */
    public static void setCurrentGroupId(String groupId) {
        // Creates the fetch worker if none exists yet.
        getMsg().setCurGroupId(groupId);
    }

    /** 正在发送时，当前会话的消息记录拉取稍后再做 */
    public static void setSending(boolean sending) {
        getMsg().setIsSending(sending);
    }

    /** 发送一条消息，结果以类型 6 回调（SendResponse，带原消息） */
    public static void sendMessage(SendMessageItem msg) {
        // Queued with no delay on the send worker, so sends run one at a time in call order.
        send().sendMessage(new EcLiteServiceMessage(6).put("SendMsg", msg), 0);
    }

    /** 缓存讨论组的消息记录 */
    public static void cache(String groupId, String lastUpdateTime, List<RecMessageItem> msgs) {
        // A null list is ignored and no job is created.
        if (msgs == null) {
            return;
        }
        // Calls handleMessage directly rather than sendMessage, so the cache job runs at once on
        // the calling thread, not on the cache worker's thread.
        cacheWorker().handleMessage(new EcLiteServiceMessage(5).put("groupId", groupId)
                .put("lastUpdateTime", lastUpdateTime).put("msg", msgs));
    }

    /** 缓存公共号的消息记录 */
    public static void cache(String publicId, String groupId, String lastUpdateTime, List<RecMessageItem> msgs) {
        if (msgs == null) {
            return;
        }
        // Same type 5 as the group cache; only the extra publicId key tells the two apart.
        cacheWorker().handleMessage(new EcLiteServiceMessage(5).put("publicId", publicId).put("groupId", groupId)
                .put("lastUpdateTime", lastUpdateTime).put("msg", msgs));
    }

    /** 缓存公共号的会话列表 */
    public static void cache(String publicId, List<Group> groups) {
        if (groups == null) {
            return;
        }
        // Also runs directly on the calling thread.
        cacheWorker().handleMessage(new EcLiteServiceMessage(9).put("publicId", publicId).put("groups", groups));
    }
}
