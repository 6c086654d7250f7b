/*
 * Opens a full-width popup, as tall as its content, centred in the anchor's window; the anchor
 * only supplies the window token. The window is returned so the caller can dismiss it.
 */
package com.quadania.sdk.payment.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindowUtil {
	/** 在anchor上居中弹出view */
	public static PopupWindow popup(Activity activity, View anchor, View view) {
		PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		return window;
	}
}
