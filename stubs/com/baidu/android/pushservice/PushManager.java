/*
 * Stand-in for the Baidu push service. Like the service, it answers startWork (the bind)
 * with the RECEIVE broadcast to the app, carrying the user id that it gives this app.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		String userId = Long.toString(Math.abs((long) (apiKey + "/" + context.getPackageName()).hashCode()));
		JSONObject content = new JSONObject();
		try {
			content.put("response_params", new JSONObject().put("user_id", userId).put("app_id", apiKey));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.toString().getBytes());
		context.sendBroadcast(intent);
	}
}
