/*
 * Order data for IZTLibBase.payQuadaNia. Every field may be null, and payQuadaNia replaces a null
 * or empty order id with a generated one.
 */
package com.quadania.mobileappsdk.common;

public class ZTPayInfo {
	/** 金额，单位：分 */
	private Integer mAmount;
	private String mExtra;
	private String mOrderId;

	public Integer getAmount() {
		return mAmount;
	}

	public void setAmount(Integer amount) {
		mAmount = amount;
	}

	public String getExtra() {
		return mExtra;
	}

	public void setExtra(String extra) {
		mExtra = extra;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}
}
