/*
 * Combines a result flag and a message with a list of ServiceConfig entries and two int counts,
 * vipLevel and diamondCount. Every field is set separately; the ints default to 0 and the list to
 * null.
 */
package com.app.entity.response;

import com.app.entity.model.ServiceConfig;

import java.util.List;

public class ServiceConfigResponse {

    private int isSucceed;
    private String msg;
    private List<ServiceConfig> configViews;
    private int vipLevel;
    private int diamondCount;

    public int getIsSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(int isSucceed) {
        this.isSucceed = isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The accessors are named configs while the field is configViews, so code reading bean
     * properties sees configs and code reading fields directly sees configViews.
     */
    public List<ServiceConfig> getConfigs() {
        return configViews;
    }

    public void setConfigs(List<ServiceConfig> configViews) {
        this.configViews = configViews;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getDiamondCount() {
        return diamondCount;
    }

    public void setDiamondCount(int diamondCount) {
        this.diamondCount = diamondCount;
    }
}
