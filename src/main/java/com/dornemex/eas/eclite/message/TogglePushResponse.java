package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * Answer of ecLite/convers/togglePush.action: only success / error.
 */
public class TogglePushResponse extends Response {

    @Override
    protected void decodeBody(JSONObject data) throws Exception {
    }
}
