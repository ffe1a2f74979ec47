package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * Answer of ecLite/convers/delGroupRecord.action: only success / error.
 */
public class DelGroupRecordResponse extends Response {

    @Override
    protected void decodeBody(JSONObject data) throws Exception {
    }
}
