/*
 * Event carrying the new avatar URL, read back through getIconUrl.
 */
package com.app.event;

/**
 * 头像已更新
 */
public class UpdateUserHeadEvent {
    private String iconUrl;

    public UpdateUserHeadEvent(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
