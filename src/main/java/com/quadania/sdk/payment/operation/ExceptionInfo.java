/*
 * Translates a server error code into a Chinese message for the user by exact comparison against a
 * fixed set of codes, and returns a generic failure message for anything else.
 */
package com.quadania.sdk.payment.operation;

public class ExceptionInfo {
	/**
	 * Each comparison puts the constant first, so a null errorinfo matches no branch and gets the
	 * default instead of throwing. The codes all differ and match only exactly, so
	 * "not_found_app_log_info" never lands in the "not_found_app" branch, and branch order does
	 * not matter.
	 */
	public static String handleErrorInfo(String errorinfo){
		// This is the default for unknown codes; "fill_fail" further down maps to the same text,
		// so callers cannot tell the two apart from the result.
		String rString ="充值失败";
		if ("not_found_need_argments".equals(errorinfo)) {
			rString = "缺少参数";
		}else if ("time_distance_6_mins".equals(errorinfo)) {
			rString = "操作超时";
		}else if ("not_found_app".equals(errorinfo)) {
			rString = "app配置错误";
		}else if ("sign_error".equals(errorinfo)) {
			rString = "签名失败";
		}else if ("not_found_pay_item".equals(errorinfo)) {
			rString = "没有找到支付道具";
		}else if ("add_log_failed_pls_reopen".equals(errorinfo)) {
			rString = "接入失败,可能订单重复";
		}else if ("not_found_app_log_info".equals(errorinfo)) {
			rString = "没有找到接入app信息";
		}else if ("applog_appid_error".equals(errorinfo)) {
			rString = "appid匹配错误";
		}else if ("not_found_sub_item".equals(errorinfo)) {
			rString = "没有找到支付道具子道具";
		}else if ("use_card_failed".equals(errorinfo)) {
			rString = "使用一卡通失败";
		}else if ("update_orderresult1001_failed".equals(errorinfo)) {
			rString = "更新订单状态失败";
		}else if ("notify_failed".equals(errorinfo)) {
			rString = "通知游戏失败，稍候补发通知";
		}else if ("check_fail".equals(errorinfo)) {
			rString = "验证失败";
		}else if ("fill_fail".equals(errorinfo)) {
			rString = "充值失败";
		}else if ("system_error".equals(errorinfo)) {
			rString = "系统错误";
		}else if ("order_timeout".equals(errorinfo)) {
			rString = "订单超时";
		}else if ("system_protected".equals(errorinfo)) {
			rString = "系统维护";
		}else if ("notvalid_merchant".equals(errorinfo)) {
			rString = "无效商户";
		}else if ("not_enough_fee".equals(errorinfo)) {
			rString = "余额不足";
		}else if ("over_than_maxfee_limit".equals(errorinfo)) {
			rString = "超过支付限额";
		}else if ("cardno_cardpwd_error".equals(errorinfo)) {
			rString = "卡号或者密码错误";
		}else if ("not_valid_ip".equals(errorinfo)) {
			rString = "不合法的ip地址";
		}else if ("repeat_order".equals(errorinfo)) {
			rString = "重复订单金额不符";
		}else if ("card_has_used".equals(errorinfo)) {
			rString = "卡已经被使用";
		}else if ("not_valid_fee".equals(errorinfo)) {
			rString = "订单金额错误";
		}else if ("not_valid_cardtype".equals(errorinfo)) {
			rString = "卡类型错误";
		}else if ("not_valid_paytype".equals(errorinfo)) {
			rString = "支付类型错误";
		}else if ("cardinfo_disabled".equals(errorinfo)) {
			rString = "卡信息不完整";
		}else if ("not_valid_order".equals(errorinfo)) {
			rString = "无效订单";
		}else if ("not_valid_card".equals(errorinfo)) {
			rString = "无效卡";
		}else if ("disable_trade_by_card".equals(errorinfo)) {
			rString = "不能继续次卡继续交易";
		}else if ("cardinfo_error".equals(errorinfo)) {
			rString = "卡信息错误";
		}else if ("not_found_pay_log_info".equals(errorinfo)) {
			rString = "没有找到app接入信息";
		}else if ("not_found_pay_config_info".equals(errorinfo)) {
			rString = "没有找到支付配置信息";
		}else if ("generate_order_failed".equals(errorinfo)) {
			rString = "生成订单失败，请从源头重新发起";
		}
		// An unmatched code, for example "foo", falls through every branch and returns the default
		// set at the top.
		return rString;
	}
}
