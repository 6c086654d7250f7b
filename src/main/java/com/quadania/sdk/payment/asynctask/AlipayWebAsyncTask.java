/*
 * Asks the server for an Alipay web payment address and opens it in AlipayWebActivity. A progress
 * dialog is shown before the request and dismissed in onPostExecute. doInBackground posts the
 * GammPayFactory map to url[0] and, when the JSON reply has code 1 and msg "success", keeps its
 * data field unchanged as the result. On failure the same dialog as the native flow finishes the
 * activity and exits the factory.
 */
package com.quadania.sdk.payment.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.quadania.sdk.payment.ui.AlipayWebActivity;
import com.quadania.sdk.payment.util.BaseDialogUtil;
import com.quadania.sdk.payment.util.GammPayFactory;
import com.quadania.sdk.payment.util.HttpClientUtil;
import com.quadania.sdk.payment.util.LogUtil;

import org.json.JSONObject;

/**
 * 功能: 用异步请求的方式获得支付宝生成的订单
 * 
 */
public class AlipayWebAsyncTask extends AsyncTask<String, Void, String> {
	/** 信息打印 */
	protected static final String TAG = "AlipayWebAsyncTask";
	
	/** 是否请求成功 */
	private boolean execResult = false;
	
	/** 返回的json数据 */
	private String result;
	
	/** 错误日志 */
	private String errorLog;

	/** 主程序的具体生命周期 */
	private Activity activity;
	
	
	/** 对话框 */
	private ProgressDialog dialog;
	
	public AlipayWebAsyncTask(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the dialog covers the whole request.
		dialog = BaseDialogUtil.showProgress(activity);
		super.onPreExecute();
	}


	@Override
	protected String doInBackground(String... url) {
		result = null;
		errorLog = null;
		
		GammPayFactory mGammPay = GammPayFactory.getInstance();
		
		HttpClientUtil.doPost(url[0], mGammPay.getMap(),
				new HttpClientUtil.RequestCallBack() {

					@Override
					public void execute(String response, boolean isResponse) {
						LogUtil.i(TAG, "---: " + response);
						if (isResponse) {

							try {
								JSONObject object = new JSONObject(response);
								int code = object.getInt("code");
								String msg = object
										.getString("msg");
								String data = object.getString("data");

								if (code == 1
										&& "success".equals(msg)) {
									// Unlike the native flow, data is not parsed; its text is
									// passed on as the address.
									result = data;
									execResult = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							LogUtil.i(TAG, response);
						} else {
							// Set only when no response arrives, and used only in the log below.
							errorLog = "访问的资源无响应";
						}
					}
				});

		LogUtil.i(TAG, "error: " + errorLog);
		return result;
	}

	protected void onPostExecute(String order) {
		// Guards against showProgress having given no dialog.
		if (null != dialog) {
			BaseDialogUtil.dissDialogGamm(dialog);
		}
		if (order != null && execResult) {
			// 生成订单成功,打开新的activity
			Intent intent = new Intent(activity, AlipayWebActivity.class);
			intent.putExtra("url", order);
			// The current activity is not finished here, so it stays under the web page.
			activity.startActivity(intent);
		} else {
			BaseDialogUtil.alertDialog(activity, "提示信息", "创建订单失败",
					new BaseDialogUtil.OnClickListener() {
						@Override
						public void positive(DialogInterface dialog, int id) {
							LogUtil.i(TAG, "BaseDialogUtil  .....");
							activity.finish();
							GammPayFactory.getInstance().exit();
						}
					});
		}
	}

}
