/*
 * Carries the uid whose conversation is removed, fixed at construction.
 */
package com.app.entity.request;

/**
 * 删除与一个用户的会话
 */
public class DelMsgRequest {
    private String uid; // 会话对象uid

    public DelMsgRequest(String uid) {
        this.uid = uid;
    }
}
