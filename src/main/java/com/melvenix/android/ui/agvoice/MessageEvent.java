/*
 * Carries one signaling-message event for a voice call. Each constructor sets a type code (send
 * success, send error, received or locally received), and the received forms also parse the raw
 * JSON into an AgoraMessage. The is* checks read that parsed message to recognise control commands
 * by their content string. genQuitMessage builds a quit command locally and wraps it as a
 * TYPE_LOCAL_RECEIVE event.
 */
package com.melvenix.android.ui.agvoice;

import androidx.annotation.NonNull;

import com.dornemex.eas.eclite.model.Me;

public class MessageEvent {
    public static final int TYPE_SEND_ERROR = 0;
    public static final int TYPE_SEND_SUCCESS = 1;
    public static final int TYPE_RECEIVE = 2;
    public static final int TYPE_LOCAL_RECEIVE = 3;

    /**
     * Content strings that the is* checks compare with the parsed message content; equals makes
     * the match exact and case-sensitive.
     */
    public static final String QUIT = "quit";
    public static final String DISABLEMIC = "disablemic";
    //分享文件
    public static final String SHAREFILE = "fileShare";
    public static final String SHAREFILE_FINISH = "fileShareFinished";

    private int type;
    private String msgId;
    private String channelId;
    private int ecode;
    private String account;
    private int uid;    //rtc uid

    //接收到的原始消息json
    private String msg;
    /**
     * Parsed form of msg, or the message passed in directly; it is null when the event is built
     * from a bare id, so every is* check tests it first.
     */
    private AgoraMessage am;

    /**
     * Send success: only msgId is set, and every other field keeps its default zero or null.
     */
    public MessageEvent(String msgId) {
        type = TYPE_SEND_SUCCESS;
        this.msgId = msgId;
    }

    /**
     * With a null message, msgId stays null.
     */
    public MessageEvent(int type,AgoraMessage am){
        this.type = type;
        this.am = am;
        if (am!=null){
            this.msgId = am.getId();
        }
    }

    public MessageEvent(String msgId, int error) {
        type = TYPE_SEND_ERROR;
        this.msgId = msgId;
        ecode = error;
    }

    /**
     * The JSON is parsed once here, so am reflects msg only as of construction; a later setMsg
     * does not reparse it.
     */
    public MessageEvent(String channelId, String account, int uid, String msg) {
        type = TYPE_RECEIVE;
        this.channelId = channelId;
        this.account = account;
        this.uid = uid;
        this.msg = msg;
        this.am = AgoraMessage.parseJson(msg);
    }

    /**
     * Same parsing as the receive constructor, but with a caller-chosen type and no channel,
     * account or uid.
     */
    public MessageEvent(int type,String msg) {
        this.type = type;
        this.msg = msg;
        this.am = AgoraMessage.parseJson(msg);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getEcode() {
        return ecode;
    }

    public void setEcode(int ecode) {
        this.ecode = ecode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AgoraMessage getAm() {
        return am;
    }

    public void setAm(AgoraMessage am) {
        this.am = am;
    }

    /**
     * True only if all of these hold: am exists, its type is 0, its content is exactly quit, its
     * creator equals organizer, and the id that Me returns for that creator differs from the
     * creator. The && chain short-circuits, so no later check runs on a null am.
     */
    public boolean isQuit(@NonNull String organizer){
        return this.am != null &&
                this.am.getType() == 0 &&
                QUIT.equals(this.am.getContent()) &&
                organizer.equals(this.am.getCreateBy()) &&
                //会议主持人不能退出当前
                !Me.get().getIdByCallOrganizer(this.am.getCreateBy()).equals(this.am.getCreateBy());
    }

    public boolean isDisableMic(@NonNull String organizer){
        return this.am != null &&
                this.am.getType() == 0 &&
                DISABLEMIC.equals(this.am.getContent()) &&
                organizer.equals(this.am.getCreateBy()) &&
                //会议主持人不能撤销自己已开启的麦克风
                !Me.get().getIdByCallOrganizer(this.am.getCreateBy()).equals(this.am.getCreateBy());
    }

    /**
     * Unlike isQuit and isDisableMic, there is no organizer match here; any creator passes as long
     * as the Me check differs.
     */
    public boolean isShareFileMsg(){
        return this.am != null &&
                this.am.getType() == 0 &&
                SHAREFILE.equals(this.am.getContent()) &&
                //忽略自己发出的消息
                !Me.get().getIdByCallOrganizer(this.am.getCreateBy()).equals(this.am.getCreateBy());
    }
    public boolean isFinishShare(){
        return this.am != null &&
                this.am.getType() == 0 &&
                SHAREFILE_FINISH.equals(this.am.getContent()) &&
                //忽略自己发出的消息
                !Me.get().getIdByCallOrganizer(this.am.getCreateBy()).equals(this.am.getCreateBy());
    }

    /**
     * Concatenates a JSON string with type 0, the quit content, a fixed createtime and organizer
     * as createby, then parses it into a local-receive event.
     */
    public static MessageEvent genQuitMessage(@NonNull String organizer){
        String msg = "{\"type\": \"0\"," +
                "\"content\": \""+ QUIT +"\", " +
                "\"createtime\": \""+"12345678"+"\"," +
                "\"createby\": \""+organizer+"\"}";
        return new MessageEvent(TYPE_LOCAL_RECEIVE,msg);
    }
}
