/*
 * Mutable holder filled by setters, with all fields null until set. Values are strings, so counts
 * and fees must be parsed by the reader.
 */
package com.quadania.sdk.payment.entity;

/** 服务器返回的订单与道具信息 */
public class ResultInfo {
	private String order3rd;
	private String pid;
	private String spid;
	private String appid;
	private String itemcount;
	private String name;
	private String fee;

	public void setOrder3rd(String order3rd) {
		this.order3rd = order3rd;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getItemcount() {
		return itemcount;
	}

	public void setItemcount(String itemcount) {
		this.itemcount = itemcount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returned as stored; no unit or number format is enforced here.
	 */
	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}
}
