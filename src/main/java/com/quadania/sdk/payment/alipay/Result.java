/*
 * Parses a wallet reply in the form given in the class comment. parseResult must be called to fill
 * the public fields, while getResult works on its own.
 */
package com.quadania.sdk.payment.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝钱包的返回：resultStatus={状态码};memo={说明};result={订单信息}
 */
public class Result {
	/**
	 * matches() needs the whole string to fit. memo stops at the first "};result={", and result
	 * runs to the last closing brace.
	 */
	private static final Pattern FORM = Pattern
			.compile("resultStatus=\\{(\\d+)\\};memo=\\{(.*?)\\};result=\\{(.*)\\}");

	private String raw;
	private Matcher matcher;

	/** 状态码的含义及状态码，如 操作成功(9000) */
	public String resultStatus;
	public String memo;
	/** 返回是否完整符合上述格式 */
	public boolean isSignOk;

	public Result(String raw) {
		this.raw = raw;
		this.matcher = FORM.matcher(raw == null ? "" : raw);
	}

	/** result={}中的订单信息 */
	public String getResult() {
		return matcher.matches() ? matcher.group(3) : "";
	}

	public void parseResult() {
		isSignOk = matcher.matches();
		if (!isSignOk) {
			resultStatus = null;
			// On a mismatch the whole raw text, or null, becomes the memo.
			memo = raw;
			return;
		}
		String code = matcher.group(1);
		// Code 6001 gives "用户中途取消支付操作(6001)", and an unlisted code such as 1234 gives
		// "其它错误(1234)".
		resultStatus = meaning(code) + "(" + code + ")";
		memo = matcher.group(2);
	}

	private static String meaning(String code) {
		switch (code) {
		case "9000":
			return "操作成功";
		case "4000":
			return "系统异常";
		case "4001":
			return "数据格式不正确";
		case "4003":
			return "该用户绑定的支付宝账户被冻结或不允许支付";
		case "4004":
			return "该用户已解除绑定";
		case "4005":
			return "绑定失败或没有绑定";
		case "4006":
			return "订单支付失败";
		case "4010":
			return "重新绑定账户";
		case "6000":
			return "支付服务正在进行升级操作";
		case "6001":
			return "用户中途取消支付操作";
		case "6002":
			return "网络连接异常";
		case "8000":
			return "正在处理中";
		default:
			return "其它错误";
		}
	}
}
