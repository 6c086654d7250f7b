/*
 * Game-side callback, invoked on the UI thread by IZTLibBase.sendMessage.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

public interface IZTListener {
	public void onFinished(int what, int errcode, JSONObject json);
}
