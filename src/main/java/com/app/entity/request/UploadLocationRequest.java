/*
 * Wraps one LocationInfo, holding the same reference that was passed in.
 */
package com.app.entity.request;

import com.app.entity.model.LocationInfo;

/**
 * 上传定位
 */
public class UploadLocationRequest {
    private LocationInfo locationInfo;

    public UploadLocationRequest(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }
}
