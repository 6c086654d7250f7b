/*
 * Mutable holder of one value, the order3rd id, which stays null until set.
 */
package com.quadania.sdk.payment.common;

/** 支付结果回调信息 */
public class PayCallbackInfo {
	private String order3rd;

	public String getOrder3rd() {
		return order3rd;
	}

	public void setOrder3rd(String order3rd) {
		this.order3rd = order3rd;
	}
}
