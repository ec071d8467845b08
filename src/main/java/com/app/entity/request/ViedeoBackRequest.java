/*
 * Mutable holder for one id string, womanId, stored by the constructor and setter without any
 * check.
 */
package com.app.entity.request;

public class ViedeoBackRequest {
    private String womanId;

    public ViedeoBackRequest(String womanId) {
        this.womanId = womanId;
    }

    public String getWomanId() {
        return womanId;
    }

    public void setWomanId(String womanId) {
        this.womanId = womanId;
    }
}
