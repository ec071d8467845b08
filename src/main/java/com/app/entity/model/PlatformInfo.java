/*
 * Describes the running client: app version, channel codes, platform, phone type, system release,
 * network type, SIM and operator data, package name and label. The constructor takes fourteen
 * values and sets every field except mobileIP, which no method here sets, so getMobileIP returns
 * null unless it is filled another way. operator, channel and appLabel are stored but have no
 * getter.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 客户端平台信息（随请求发给服务端）
 */
public class PlatformInfo implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String version;
    private String fid; // 渠道号
    private String platform;
    private String phonetype; // 手机型号
    private String pid; // 手机标识码
    /**
     * w and h are stored and returned unchanged, with no range check.
     */
    private int w;
    private int h;
    private String release; // 系统版本号
    private int netType;
    private String imsi;
    private String operator;
    private String channel;
    private String pkgName;
    private String appLabel;
    private String mobileIP;

    public PlatformInfo(String version, String fid, String platform, String phonetype, String pid, int w, int h, String release, int netType, String imsi, String operator, String channel, String pkgName, String appLabel) {
        this.version = version;
        this.fid = fid;
        this.platform = platform;
        this.phonetype = phonetype;
        this.pid = pid;
        this.w = w;
        this.h = h;
        this.release = release;
        this.netType = netType;
        this.imsi = imsi;
        this.operator = operator;
        this.channel = channel;
        this.pkgName = pkgName;
        this.appLabel = appLabel;
    }

    public String getVersion() {
        return version;
    }

    public String getFid() {
        return fid;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPhonetype() {
        return phonetype;
    }

    public String getPid() {
        return pid;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public String getRelease() {
        return release;
    }

    public int getNetType() {
        return netType;
    }

    public String getImsi() {
        return imsi;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getMobileIP() {
        return mobileIP;
    }

    /**
     * 系统版本号，即 release
     */
    public String getSystemVersion() {
        // Returns the same field as getRelease, so the two always agree.
        return release;
    }
}
