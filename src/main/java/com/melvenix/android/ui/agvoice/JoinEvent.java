/*
 * Carries one channel event whose type decides which fields are set. The constructors cover
 * joining the channel, another member joining or leaving, and the member list. The chained init
 * methods turn an empty event into a failure or a leave with an error code.
 */
package com.melvenix.android.ui.agvoice;

/**
 * 频道事件：-1 加入失败，0 已离开，1 加入成功，2 频道成员列表，3 有人加入，4 有人离开
 */
public class JoinEvent {

    private int type;
    private String channelId;
    private String account;
    private int uid;
    private int ecode;
    private String[] accounts;
    private int[] uids;

    public JoinEvent() {
    }

    /** 自己加入了频道 */
    public JoinEvent(int type, String channelId) {
        this.type = type;
        this.channelId = channelId;
    }

    /** 其他成员加入或离开 */
    public JoinEvent(int type, String account, int uid) {
        this.type = type;
        this.account = account;
        this.uid = uid;
    }

    /** 频道当前的成员列表 */
    public JoinEvent(String[] accounts, int[] uids) {
        // The member-list constructor always uses type 2.
        this.type = 2;
        this.accounts = accounts;
        this.uids = uids;
    }

    /**
     * Returns this so an event can be built in one expression, e.g. new
     * JoinEvent().initJoinFailed(channel, code).
     */
    public JoinEvent initJoinFailed(String channelId, int ecode) {
        this.type = -1;
        this.channelId = channelId;
        this.ecode = ecode;
        return this;
    }

    public JoinEvent initLeaved(String channelId, int ecode) {
        this.type = 0;
        this.channelId = channelId;
        this.ecode = ecode;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getAccount() {
        return account;
    }

    public String[] getAccounts() {
        return accounts;
    }
}
