/*
 * Runs one Alipay payment for an already signed order string. pay() calls AliPay.pay on a worker
 * thread, since it returns its result string directly, then posts that string to mHandler as
 * RQF_PAY. The handler parses it with Result, reports success or failure through
 * SDKLibPlatform.callback with the order3rd value read from GammPayFactory, shows a dialog or
 * toast, and then calls GammPayFactory exit on both the normal and the exception path.
 */
package com.quadania.sdk.payment.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.quadania.sdk.payment.R;
import com.quadania.sdk.payment.common.PayCallbackInfo;
import com.quadania.sdk.payment.common.SDKLibPlatform;
import com.quadania.sdk.payment.util.BaseDialogUtil;
import com.quadania.sdk.payment.util.GammPayFactory;
import com.quadania.sdk.payment.util.LogUtil;

/**
 * 功能: 支付宝实现支付的类
 * 
 */
public class AlipayUtil {
	/** 信息打印类 */
	private static String TAG = "AlipayUtil";

	/** 活动上下文对象 */
	private Activity activity;

	/** 传入的订单信息 */
	private String order;
	
	/** 回调码：1代表支付完成 */
	private static final int RQF_PAY = 1;

	/** 回调码：2代表登陆完成 */
	private static final int RQF_LOGIN = 2;

	/**
	 * 支付完成后，阿里客户端返回客户端。在handler里会根据状态和流程需求处理相关事务
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a String; it is wrapped before the switch, so every message is
			// parsed into a Result.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				try {
					String resultInfo = result.getResult();
					result.parseResult();
					LogUtil.i(TAG, resultInfo);
					LogUtil.i(TAG, "1: " + result.isSignOk + " 2: "
							+ result.memo + " 3: " + result.resultStatus); 
					
					PayCallbackInfo platform = new PayCallbackInfo();
					// The shared factory's order3rd value is copied so the caller's callback can
					// tell which order finished.
					platform.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
					
					// A failed signature check is reported as failure whatever the status says.
					if (!result.isSignOk) {
						Toast.makeText(activity, R.string.gsdk_check_sign_fail, Toast.LENGTH_SHORT).show();
						SDKLibPlatform.callback(SDKLibPlatform.CommonCallback.FAILE, platform);
					} else {
						// Only the exact status text "操作成功(9000)" counts as success; any other
						// status goes to the failure toast, which shows that status text.
						if ("操作成功(9000)".equals(result.resultStatus)) {
							SDKLibPlatform.callback(SDKLibPlatform.CommonCallback.SUCCESS, platform);
							BaseDialogUtil.alertDialog(activity, "提示信息", "支付成功",
									new BaseDialogUtil.OnClickListener() {
										@Override
										public void positive(
												DialogInterface dialog, int id) {
											LogUtil.i(TAG, "BaseDialogUtil  .....");
											dialog.dismiss();
										}
									});
							
						} else {
							Toast.makeText(activity,
								"支付失败。交易状态码:" + result.resultStatus, Toast.LENGTH_SHORT)
								.show();
							SDKLibPlatform.callback(SDKLibPlatform.CommonCallback.FAILE, platform);
						}
					}
					// Exit runs after the callback in both branches, and the catch below repeats
					// it, so the factory is exited once per handled result.
					GammPayFactory.getInstance().exit();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.gsdk_pay_fail,
							Toast.LENGTH_SHORT).show();
					GammPayFactory.getInstance().exit();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	public AlipayUtil(Activity ctx, String AliOrder) {
		activity = ctx;
		order = AliOrder;
		LogUtil.i(TAG, ctx.toString() + " " + ctx.getMainLooper().toString());
	}

	public void pay() {
		// This catch only covers creating and starting the thread; an exception thrown inside run
		// is not caught here.
		try {
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(activity, mHandler);
					String result = alipay.pay(order);

					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();

		} catch (Exception e1) {
			Toast.makeText(activity, R.string.gsdk_pay_fail, Toast.LENGTH_SHORT)
					.show();
			activity.finish();
		}
	}

}
