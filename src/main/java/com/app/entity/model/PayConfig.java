/*
 * Serializable holder for payment options: two int display flags for payment methods and an int
 * withdrawal type, all zero until set.
 */
package com.app.entity.model;

import java.io.Serializable;

public class PayConfig implements Serializable {

	/**
	 * ServiceConfig uses the same value, which is harmless because the classes are different.
	 */
	private static final long serialVersionUID = 3659402009306826483L;
	//是否显示微信支付
	private int hasWxpay;
	//是否显示支付宝
	private int hasAlipay;
	//提现类型
	private int withdrawType;

	public int getHasWxpay() {
		return hasWxpay;
	}

	public void setHasWxpay(final int hasWxpay) {
		this.hasWxpay = hasWxpay;
	}

	public int getHasAlipay() {
		return hasAlipay;
	}

	public void setHasAlipay(final int hasAlipay) {
		this.hasAlipay = hasAlipay;
	}

	public int getWithdrawType() {
		return withdrawType;
	}

	public void setWithdrawType(final int withdrawType) {
		this.withdrawType = withdrawType;
	}
}
