/*
 * Event object carrying a Group and a boolean flag, both fixed at construction; only the group has
 * a getter.
 */
package com.melvenix.android.event;

import com.dornemex.eas.eclite.model.Group;

/**
 * 拉取会话列表时发现某个讨论组正在进行语音会议（mCallStatus == 1）
 */
public class AgoraCommingNotEvent {

    private final Group group;
    private final boolean isMapI;

    public AgoraCommingNotEvent(Group group, boolean isMapI) {
        this.group = group;
        this.isMapI = isMapI;
    }

    public Group getGroup() {
        return group;
    }
}
