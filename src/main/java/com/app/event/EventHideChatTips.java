/*
 * Event carrying a single int, returned unchanged by getI.
 */
package com.app.event;

/**
 * 隐藏聊天提示
 */
public class EventHideChatTips {
    private int i;

    public EventHideChatTips(int i) {
        this.i = i;
    }

    public int getI() {
        return i;
    }
}
