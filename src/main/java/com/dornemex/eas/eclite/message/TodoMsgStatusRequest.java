package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Saves the state of a message of the todo account: read, and its todo status (done once handled).
 */
public class TodoMsgStatusRequest extends Request {
    private String msgId;
    private String todoStatus;

    @Override
    public Pair[] getParams() {
        return Pair.p("msgId", msgId).p("todoStatus", todoStatus).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/todoMsgStatus.action");
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTodoStatus(String todoStatus) {
        this.todoStatus = todoStatus;
    }
}
