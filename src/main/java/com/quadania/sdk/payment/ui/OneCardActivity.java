/*
 * Collects a prepaid card number and password, checks their lengths, and posts them with order
 * fields from the shared GammPayFactory store to a payment endpoint on a background task. The
 * layout and orientation follow the factory's horizontal-screen flag, and the header shows the
 * item name and price passed in as intent extras. When the reply arrives, a success reply reports
 * the order back through SDKLibPlatform. In every outcome an alert is shown, and its confirm
 * button calls the factory's exit().
 */
package com.quadania.sdk.payment.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.sdk.payment.R;
import com.quadania.sdk.payment.common.PayCallbackInfo;
import com.quadania.sdk.payment.common.SDKLibPlatform;
import com.quadania.sdk.payment.operation.ExceptionInfo;
import com.quadania.sdk.payment.util.AsyncTaskUtil;
import com.quadania.sdk.payment.util.BaseDialogUtil;
import com.quadania.sdk.payment.util.GammPayFactory;
import com.quadania.sdk.payment.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OneCardActivity extends BaseActivity {
	private static final String TAG = "+++++++++++++++OneCardActivity";
	private EditText rechargeAccount;
	private EditText rechargePwd;
	private Button payButton;
	private boolean mIsHorizontalScreen;
	private TextView headRightPrice;
	private TextView headLeftName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the shared factory, the same object whose exit() the result
		// dialog calls.
		GammPayFactory.getInstance().addActivity(this);
		mIsHorizontalScreen = GammPayFactory.getInstance()
				.getmIsHorizontalScreen();
		if (mIsHorizontalScreen) {
			setContentView(R.layout.gsdk_hgaint_one_card);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setContentView(R.layout.gsdk_gaint_one_card);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		initView();
		setOnClickListener();
	}
	private void initView(){
		Intent intent = getIntent();
		String shipname = intent.getStringExtra("shipname");
		String shipprice = intent.getStringExtra("shipprice");
		String total = intent.getStringExtra("total");
		headLeftName = (TextView) findViewById(R.id.tv_header_left);
		headLeftName.setText(shipname);
		headRightPrice = (TextView) findViewById(R.id.tv_header_right);
		headRightPrice.setText(shipprice);
		// Only in landscape are price, total and name handed to horizonGamm; the total extra is
		// used nowhere else here.
		if (mIsHorizontalScreen) {
			horizonGamm(shipprice, total, shipname);
		}
		rechargeAccount = (EditText) findViewById(R.id.et_one_card_code);
		rechargePwd = (EditText) findViewById(R.id.et_one_card_pwd);
		payButton = (Button) findViewById(R.id.btn_immediate_payment);
	}
	private void setOnClickListener(){
		payButton.setOnClickListener(new PayOnClickListener());
	}
	private class PayOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.btn_immediate_payment) {
				final String username = rechargeAccount.getText()
						.toString();
				final String pwd = rechargePwd.getText().toString();
				// validate shows its own toast and returns false on bad input, so nothing is sent
				// and no progress dialog appears.
				if (validate(username, pwd)) {
					GammPayFactory mGammPay = GammPayFactory.getInstance();
					String url = "https://sdk.m.pay.example:8443/pay";
					// Card number and password also go into the shared factory store, not only
					// into the request map.
					mGammPay.put("cardno", username);
					mGammPay.put("cardpwd", pwd);
					Map<String, String> paramsHashMap = new HashMap<String, String>();
					paramsHashMap.put("cardno", username);
					paramsHashMap.put("cardpwd", pwd);
					paramsHashMap.put("pid", mGammPay.get("pid"));
					paramsHashMap.put("order3rd", mGammPay.get("order3rd"));
					paramsHashMap.put("payid", mGammPay.get("payid"));
					paramsHashMap.put("appid", mGammPay.get("appid"));
					
					// Exactly one of spid or fee is sent: TextUtils.isEmpty treats null and ""
					// alike, so a missing or empty spid falls back to the stored fee.
					String spid = mGammPay.get("spid");
					if (TextUtils.isEmpty(spid)) {
						paramsHashMap.put("fee", mGammPay.get("fee"));
					} else {
						paramsHashMap.put("spid", mGammPay.get("spid"));
					}
					
					// The progress dialog opened here is dismissed first thing in the callback,
					// before any parsing that might throw.
					showProgress(OneCardActivity.this);
					AsyncTaskUtil task = new AsyncTaskUtil(
							OneCardActivity.this, paramsHashMap, 1,
							new AsyncTaskUtil.AsyncHttp() {

								@Override
								public void callback(Boolean result,
										String response) {
									String msg = null;
									dissDialogGamm();
									try {
										// This default survives when result is false, so a failed
										// request still ends in the alert with this failure text.
										msg = "访问服务器失败";
										if (result) {
											JSONObject object = new JSONObject(
													response);
											int code = object.getInt("code");
											String message = object
													.getString("msg");

											// Success needs both code 1 and msg exactly "success";
											// code 1 with any other msg takes the error branch.
											if (code == 1
													&& "success".equals(message)) {
												
												msg = "充值成功";
												PayCallbackInfo info = new PayCallbackInfo();
												String order3rd = GammPayFactory
														.getInstance().get(
																"order3rd");
												info.setOrder3rd(order3rd);
												// report the successful payment to the platform
												SDKLibPlatform.callback(
														SDKLibPlatform.CommonCallback.SUCCESS, info);

											} else {

												msg = ExceptionInfo
														.handleErrorInfo(message);
											}
											LogUtil.i(TAG, msg);
										}
									} catch (Exception e) {
										// A malformed reply or a missing code or msg key lands
										// here and replaces any message already set.
										e.printStackTrace();
										msg = "系统异常";
									}
									// The alert appears for success, server error, failure and
									// exception alike, and confirming it always exits the factory
									// flow.
									BaseDialogUtil.alertDialog(OneCardActivity.this, "提示信息",
											msg, new BaseDialogUtil.OnClickListener() {

												@Override
												public void positive(
														DialogInterface dialoginterface,
														int id) {
													GammPayFactory
															.getInstance()
															.exit();
												}
											});
								}
							});
					task.execute(url);
				}
			}
		}

	}
	
	
	/**
	 * Returns true only when the account is exactly 16 characters and the password exactly 8; the
	 * account is checked first, so a 15-character account shows only the account toast and the
	 * password is not examined.
	 */
	private boolean validate(String rechargeAccount,String rechargePwd) {
		boolean valid = false;
		if(TextUtils.isEmpty(rechargeAccount)||(rechargeAccount.length()!=16)){
			Toast.makeText(this, "充值卡帐号为16位", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(rechargePwd)||(rechargePwd.length()!=8)){
			Toast.makeText(this, "充值卡密码8位", Toast.LENGTH_SHORT).show();
		}else{
			valid=true;
		}
		return valid;
	}
	
	

}
