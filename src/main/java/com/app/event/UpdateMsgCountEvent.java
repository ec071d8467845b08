/*
 * Event carrying the unread message count as an int, read through getMsgCount.
 */
package com.app.event;

/**
 * 未读消息数
 */
public class UpdateMsgCountEvent {
    private int msgCount;

    public UpdateMsgCountEvent(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getMsgCount() {
        return msgCount;
    }
}
