/*
 * Serializable pair of integer income figures, a total and a withdrawable part, built through a
 * single two-argument constructor.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 总收益
 */
public class Earning implements Serializable {

    /**
     * Shares this value with other model classes, which is harmless across distinct classes.
     */
    private static final long serialVersionUID = -1155007880480590140L;
    /**
     * 用户所有收益
     */
    private int totalAmount;
    /**
     * 可提现收益
     */
    private int canWithdrawAmount;

    /**
     * Takes the withdrawable amount first and the total second. Swapping the arguments, for
     * example passing (500, 120) when the total is 500, would silently store 120 as the total.
     */
    public Earning(int canWithdrawAmount, int totalAmount) {
        this.canWithdrawAmount = canWithdrawAmount;
        this.totalAmount = totalAmount;
    }

    public int getCanWithdrawAmount() {
        return canWithdrawAmount;
    }

    public void setCanWithdrawAmount(int canWithdrawAmount) {
        this.canWithdrawAmount = canWithdrawAmount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }
}
