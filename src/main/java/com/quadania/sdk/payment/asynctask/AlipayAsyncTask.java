/*
 * Asks the server for a signed Alipay order and, if one is built, starts native payment with it.
 * doInBackground posts every entry of the GammPayFactory map to url[0]; the callback expects JSON
 * with code, msg and data, and on code 1 with msg "success" joins the orderInfo, sign and
 * sign_type fields of data into one order string. onPostExecute either hands that string to
 * AlipayUtil.pay or shows a failure dialog whose button finishes the activity and exits the
 * factory.
 */
package com.quadania.sdk.payment.asynctask;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.quadania.sdk.payment.alipay.AlipayUtil;
import com.quadania.sdk.payment.util.BaseDialogUtil;
import com.quadania.sdk.payment.util.GammPayFactory;
import com.quadania.sdk.payment.util.HttpClientUtil;
import com.quadania.sdk.payment.util.LogUtil;

import org.json.JSONObject;

/**
 * 功能: 用异步请求的方式获得支付宝生成的订单
 * 
 */
public class AlipayAsyncTask extends AsyncTask<String, Void, String> {
	/** 信息打印 */
	protected static final String TAG = "AlipayAsyncTask";
	
	/** 是否请求成功 */
	private boolean execResult = false;
	
	/** 返回的json数据 */
	private String result;
	
	/** 错误日志 */
	private String errorLog;

	/** 主程序的具体生命周期 */
	private Activity activity;

	public AlipayAsyncTask(Activity activity) {
		super();
		this.activity = activity;
	}


	@Override
	protected String doInBackground(String... url) {
		// Reset on every run so a value from an earlier request cannot leak into this one.
		result = null;
		errorLog = null;
		
		GammPayFactory mGammPay = GammPayFactory.getInstance();
		String params = "";
		// Builds a string used only for logging the parameters sent.
		for (String key : mGammPay.getMap().keySet()) {
			params += (" -> " + key + " : " + mGammPay.get(key) + " : ");
		}
		
		LogUtil.i(TAG, "params: " + params);
		
		// result is returned right after doPost, so only a value the callback sets before doPost
		// returns reaches onPostExecute.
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
									JSONObject orderInfo = new JSONObject(data);

									String order = orderInfo
											.getString("orderInfo");
									String sign = orderInfo
											.getString("sign");
									String rsa = orderInfo
											.getString("sign_type");
									execResult = true;
									// For orderInfo a=1, sign xyz and sign_type RSA this gives
									// a=1&sign="xyz"&sign_type="RSA".
									result = order + "&"
											+ "sign=" + "\""
											+ sign + "\"" + "&"
											+ "sign_type=" + "\""
											+ rsa + "\"";
									LogUtil.i(TAG, "---: " + result);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							LogUtil.i(TAG, response);
						}
					}
				});

		LogUtil.i(TAG, "error: " + errorLog);
		return result;
	}

	protected void onPostExecute(String order) {

		// Both checks must hold; a code other than 1 or a msg other than "success" leaves them
		// unset and shows the dialog.
		if (order != null && execResult) {
			// 生成订单成功,进行下一步
			LogUtil.i(TAG, order);
			AlipayUtil alipayUtil = new AlipayUtil(activity, order);
			alipayUtil.pay();
		} else {

			BaseDialogUtil.alertDialog(activity, "提示信息", "创建订单失败",
					new BaseDialogUtil.OnClickListener() {
						@Override
						public void positive(DialogInterface dialog, int id) {
							LogUtil.i(TAG, "BaseDialogUtil  .....");
							// The activity is finished before the factory exits.
							activity.finish();
							GammPayFactory.getInstance().exit();
						}
					});
		}
	}

}
