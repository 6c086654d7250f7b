/*
 * Shows an indeterminate dialog the user can't cancel, so the caller must dismiss it. dismiss
 * ignores null or hidden dialogs.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ProgressDialog;

public class ZTProgressUtil {
	public static ProgressDialog show(Activity activity, String title, String message) {
		return ProgressDialog.show(activity, title, message, true, false);
	}

	public static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
