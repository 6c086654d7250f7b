/*
 * JSON payload plus error code handed to IZTListener. put swallows JSON errors, and getJson
 * returns the live object rather than a copy.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTMessage {
	public int errcode;
	private JSONObject mJson = new JSONObject();

	public void put(String key, Object value) {
		try {
			mJson.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJson() {
		return mJson;
	}
}
