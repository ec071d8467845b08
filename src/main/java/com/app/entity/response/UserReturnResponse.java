/*
 * Shared result of login and registration: success flag, message, the User, a session id,
 * strong-recommend time, an int flag for showing VIP info and a gift tip.
 */
package com.app.entity.response;

import com.app.entity.model.User;

/**
 * 登录、注册的结果
 */
public class UserReturnResponse {
    private int isSucceed;
    private String msg;
    private User user;
    /**
     * Session id returned next to the User rather than inside it, so it has to be read from this
     * response.
     */
    private String sessionId;
    private int strongRecommendTime;
    private int isShowVipInfo;
    private String givingTip; // 赠送提示

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public User getUser() {
        return user;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStrongRecommendTime() {
        return strongRecommendTime;
    }

    public int getIsShowVipInfo() {
        return isShowVipInfo;
    }

    public String getGivingTip() {
        return givingTip;
    }
}
