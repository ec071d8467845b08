/*
 * Event carrying one flag, true when the keyboard was hidden.
 */
package com.app.event;

/**
 * 软键盘显示或隐藏
 */
public class EventSoft {
    private boolean hide;

    public EventSoft(boolean hide) {
        this.hide = hide;
    }

    public boolean isHide() {
        return hide;
    }
}
