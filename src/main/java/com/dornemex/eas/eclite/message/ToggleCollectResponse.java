package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * Answer of ecLite/convers/toggleCollect.action: only success / error.
 */
public class ToggleCollectResponse extends Response {

    @Override
    protected void decodeBody(JSONObject data) throws Exception {
    }
}
