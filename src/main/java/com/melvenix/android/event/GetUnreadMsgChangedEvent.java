/*
 * Has no fields or data; the type itself is the whole content of the event.
 */
package com.melvenix.android.event;

public class GetUnreadMsgChangedEvent {

    public GetUnreadMsgChangedEvent() {
        super();
    }
}
