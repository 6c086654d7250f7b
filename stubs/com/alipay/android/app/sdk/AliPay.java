/*
 * Stand-in for the Alipay wallet. Like a billing stand-in, it answers unpaid: the payment is
 * cancelled (6001). Only a test's own call of answerPaid(true) makes it answer paid (9000),
 * with the order echoed in result.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static volatile boolean sPaid;

	public AliPay(Activity activity, Handler handler) {
	}

	/** for tests only */
	public static void answerPaid(boolean paid) {
		sPaid = paid;
	}

	public String pay(String order) {
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + order + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
