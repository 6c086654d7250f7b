/*
 * Checks how Result parses a wallet answer of the form resultStatus={...};memo={...};result={...}.
 * Each case goes through parsed, which calls parseResult before any field is read, then checks
 * isSignOk, the status text with its code, memo and the inner result.
 */
package com.quadania.sdk.payment.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultTest {
	private static Result parsed(String answer) {
		Result result = new Result(answer);
		result.parseResult();
		return result;
	}

	@Test
	public void statusBecomesItsMeaningAndCode() {
		Result paid = parsed("resultStatus={9000};memo={};result={out_trade_no=\"1\"}");
		assertTrue(paid.isSignOk);
		assertEquals("操作成功(9000)", paid.resultStatus);
		assertEquals("out_trade_no=\"1\"", paid.getResult());
		assertEquals("用户中途取消支付操作(6001)", parsed("resultStatus={6001};memo={取消};result={}").resultStatus);
		assertEquals("取消", parsed("resultStatus={6001};memo={取消};result={}").memo);
		// A code with no entry of its own, such as 1234, falls back to a generic text that still
		// carries the code in brackets.
		assertEquals("其它错误(1234)", parsed("resultStatus={1234};memo={};result={}").resultStatus);
	}

	@Test
	public void aMalformedAnswerIsNotSignOk() {
		// An answer without its result part, a bare number, and null each leave isSignOk false
		// without throwing.
		assertFalse(parsed("resultStatus={9000};memo={}").isSignOk);
		assertFalse(parsed("9000").isSignOk);
		assertFalse(parsed(null).isSignOk);
	}
}
