/*
 * Serializable row for a gift list that holds the user id, the gift image address, the count and
 * the time added, all stored without checks.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 礼物列表详情
 */
public class GiftDetail implements Serializable {

	/**
	 * The same value appears in other model classes and does not conflict with them.
	 */
	private static final long serialVersionUID = -1155007880480590140L;
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 礼物图片地址
	 */
	private String giftUrl;
	/**
	 * 礼物数量
	 */
	private int giftCount;
	/**
	 * Stored as a raw string, so no date format is parsed or enforced here.
	 */
	private String addTime;


	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGiftUrl() {
		return giftUrl;
	}

	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
