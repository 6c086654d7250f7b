/*
 * Returns the device's API level, such as 21 on Android 5.0.
 */
package com.quadania.sdk.payment.util;

import android.os.Build;

public class MobileUtil {
	public static int getMobileVersion() {
		return Build.VERSION.SDK_INT;
	}
}
