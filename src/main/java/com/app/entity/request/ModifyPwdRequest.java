/*
 * Old password, new password and its repeat; the constructor stores all three as given and
 * compares none of them.
 */
package com.app.entity.request;

/**
 * 修改密码
 */
public class ModifyPwdRequest {
    private String oldPwd;
    private String newPwd;
    private String newPwdSure; // 确认的新密码

    public ModifyPwdRequest(String oldPwd, String newPwd, String newPwdSure) {
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
        this.newPwdSure = newPwdSure;
    }
}
