/*
 * Immutable holder of one item's four strings, which are kept exactly as given.
 */
package com.quadania.sdk.payment.entity;

/** 道具的一个子项：数量与价格 */
public class Payment {
	private String spid;
	private String itemcoin;
	private String itemcount;
	private String payfee;

	public Payment(String spid, String itemcoin, String itemcount, String payfee) {
		this.spid = spid;
		this.itemcoin = itemcoin;
		this.itemcount = itemcount;
		this.payfee = payfee;
	}

	public String getSpid() {
		return spid;
	}

	/** 道具图标路径 */
	public String getImage() {
		// Returns the itemcoin constructor argument; there is no separate image field.
		return itemcoin;
	}

	public String getCount() {
		return itemcount;
	}

	public String getPayFee() {
		return payfee;
	}
}
