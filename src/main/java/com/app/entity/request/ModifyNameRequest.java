/*
 * Carries the new nickname, set once at construction.
 */
package com.app.entity.request;

/**
 * 修改昵称
 */
public class ModifyNameRequest {
    private String nickName;

    public ModifyNameRequest(String nickName) {
        this.nickName = nickName;
    }
}
