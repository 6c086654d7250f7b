/*
 * Immutable holder of the eight payment parameters. Nothing is checked, so any value, including
 * null, is returned exactly as given.
 */
package com.quadania.sdk.payment.common;

/** 游戏方传入的支付参数 */
public class LibPlatform {
	private String appid;
	private String pid;
	private String timestamp;
	private String sign;
	private String notify;
	private String uid;
	private String fee;
	private String order3rd;

	/**
	 * All eight parameters are Strings, so arguments passed in the wrong order still compile;
	 * callers must keep this order.
	 */
	public LibPlatform(String appid, String pid, String timestamp, String sign, String notify, String uid,
			String fee, String order3rd) {
		this.appid = appid;
		this.pid = pid;
		this.timestamp = timestamp;
		this.sign = sign;
		this.notify = notify;
		this.uid = uid;
		this.fee = fee;
		this.order3rd = order3rd;
	}

	public String getAppid() {
		return appid;
	}

	public String getPid() {
		return pid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}

	public String getNotify() {
		return notify;
	}

	public String getUid() {
		return uid;
	}

	public String getFee() {
		return fee;
	}

	public String getOrder3rd() {
		return order3rd;
	}
}
