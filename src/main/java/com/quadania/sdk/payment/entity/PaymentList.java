/*
 * Immutable strings describing one way to pay, built as in PaymentTest: id, name, icon path,
 * status and method key.
 */
package com.quadania.sdk.payment.entity;

/** 一种支付方式 */
public class PaymentList {
	private String id;
	private String payname;
	private String paycoin;
	private String showstatus;
	private String paymethod;

	public PaymentList(String id, String payname, String paycoin, String showstatus, String paymethod) {
		this.id = id;
		this.payname = payname;
		this.paycoin = paycoin;
		this.showstatus = showstatus;
		this.paymethod = paymethod;
	}

	public String getId() {
		return id;
	}

	public String getPayname() {
		return payname;
	}

	/** 图标路径 */
	public String getPaycoin() {
		return paycoin;
	}

	/**
	 * The method key, such as "alipaydut", which the tests use to identify a way to pay.
	 */
	public String getPaymethod() {
		return paymethod;
	}
}
