/*
 * Mutable holder for a withdrawal form: five strings and an int channel-type code, all stored as
 * given by the constructor and setters.
 */
package com.app.entity.request;

public class WithdrawSubmitRequest {
    /**
     * score is kept as a String, so no numeric parsing or range check happens here; "abc" or "-5"
     * are stored unchanged.
     */
    private String score;
    private String realName;
    private String mobile;
    private String zfbNo;
    private String code;
    private int channelType;

    /**
     * Argument order is score, realName, mobile, zfbNo, code, channelType; the five Strings can be
     * swapped without a compile error.
     */
    public WithdrawSubmitRequest(String score, String realName, String mobile, String zfbNo, String code, int channelType) {
        this.score = score;
        this.realName = realName;
        this.mobile = mobile;
        this.zfbNo = zfbNo;
        this.code = code;
        this.channelType = channelType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getZfbNo() {
        return zfbNo;
    }

    public void setZfbNo(String zfbNo) {
        this.zfbNo = zfbNo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }
}
