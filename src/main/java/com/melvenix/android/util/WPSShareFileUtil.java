/*
 * Wraps one shareplay controller for presenting and joining shared slide files in a voice group
 * session, keyed by the current group id. get() builds the single instance and rereads the enable
 * flag from shell config, and every instance action returns early while that flag is off.
 * startSharePlay and joinSharePlay create the controller lazily and report failures to the
 * registered listener; joinSharePlay uses the access code cached per group by cacheAccesCode.
 * Controller callbacks update two flags (sender connected, file being shared) and notify the
 * listener, while checkShareState arms a timed background check that clears those flags and the
 * group's cached code if no state arrives. finishSharePlay stops sharing and cancels that check,
 * and finishAgora also disposes the controller.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import cn.wps.moffice.shareplay.IShareplayControler;
import cn.wps.moffice.shareplay.exception.ShareplayException;
import cn.wps.moffice.shareplay.impl.ShareplayControler;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.agvoice.Agora;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description: 文件共享
 */

public class WPSShareFileUtil {

    /**
     * Refreshed on every get() call and true only when the config value equals "1"; until the
     * first get() it keeps its default of true.
     */
    public static boolean ENABLE_WPS_SHARE = true;

    public static final String ENABLE_SHARE_EXT = "ppt";

    public static final String SHARE_TITLE = "\u0461\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd";

    /**
     * Access code and server per group id: cacheAccesCode writes it, joinSharePlay reads it
     * through getShareInfoByGroup, and the timeout in checkShareState removes the current group's
     * entry.
     */
    private ArrayMap<String, ShareInfo> eachGroupShareCode = new ArrayMap<>();
    private OnSharePlayListener listener;

    private static WPSShareFileUtil mInstance;


    private IShareplayControler shareControler;
    /**
     * Milliseconds the check task sleeps before deciding no state arrived: 12 * 1000 = 12000.
     */
    private int checkTimeOut = 12 * 1000;

    private Context mContext = AndroidUtils.appCtx();
    /**
     * This class only hands the flag out through getDialogShowing and never reads or sets it, so
     * callers share one flag, for example through compareAndSet.
     */
    private AtomicBoolean mDialogShowing = new AtomicBoolean(false);
    private String sharePersonId;

    /**
     * Not static, so each instance holds a reference to the singleton; both fields take the given
     * values as they are, null included.
     */
    public class ShareInfo {
        public String accessCode;
        public String server;
    }

    /**
     * On a first call, initedShareControler sees whatever value the static flag holds at that
     * moment, because the config refresh below runs afterwards.
     */
    public static synchronized WPSShareFileUtil get() {
        if (mInstance == null) {
            synchronized (WPSShareFileUtil.class) {
                mInstance = new WPSShareFileUtil();
                mInstance.initedShareControler();
                mInstance.mContext = AndroidUtils.appCtx();
            }
        }
        // Runs on every call, not only the first, so a config change takes effect the next time
        // any caller fetches the instance.
        ENABLE_WPS_SHARE = ShellSPConfigModule.getInstance().getWpsShareEnable().equals("1");
        return mInstance;
    }

    public void startSharePlay(String filepath) {
        if (!ENABLE_WPS_SHARE) {
            return;
        }
        LogUtil.d("WPSShare", "starPlay file=" + filepath);
        try {
            // The controller is null after an unexpected error or after finishAgora, so it is
            // rebuilt here before use.
            if (shareControler == null) {
                initedShareControler();
            }
            shareControler.startShareplay(filepath, null);
        } catch (ShareplayException e) {
            LogUtil.d("WPSShare", "starPlay exception=" + e);
            if (listener != null)
                listener.onStartFailed(e);
        } catch (Exception e) {
            LogUtil.d("WPSShare", "starPlay exception=" + e);
            if (listener != null)
                listener.onStartFailed(e);
            // Only non-shareplay errors drop the controller, which forces the next start, join or
            // check to build a new one.
            if (shareControler != null)
                shareControler = null;
        }
    }

    public void joinSharePlay() {
        if (!ENABLE_WPS_SHARE) {
            return;
        }
        // The group id comes from the current voice session; with a null id or no cached entry,
        // the join is skipped and the listener is not called.
        ShareInfo si = getShareInfoByGroup(Agora.getInstance().getGroupId());
        if (si != null) {
            String code = si.accessCode;
            String server = si.server;
            LogUtil.d("WPSShare", "joinPlay code=" + code);
            try {
                if (shareControler == null) {
                    initedShareControler();
                }
                shareControler.joinShareplay(code, server);
                // Arms the timeout so that, if no state callback arrives within checkTimeOut, the
                // flags are cleared and this group's cached code is removed.
                checkShareState();
            } catch (ShareplayException e) {
                LogUtil.d("WPSShare", "joinPlay exception=" + e);
                if (listener != null)
                    listener.onJoinFailed(e);
            } catch (Exception e) {
                LogUtil.d("WPSShare", "joinPlay exception=" + e);
                if (listener != null)
                    listener.onJoinFailed(e);
                if (shareControler != null)
                    shareControler = null;
            }
        }
    }

    /**
     * The controller field is cleared even if dispose throws, so later calls rebuild it.
     */
    public void finishAgora() {
        if (!ENABLE_WPS_SHARE) {
            return;
        }
        LogUtil.d("WPSShare", "finishAgora");
        finishSharePlay();
        if (shareControler != null) {
            try {
                shareControler.dispose();
            } catch (Exception e) {
            }
            shareControler = null;
        }
    }

    public void finishSharePlay() {
        if (!ENABLE_WPS_SHARE) {
            return;
        }
        LogUtil.d("WPSShare", "finishShareplay");
        if (shareControler != null) {
            try {
                shareControler.finishShareplay();
            } catch (Exception e) {
            }
        }
        // After this, backToSharePlay returns false until a new access code or connecting code
        // sets the flag again.
        wpsSenderSuccess.set(false);
        // Cancels the pending state check so it cannot clear the flags or the cached code after
        // the share has ended.
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mStateTaskId, true);
    }

    /**
     * Only when the sender is marked connected does it return to the running share, re-arm the
     * state check and return true, telling the caller to keep its return button shown.
     */
    public boolean backToSharePlay() {
        if (!ENABLE_WPS_SHARE) {
            return false;
        }
        boolean isShowBtn = false;
        if (wpsSenderSuccess.get()) {
            if (shareControler != null) {
                try {
                    shareControler.backToShareplay();
                } catch (Exception e) {
                }
            }
            checkShareState();
            isShowBtn = true;
        }
        return isShowBtn;
    }

    /**
     * The controller answers through onReceiveState; only one timeout task runs at a time, since a
     * new one starts only while mStateTaskId is -1.
     */
    public void checkShareState() {
        if (!ENABLE_WPS_SHARE) {
            return;
        }
        if (shareControler == null) {
            initedShareControler();
        }
        try {
            shareControler.checkShareplayState();
        } catch (Exception e) {
        }
        if (mStateTaskId == -1) {
            // Cleared before the wait, so only a state callback that arrives after this point
            // counts.
            hasReceivedState = false;
            mStateTaskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
                @Override
                public void success(Object params) {
                    // Runs after the full 12000 ms sleep; if any state arrived meanwhile nothing
                    // changes, otherwise both flags are cleared and the current group's code is
                    // removed so a later join cannot reuse it.
                    mStateTaskId = -1;
                    if (!hasReceivedState) {
                        wpsSenderSuccess.set(false);
                        wpsFileSharing.set(false);
                        removeAccesCode(Agora.getInstance().getGroupId());
                    }
                }

                @Override
                public void run(Object params) throws AbsException {
                    SystemClock.sleep(checkTimeOut);
                }

                @Override
                public void fail(Object params, AbsException exception) {
                    // Resetting the id here lets the next checkShareState start a new check.
                    mStateTaskId = -1;
                }
            });
        }

    }

    /**
     * Set by onReceiveState and read by the timeout task to tell whether any state arrived during
     * the wait.
     */
    private boolean hasReceivedState = false;
    /**
     * -1 means no check task is pending; otherwise it holds the id returned by the task manager,
     * and success and fail reset it to -1.
     */
    private int mStateTaskId = -1;

    /**
     * Returns false only when sharing is disabled, and true whether the controller was just built
     * or already existed; the callback below drives both flags.
     */
    private boolean initedShareControler() {
        if (!ENABLE_WPS_SHARE) {
            return false;
        }
        if (shareControler == null) {
            IShareplayControler.ReceiverCallback cb = new IShareplayControler.ReceiverCallback() {
                @Override
                public void onReceive(String accessCode, String server) {
                    // A null access code is ignored; otherwise the sender is marked connected and
                    // the listener gets the code and server along with the current group id.
                    if (accessCode != null) {
                        wpsSenderSuccess.set(true);
                        if (listener != null)
                            listener.onShareStart(Agora.getInstance().getGroupId(), accessCode, server);
                    }
                }

                @Override
                public void onReceiveState(int state) {
                    hasReceivedState = true;
                    if (state == 3) {//共享中
                        wpsFileSharing.set(true);
                        // A sharing state makes the timeout unnecessary, so the pending check is
                        // cancelled.
                        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mStateTaskId, true);
                    } else if (state == 2) {//停止共享
                        wpsFileSharing.set(false);
                        boolean isFinish = wpsSenderSuccess.get();
                        if (isFinish) {
                            if (listener != null)
                                listener.onShareStop(Agora.getInstance().getGroupId());
                            wpsSenderSuccess.set(false);
                        }
                    } else if (state == 4) {
                        wpsFileSharing.set(false);
                        boolean isFinish = wpsSenderSuccess.get();
                        if (isFinish) {
                            if (listener != null)
                                listener.onShareStop(Agora.getInstance().getGroupId());
                            wpsSenderSuccess.set(false);
                        }
                    }
                }

                @Override
                public void onReceiveConnCode(int code) {
                    // Codes other than 0 and 1 leave the flag unchanged.
                    if (code == 1) {//Share Disconnect,更新按钮
                        wpsSenderSuccess.set(false);
                    } else if (code == 0) {//Share connecting,更新按钮
                        wpsSenderSuccess.set(true);
                    }
                }
            };


            shareControler = new ShareplayControler(mContext, cb);
        }
        return true;
    }


    /**
     * Overwrites any earlier entry for the same group id.
     */
    public void cacheAccesCode(String groupId, String accesCode, String server) {
        ShareInfo si = new ShareInfo();
        si.accessCode = accesCode;
        si.server = server;
        eachGroupShareCode.put(groupId, si);
    }

    public void removeAccesCode(String groupid) {
        eachGroupShareCode.remove(groupid);
    }

    public ShareInfo getShareInfoByGroup(String groupid) {
        // A null id returns null without touching the map.
        if (groupid == null) return null;
        return eachGroupShareCode.get(groupid);
    }

    public void setListener(OnSharePlayListener listener) {
        this.listener = listener;
    }

    /**
     * This class ignores the boolean results of onShareStart and onShareStop.
     */
    public interface OnSharePlayListener {
        void onStartFailed(Exception e);

        void onJoinFailed(Exception e);

        boolean onShareStart(String groupId, String code, String server);

        boolean onShareStop(String groupId);
    }

    /**
     * Returns the same AtomicBoolean every time, so a value set through it is seen by all callers.
     */
    public synchronized AtomicBoolean getDialogShowing() {
        return mDialogShowing;
    }

    public synchronized String getSharePersonId() {
        return sharePersonId;
    }

    public synchronized void setSharePersonId(String sharePersonId) {
        this.sharePersonId = sharePersonId;
    }

    /**
     * 是否可以共享wps文件
     * @param fileName 如果 .pptx .ppt .dpt .pptm .potm .potx .pot .pps .ppsx
     * @return 如果WPS可以共享则true 否则false
     * */
    public static boolean fileCanShare(String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)
                && fileName.contains(".")) {
            // Takes the text after the last dot and compares it, ignoring case, against nine slide
            // extensions; "Deck.PPTX" gives true, while "report.pdf", "ppt" (no dot) or "deck."
            // (empty extension) give false.
            String file_type = fileName.substring(fileName.lastIndexOf(".") + 1);
            if ("pptx".equalsIgnoreCase(file_type) || "ppt".equalsIgnoreCase(file_type)
                    || "pot".equalsIgnoreCase(file_type) || "potx".equalsIgnoreCase(file_type)
                    || "pps".equalsIgnoreCase(file_type) || "ppsx".equalsIgnoreCase(file_type)
                    || "dpt".equalsIgnoreCase(file_type) || "pptm".equalsIgnoreCase(file_type)
                    || "potm".equalsIgnoreCase(file_type)) {//如果是PPT文件的几种格式
                result = true;
            }
        }
        return result;
    }


    private AtomicBoolean wpsSenderSuccess = new AtomicBoolean(false);
    private AtomicBoolean wpsFileSharing = new AtomicBoolean(false);


    /**
     * 共享或打开时判断wps是否安装
     */
    public static boolean isWpsInstalled(final Activity activity, final boolean shouldFinish) {
        // Returns false as soon as the dialog is shown, without waiting for a choice; both buttons
        // finish the activity when shouldFinish is true, and the second also opens the market page
        // for the package first.
        boolean result = true;
        if (!com.dornemex.eas.eclite.ui.utils.AndroidUtils.isAppInstalledByPkg(activity, "cn.wps.moffice_eng")) {
            DialogFactory.showMyDialog2Btn(activity, "\ufffd\ufffd\u0730\ufffd\ufffd\u02be",
                String.format("\ufffd\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\u05f0%s,\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd\u0630\ufffd\u05f0?",
                    "\u91d1\u5c71WPS"), "\u0221\ufffd\ufffd",
                new MyDialogBase.onBtnClickListener() {

                    @Override
                    public void onBtnClick(View v) {
                        if (shouldFinish) {
                            activity.finish();
                        }
                    }
                }, "\u0237\ufffd\ufffd",
                new MyDialogBase.onBtnClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        ActivityIntentTools.gotoAppMarketWithPkgName(
                            activity,
                            "cn.wps.moffice_eng");
                        if (shouldFinish) {
                            activity.finish();
                        }
                    }
                });
            result = false;
        }
        return result;
    }
}
