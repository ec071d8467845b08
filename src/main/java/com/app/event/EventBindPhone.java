/*
 * Event carrying the newly bound phone number, unchanged after construction.
 */
package com.app.event;

/**
 * 手机号绑定成功
 */
public class EventBindPhone {
    private String mobile;

    public EventBindPhone(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
