/*
 * Type-3 list request with no parameters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 当前用户自己添加的应用列表（开放平台），答复见 AppQueryUserListResponse
 */
public class AppQueryUserListRequest extends Request {

    @Override
    public Pair[] getParams() {
        // Returns an empty array, not null, because this request uses form mode and has nothing to
        // send.
        return new Pair[0];
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(3, "openaccess/userapp/list");
    }
}
