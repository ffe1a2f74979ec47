/*
 * Queues HTTP engines by priority and runs no more than a fixed number of them at once on a thread
 * pool. putHttpEngine wraps a packet in a GJHttpEngine, clamps its priority, and runs the packet
 * builder over every packet in the link. It then either starts the engine at once or appends it to
 * one of four per-priority waiting lists. When an engine finishes, onRunningFinish drops it from
 * the running list and starts the highest-priority waiting engine, or cancels everything if the
 * request failed and bCancelIfRequestFail is set. Lookups and cancels search the running list
 * first, then the waiting lists.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.util.GJLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;

/**
 * HttpEngine管理器 功能：管理HttpEngine，按优先级排队执行请求
 * 
 */
public class GJConcurrentHttpEngineManager extends GJHttpEngineManager {

    public static final int GJHTTPTASK_PRIORITY_LOW = 0;

    public static final int GJHTTPTASK_PRIORITY_DEFAULT = 1;

    public static final int GJHTTPTASK_PRIORITY_HIGH = 2;

    public static final int GJHTTPTASK_PRIORITY_MAX = 3;

    /**
     * Upper bound for maxTaskNum; the constructor accepts only 1 to 15 inclusive.
     */
    public static final int MAXCORE = 15; // 最多并发数

    /**
     * Used both as the thread pool size and as the cap on mRunningEngineLists checked in
     * putHttpEngine.
     */
    private int iCoreTask = 0; // 设置并发量

    /**
     * Indexed by priority 0 to 3; each list is FIFO, since addToPreList appends and getNextEngine
     * takes index 0.
     */
    private LinkedList<ArrayList<GJHttpEngine>> mPreEngineArrayLists;

    public GJConcurrentHttpEngineManager(int maxTaskNum) {

        // Zero, negative or above MAXCORE values throw before any field is set, so no pool is
        // created.
        if (maxTaskNum > MAXCORE || maxTaskNum <= 0) {
            throw new RuntimeException(String.format("maxTaskNum exception,The maxTaskNum of value should be in 0 and %d.", MAXCORE));
        }
        iCoreTask = maxTaskNum;
        mExecutorService = Executors.newFixedThreadPool(iCoreTask);
        mRunningEngineLists = new LinkedList<GJHttpEngine>();
        mPreEngineArrayLists = new LinkedList<ArrayList<GJHttpEngine>>();
        // Builds GJHTTPTASK_PRIORITY_MAX + 1 = 4 lists, so any priority clamped to 0..3 always has
        // a list to index.
        for (int i = 0; i < GJHTTPTASK_PRIORITY_MAX + 1; i++) {
            mPreEngineArrayLists.add(new ArrayList<GJHttpEngine>());
        }
    }

    @Override
    public void cancelAll() {
        // Running engines are cancelled and cleared under the running-list lock; the waiting lists
        // are handled afterwards, level by level.
        synchronized (mRunningEngineLists) {
            for (int i = 0; i < mRunningEngineLists.size(); i++) {
                mRunningEngineLists.get(i).cancel(true);
            }
            mRunningEngineLists.clear();
        }
        ArrayList<GJHttpEngine> tempList;
        for (int i = 0; i < GJHTTPTASK_PRIORITY_MAX + 1; i++) {
            tempList = mPreEngineArrayLists.get(i);
            for (int j = 0; j < tempList.size(); j++) {
                tempList.get(j).cancel(true);
            }
            tempList.clear();
        }
    }

    /**
     * 根据http请求Id 获取 httpEngine。
     */
    public GJHttpEngine getHttpEng(int id) {
        // Running engines are searched before waiting ones; null means the id is in neither.
        GJHttpEngine result = getRunningHttpEng(id);
        if (result == null) {
            result = getPreHttpEng(id);
        }
        return result;
    }

    private GJHttpEngine getRunningHttpEng(int id) {
        GJHttpEngine result = null;
        synchronized (mRunningEngineLists) {
            Iterator<GJHttpEngine> itor = mRunningEngineLists.iterator();
            GJHttpEngine httpEng;
            while (itor.hasNext()) {
                httpEng = itor.next();
                if (httpEng.getId() == id) {
                    result = httpEng;
                    break;
                }
            }
        }
        return result;
    }

    private GJHttpEngine getPreHttpEng(int id) {
        GJHttpEngine result = null;
        synchronized (mPreEngineArrayLists) {
            ArrayList<GJHttpEngine> tempArrayList;
            // Levels are scanned from 0 upward, and the first engine with a matching id is
            // returned.
            for (int i = 0; i < GJHTTPTASK_PRIORITY_MAX + 1; i++) {
                tempArrayList = mPreEngineArrayLists.get(i);
                Iterator<GJHttpEngine> itor = tempArrayList.iterator();
                GJHttpEngine httpEng;
                while (itor.hasNext()) {
                    httpEng = itor.next();
                    if (httpEng.getId() == id) {
                        result = httpEng;
                        break;
                    }
                }
                // Ends the outer level loop as soon as the inner loop has found a match.
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean cancelById(int id, boolean mayInterruptIfRunning) {
        boolean result;
        // The engine is removed from its list before cancel is called, and the result is cancel's
        // own return value, or false when the id is found nowhere.
        GJHttpEngine httpEng = getRunningHttpEng(id);
        if (httpEng != null) {
            removeFromRunningList(httpEng);
            result = httpEng.cancel(mayInterruptIfRunning);
        }
        else {
            httpEng = getPreHttpEng(id);
            if (httpEng != null) {
                removeFromPreList(httpEng);
                result = httpEng.cancel(mayInterruptIfRunning);
            }
            else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void cancelByContext(Context context, boolean mayInterruptIfRunning) {
        synchronized (mRunningEngineLists) {
            for (int i = mRunningEngineLists.size() - 1; i >= 0; i--) {
                GJHttpEngine httpEng = mRunningEngineLists.get(i);
                // Engines match by the hashCode of their Context, not by identity. The loop runs
                // backwards so that remove(i) shifts only entries already visited.
                if (httpEng.getContext().hashCode() == context.hashCode()) {
                    httpEng.cancel(mayInterruptIfRunning);
                    mRunningEngineLists.remove(i);
                }
            }
        }
        synchronized (mPreEngineArrayLists) {
            ArrayList<GJHttpEngine> tempArrayList;
            for (int i = 0; i < GJHTTPTASK_PRIORITY_MAX + 1; i++) {
                tempArrayList = mPreEngineArrayLists.get(i);
                for (int j = tempArrayList.size() - 1; j >= 0; j--) {
                    GJHttpEngine httpEng = tempArrayList.get(j);
                    if (httpEng.getContext().hashCode() == context.hashCode()) {
                        httpEng.cancel(mayInterruptIfRunning);
                        tempArrayList.remove(j);
                    }
                }
            }
        }
    }

    private GJHttpEngine getNextEngine() {
        GJHttpEngine result = null;
        synchronized (mPreEngineArrayLists) {
            ArrayList<GJHttpEngine> tempArrayList;
            // Scans from priority 3 down to 0 and takes the oldest entry of the first non-empty
            // list; returns null when all four lists are empty.
            for (int i = GJHTTPTASK_PRIORITY_MAX; i >= 0; i--) {
                tempArrayList = mPreEngineArrayLists.get(i);
                if (tempArrayList.size() > 0) {
                    result = tempArrayList.remove(0);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 设置http请求
     * 
     * @param httpObj
     *            执行的请求及参数
     * @param context
     *            执行请求所用的 Context
     * @param response
     *            结果
     * @param inProgressListener
     *            接收数据 回调
     * @param outProgressListener
     *            发送数据回调
     * @param priority
     *            此请求优先级
     * @return Id 可用来终止 http请求
     */
    public int putHttpEngine(GJHttpBasePacket httpObj, Context context, GJHttpCallBack<GJHttpBasePacket> response, GJHttpProgressListener inProgressListener,
            GJHttpProgressListener outProgressListener, int priority) {

        // Stays -1 when context is null; in that case the callback, if any, gets onFail with id -1
        // and no engine is created.
        int result = -1;
        if (context == null) {
            if (response != null)
                response.onFail(-1, httpObj, new AbsException("context cant not be null!"));
        }
        else {
            GJHttpEngine httpEngine = new GJHttpEngine(GJHttpEngineManager.getHttpEngineAtomicID(), httpObj, this, context, response, inProgressListener, outProgressListener);
			if (httpObj.heads != null
					&& !httpObj.heads.isEmpty()) {
				httpEngine.setHead(httpObj.heads);

			}
            // Clamps into 0..3. For example, 7 gives min(7,3)=3 and then max(0,3)=3, while -2
            // gives min(-2,3)=-2 and then max(0,-2)=0.
            httpEngine.setPriority(Math.max(GJHTTPTASK_PRIORITY_LOW, Math.min(priority, GJHTTPTASK_PRIORITY_MAX)));
            
            // 对链接中的每个请求包调用构建器
            if (mBoPacketBuilder != null) {
                // The do-while calls the builder for the head packet and then for each following
                // packet until getNextBasePacket returns null.
                GJHttpBasePacket linkPacket = httpObj;
                do {
                    mBoPacketBuilder.BOPacketBuilder(this, linkPacket, httpEngine);
                    linkPacket = linkPacket.getNextBasePacket();
                } while (linkPacket != null);
            }
            
            // Runs at once only if a slot is free and no engine waits at the same or higher
            // priority. A new priority-1 request therefore queues behind a waiting priority-1 or
            // priority-2 one, which keeps order within a level.
            if (mRunningEngineLists.size() < iCoreTask && isShouldRun(httpEngine.getPriority())) {
                runTask(httpEngine);
            }
            else {
                addToPreList(httpEngine);
            }
            
            GJLog.w("GJConcurrentHttpEngineManager", "hashCode:" + context.hashCode() + " class:" + context.getClass().getSimpleName());
            // The engine's id is what cancelById and getHttpEng later use to find it.
            result = httpEngine.getId();
        }
        return result;
    }

    @Override
    public void onRunningFinish(GJHttpEngine httpEng, boolean bCancel) {
        GJHttpEngine httpEngine;

        removeFromRunningList(httpEng);
        // Failure is judged by isRequestSuccess on the engine's last response code. A cancelled
        // engine has HTTP_CANCEL (-998), which that method does not list, so it counts as success
        // here and lets the next engine start.
        if (!httpEng.isRequestSuccess(httpEng.getResponseCode()) && bCancelIfRequestFail) {
            cancelAll();
        }
        else {
            // Starts exactly one waiting engine per finished one, so the number of running engines
            // never grows past what putHttpEngine allowed.
            httpEngine = getNextEngine();
            if (httpEngine != null) {
                runTask(httpEngine);
            }
        }
    }

    @Override
    protected void runTask(GJHttpEngine httpEngine) {
        // The engine is added before executeOnExecutor so that onRunningFinish, called when it
        // completes, can find and remove it.
        synchronized (mRunningEngineLists) {
            mRunningEngineLists.add(httpEngine);
        }
        httpEngine.executeOnExecutor(mExecutorService);
    }

    @Override
    protected boolean removeFromRunningList(GJHttpEngine httpEngine) {
        synchronized (mRunningEngineLists) {
            return mRunningEngineLists.remove(httpEngine);
        }
    }

    protected boolean removeFromPreList(GJHttpEngine httpEngine) {
        // The list is chosen by the engine's current priority, so calling setPriority after
        // queuing makes this look in the wrong list and return false.
        ArrayList<GJHttpEngine> preList = mPreEngineArrayLists.get(httpEngine.getPriority());
        return preList.remove(httpEngine);
    }

    private void addToPreList(GJHttpEngine httpEngine) {

        ArrayList<GJHttpEngine> preList = mPreEngineArrayLists.get(httpEngine.getPriority());
        preList.add(httpEngine);
    }

    /**
     * Returns false if any list at this priority or above is non-empty. For example, priority 1
     * with one engine waiting at level 3 gives false.
     */
    private boolean isShouldRun(int priority) {
        ArrayList<GJHttpEngine> arrayList;
        boolean result = true;
        for (int i = priority; i < GJHTTPTASK_PRIORITY_MAX + 1; i++) {
            arrayList = mPreEngineArrayLists.get(i);
            if (arrayList.size() > 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        // Cancels every running and waiting engine when the manager is garbage-collected.
        cancelAll();
        super.finalize();
    }
}
