/*
 * Wraps one ShareData object in the field shareInfo, which stays null until setShareInfo is
 * called.
 */
package com.app.entity.response;

import com.app.entity.model.ShareData;

public class ShareInfoResponse {

    private ShareData shareInfo;

    public ShareData getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareData shareInfo) {
        this.shareInfo = shareInfo;
    }
}
