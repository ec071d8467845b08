/*
 * Serializable description of one purchasable service package. It holds an id, two description
 * texts, a day count, a diamond count with a bonus diamond count, a discount label, and a price
 * with its prime cost. It has only getters and setters, so values are stored as given without
 * validation.
 */
package com.app.entity.model;

import java.io.Serializable;

public class ServiceConfig implements Serializable {

	/**
	 * PayConfig uses the same value, which causes no clash between distinct classes.
	 */
	private static final long serialVersionUID = 3659402009306826483L;
	private String serviceId;
	private String serviceDesc;
	private String secondDesc;
	/**
	 * dayCount and discount are strings, so a caller must parse them before doing any arithmetic.
	 */
	private String dayCount;
	/**
	 * Both diamond counts are ints that default to zero, and the bonus is kept apart from the base
	 * count rather than added to it.
	 */
	private int diamondCount;
	private int givingDiamondCount;
	private String discount;
	/**
	 * The amount and primeCost prices are doubles, so sums carry binary rounding; for example, 0.1
	 * + 0.2 gives 0.30000000000000004.
	 */
	private double amount;
	private double primeCost;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceDesc() {
		return serviceDesc;
	}

	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}

	public String getSecondDesc() {
		return secondDesc;
	}

	public void setSecondDesc(String secondDesc) {
		this.secondDesc = secondDesc;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPrimeCost() {
		return primeCost;
	}

	public void setPrimeCost(double primeCost) {
		this.primeCost = primeCost;
	}

	public String getDayCount() {
		return dayCount;
	}

	public void setDayCount(final String dayCount) {
		this.dayCount = dayCount;
	}

	public int getDiamondCount() {
		return diamondCount;
	}

	public void setDiamondCount(final int diamondCount) {
		this.diamondCount = diamondCount;
	}

	public int getGivingDiamondCount() {
		return givingDiamondCount;
	}

	public void setGivingDiamondCount(final int givingDiamondCount) {
		this.givingDiamondCount = givingDiamondCount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(final String discount) {
		this.discount = discount;
	}
}
