/*
 * decodeBody is empty, and the reply carries only success or failure.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 语音会议状态更新的答复，只有成功与否
 */
public class MCallResponse extends Response {

    @Override
    protected void decodeBody(JSONObject data) throws Exception {
    }
}
