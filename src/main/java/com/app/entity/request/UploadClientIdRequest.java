/*
 * Carries the push client id string, set once at construction.
 */
package com.app.entity.request;

/**
 * 上传推送的 ClientId
 */
public class UploadClientIdRequest {
    private String clientId;

    public UploadClientIdRequest(String clientId) {
        this.clientId = clientId;
    }
}
