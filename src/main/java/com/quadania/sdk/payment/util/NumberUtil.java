/*
 * Normalises a decimal money string; non-numeric text throws NumberFormatException.
 */
package com.quadania.sdk.payment.util;

import java.math.BigDecimal;

public class NumberUtil {
	/** 去掉金额中多余的0：10.00 → 10，12.50 → 12.5 */
	public static String formatFee(String fee) {
		// stripTrailingZeros turns 100 into 1E+2, and toPlainString prints "100" again.
		return new BigDecimal(fee.trim()).stripTrailingZeros().toPlainString();
	}
}
