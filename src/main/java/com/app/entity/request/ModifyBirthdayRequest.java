/*
 * Carries the new birthday as a string, in whatever format the caller gives.
 */
package com.app.entity.request;

/**
 * 修改生日
 */
public class ModifyBirthdayRequest {
    private String birthday;

    public ModifyBirthdayRequest(String birthday) {
        this.birthday = birthday;
    }
}
