/*
 * Event carrying a status message in a public field.
 */
package com.app.event;

/**
 * 录音状态提示
 */
public class EventRecordStatus {
    public String msg;

    public EventRecordStatus(String msg) {
        this.msg = msg;
    }
}
