/*
 * Reacts to push-service broadcasts by action. Message broadcasts toast the payload, and
 * notification clicks toast the title. RECEIVE broadcasts log method, error code and content, then
 * store the content's response_params.user_id in MainActivity.PushId for later login messages.
 * Other actions are ignored.
 */
package com.quadania.luandun;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class
			.getSimpleName();
	
    /**
     * 构造对话框
     */
    AlertDialog.Builder builder;
    /**
	 *  接收透传消息的函数。
	 * @param context 上下文
	 * @param intent 内容
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString("message_string");
			Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\u04e2\ufffd\ufffd:" + message, Toast.LENGTH_LONG).show();
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			//获取消息内容
			String method =intent.getStringExtra("method");
			// The error code is read as an int from "error_msg", defaulting to 0. The content
			// bytes are decoded with the default charset.
			int errorCode = intent.getIntExtra("error_msg",0);
	        String  content = new String(intent.getByteArrayExtra("content"));
	        
	        Log.i(TAG, "onMessage: method: " + method);
	        Log.i(TAG, "onMessage: result : " + errorCode);
	        Log.i(TAG, "onMessage: content : " + content);
	        
	        try {
	        	// If the content is not JSON or lacks response_params.user_id, the exception is
	        	// swallowed and PushId keeps its earlier value.
	        	MainActivity.PushId = new JSONObject(content).getJSONObject("response_params").getString("user_id");
	        } catch (JSONException e1) {
	        }
		} else if(intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			String title = intent.getStringExtra("notification_title");
			Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\u04e2\ufffd\ufffd:" + title, Toast.LENGTH_LONG).show();
		} 
	}
   
}
