package com.dornemex.eas.eclite.service;

import com.dornemex.eas.eclite.support.net.Response;

/**
 * Listener for the results of the EcLite workers; called on the main thread for every
 * result whose message type (what) equals getType().
 */
public interface EcLiteMessageCallback {

    void callback(Response r);

    /**
     * Compared for equality with the message type, so each listener receives results of one type
     * only.
     */
    int getType();
}
