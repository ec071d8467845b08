/*
 * Holds one saved login as a plain bean: account, password and member id each have a getter and a
 * setter, while the save time can only be set, as text, and this class has no getter for it.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 已登录账号（账号库 account.db 的一行，以 memberId 为键，按 time 排序）
 */
public class AccountInfo implements Serializable {
    /**
     * A fixed id keeps Java serialization from deriving one from the class shape, so stored copies
     * stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -1155007880480590140L;
    private String account;
    private String password;
    private String memberId;
    private String time; // 保存时间 yyyy-MM-dd HH:mm:ss

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
