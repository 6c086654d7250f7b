/*
 * Holds the server endpoint addresses, the request and response field names used with the backend,
 * and the fixed names of two payment methods.
 */
package com.quadania.sdk.payment.util;

/**
 * 常量 说明 
 *
 */
public class ConstantsUtil {
	/**
	 * 常见固定地址
	 */
	public static class URL{
		/**
		 * Each URL below is built by appending a path to this base, so changing it moves every
		 * endpoint at once.
		 */
		public static final String BASIC_URL = "http://api.example:8081";
		public static final String APP_SHIP_URL = BASIC_URL+"/app";
		public static final String APP_MONEY_LIST = BASIC_URL+"/app/paylist";
		public static final String APP_PAY  = BASIC_URL+"/pay";
	}
	/**
	 * 跟后台交互的键名
	 */
	public static class KEY{
		/**
		 * Each value is a literal field name used with the backend. Names are case sensitive and
		 * must match the server exactly.
		 */
		public static final String APPID = "appid";
		/**
		 * 支付方式列表
		 */
		public static final String PAYMENTLISTS = "paymentlists";
		/**
		 * 金额列表名字
		 */
		public static final String FEE = "fee";
		/**
		 * 商户Id
		 */
		public static final String PID = "pid";
		public static final String RESULTINFO = "resultinfo";
		/**
		 * 金额列表
		 */
		public static final String BTNMONEY = "btnmoney";
		public static final String UID = "uid";
		/**
		 * 第三方订单id
		 */
		public static final String ORDER3RD = "order3rd";
		/**
		 * 时间戳
		 */
		public static final String TIMESTAMP = "timestamp";
		/**
		 * 显示金额列表的名字
		 */
		public static final String SHOWMONEY = "showmoney";
		/**
		 * SIGN
		 */
		public static final String SIGN = "sign";
		/**
		 * Renaming any of these constants is safe, but changing a string value changes what goes
		 * over the wire.
		 */
		public static final String SHIPPRICE = "shipprice";
		public static final String NOTIFY = "notify";
		public static final String PAYID= "payid";
		public static final String SHIPNAME = "shipname";

		/**
		 * 控制屏幕方向向的键名
		 */
		public static final String MISHORIZONTALSCREEN = "mIsHorizontalScreen";

	}
	/**
	 * 支付宝支付WAP，快速 固定名字
	 */
	public static final String ALIPAY_FAST_PAYMENTS= "alipaydut";
	/**
	 * 支付宝支付WAP，帐号 固定名字
	 */
	public static final String ALIPAY_ACCOUNT_PAYMENTS = "alipaydirect";
}
