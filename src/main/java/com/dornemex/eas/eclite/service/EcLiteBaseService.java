/*
 * Gives each subclass its own HandlerThread and Handler. sendMessage queues an
 * EcLiteServiceMessage, and the thread passes jobs to the subclass's handleMessage one at a time.
 * Listeners sit in one static list shared by every service. invokeListener posts to the main
 * looper and calls each listener whose getType matches.
 */
package com.dornemex.eas.eclite.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * EcLite 后台服务的基类：每个服务在自己的后台线程上逐个处理任务，
 * 结果在主线程上交给已注册的同类型监听者
 */
public abstract class EcLiteBaseService {

    /**
     * CopyOnWriteArrayList lets listeners be added or removed, even from inside a callback, while
     * the main thread iterates over them.
     */
    private static final List<EcLiteMessageCallback> listeners = new CopyOnWriteArrayList<EcLiteMessageCallback>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final HandlerThread thread;
    private final Handler handler;

    EcLiteBaseService() {
        // The thread is named after the concrete subclass.
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message m) {
                try {
                    // Any exception is logged with the job type and swallowed, so the worker
                    // thread keeps serving later jobs.
                    EcLiteBaseService.this.handleMessage((EcLiteServiceMessage) m.obj);
                } catch (Exception e) {
                    LogUtil.e("EcLite", "job " + m.what + " failed", e);
                }
            }
        };
    }

    abstract void handleMessage(EcLiteServiceMessage msg);

    /** 将任务加入队列，delay 毫秒后执行 */
    public void sendMessage(EcLiteServiceMessage msg, long delay) {
        // A negative delay is clamped to 0. what is copied from the job so that
        // removeMessages(what) can find it.
        handler.sendMessageDelayed(handler.obtainMessage(msg.what, msg), Math.max(0, delay));
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void removeAllMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroyService() {
        removeAllMessages();
        // After quit, the looper stops and jobs sent later do not run, so callers must drop this
        // instance.
        thread.quit();
    }

    public static void addListener(EcLiteMessageCallback l) {
        // Null and duplicate listeners are ignored.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public static void removeListener(EcLiteMessageCallback l) {
        listeners.remove(l);
    }

    /** 在主线程上将结果交给该类型的监听者 */
    protected void invokeListener(final int what, final Response resp) {
        // Delivery is posted, so listeners run later on the main thread, against the list as it
        // stands at that time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EcLiteMessageCallback l : listeners) {
                    if (l.getType() == what) {
                        l.callback(resp);
                    }
                }
            }
        });
    }
}
