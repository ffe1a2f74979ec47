package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * Answer of ecLite/convers/todoMsgStatus.action: only success / error.
 */
public class TodoMsgStatusResponse extends Response {

    @Override
    protected void decodeBody(JSONObject data) throws Exception {
    }
}
