/*
 * Holds a result flag, a message and an int error type, all given at construction and changeable
 * afterwards through setters.
 */
package com.app.entity.response;

public class VideoBackRespone {

    private int isSucceed;
    private String msg;
    private int errType;

    /**
     * Declaring this constructor removes Java's implicit no-argument constructor, so every
     * instance must be built with all three values supplied.
     */
    public VideoBackRespone(int isSucceed, String msg, int errType) {
        this.isSucceed = isSucceed;
        this.msg = msg;
        this.errType = errType;
    }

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

    public int getErrType() {
        return errType;
    }

    public void setErrType(int errType) {
        this.errType = errType;
    }
}
