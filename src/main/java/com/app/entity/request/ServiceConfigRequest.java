/*
 * Type is a string, so pass "1" or "2", not an int.
 */
package com.app.entity.request;

/**
 * 付费服务套餐（1 会员，2 钻石）
 */
public class ServiceConfigRequest {
    private String type;

    public ServiceConfigRequest(String type) {
        this.type = type;
    }
}
