/*
 * Event holding a refresh flag; the class offers no getter for it.
 */
package com.app.event;

/**
 * 刷新消息盒子
 */
public class RefreshMsgBoxEvent {
    private boolean refresh;

    public RefreshMsgBoxEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
