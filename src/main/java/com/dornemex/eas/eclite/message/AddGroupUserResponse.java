/*
 * Decoding adds nothing to the base response, so the body's data is ignored.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * ecLite/convers/addGroupUser.action（及 delGroupUser）的返回，只有成功/失败
 */
public class AddGroupUserResponse extends Response {

    @Override
    protected void decodeBody(JSONObject data) throws Exception {
    }
}
