/*
 * Read-only card for one video, bundling the poster's profile (name, icon, age, sex, vip level,
 * constellation, work field, description) with the video and cover URLs. Only the follow flag has
 * a setter, so it is the one value that can change after the card is filled.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 首页视频卡片（附带发布用户的资料）
 */
public class IndexVideo implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String id; // 用户ID
    private String nickName;
    private String iconUrl;
    private int age;
    private int sex;
    private int vipLevel;
    /**
     * Kept as an int, not a boolean, so any value the source supplies is stored as is; if it is
     * never filled, it reads as 0.
     */
    private int isFollow;
    private String constellation;
    private String workDomain;
    private String desc;
    private String videoUrl;
    private String videoImgUrl; // 视频封面

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getWorkDomain() {
        return workDomain;
    }

    public String getDesc() {
        return desc;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }
}
