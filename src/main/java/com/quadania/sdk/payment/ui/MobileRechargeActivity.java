/*
 * Collects a prepaid phone-card number and password, checks them, and sends them with order data
 * from GammPayFactory to the payment endpoint. Two spinners list carrier names and card amounts
 * from string arrays. Their selected positions index parallel arrays to get the carrier text and
 * the numeric amount. On tap, the amount must equal the factory's "fee" when that value parses,
 * and the carrier text becomes a numeric wayid. The request then runs on AsyncTaskUtil while the
 * progress dialog shows. The JSON reply decides the message in a dialog whose confirm exits the
 * flow, and a success also fires the SDK success callback.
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
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 移动、联通、电信充值
 */
public class MobileRechargeActivity extends BaseActivity {
	private static final String TAG = "MobileRechargeActivity";
	private SimpleAdapter methodAdapter = null;
	private SimpleAdapter moneyAdapter = null;
	private Spinner methodSpinner, moneySpinner;
	private EditText rechargeAccount, rechargePwd;
	private Button payButton;
	private TextView headLeftName, headRightPrice;
	private boolean mIsHorizontalScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GammPayFactory.getInstance().addActivity(this);
		mIsHorizontalScreen = GammPayFactory.getInstance().getmIsHorizontalScreen();
		if(mIsHorizontalScreen){
			setContentView(R.layout.gsdk_hmobile_recharge_card);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setContentView(R.layout.gsdk_mobile_recharge_card);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		initView();
		setOnClickListener();
	}

	/** 初始化控件 */
	private void initView() {
		Intent intent = getIntent();
		String shipname = intent.getStringExtra("shipname");
		String shipprice = intent.getStringExtra("shipprice");
		String total = intent.getStringExtra("total");
		headLeftName = (TextView) findViewById(R.id.tv_header_left);
		// Same "name×total" header format as the method-selection screen, built from the extras it
		// forwarded.
		headLeftName.setText(shipname + "×" + total);
		headRightPrice = (TextView) findViewById(R.id.tv_header_right);
		headRightPrice.setText(shipprice);
		rechargeAccount = (EditText) findViewById(R.id.et_mobile_code);
		rechargePwd = (EditText) findViewById(R.id.et_mobile_pwd);
		methodSpinner = (Spinner) findViewById(R.id.spinner_recharge_type);
		moneySpinner = (Spinner) findViewById(R.id.spinner_recharge_money);

		// Rows come from gsdk_payment_types, and getPayMethod reads the same array, so a selected
		// index maps straight back to its text.
		methodAdapter = new SimpleAdapter(this,
				getDataSource(getResources().getStringArray(R.array.gsdk_payment_types)),
				R.layout.gsdk_simple_spinner_item, new String[] { "text" },
				new int[] { android.R.id.text1 });

		// The spinner shows gsdk_payment_moneys_text, but getPayMoney reads gsdk_payment_moneys at
		// the same index. Both arrays must keep the same length and order.
		moneyAdapter = new SimpleAdapter(this,
				getDataSource(getResources().getStringArray(
						R.array.gsdk_payment_moneys_text)),
				R.layout.gsdk_simple_spinner_item, new String[] { "text" },
				new int[] { android.R.id.text1 });

		methodAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_item);
		moneyAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_item);

		methodSpinner.setAdapter(methodAdapter);
		moneySpinner.setAdapter(moneyAdapter);
		payButton = (Button) findViewById(R.id.btn_immediate_payment);
		if(mIsHorizontalScreen){
			horizonGamm(shipprice, total, shipname);
		}
	}

	/** 设置点击监听 */
	private void setOnClickListener() {
		payButton.setOnClickListener(new MyOnClickListener());
	}

	/** 将字符存入到SimpleAdapter的数据源中 */
	private List<Map<String, Object>> getDataSource(String... texts) {
		// One map per string under the key "text", which matches the from-key the SimpleAdapters
		// bind to android.R.id.text1.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (String text : texts) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", text);
			data.add(map);
		}
		return data;
	}

	/** 获取支付类型 */
	private String getPayMethod(int pos) {
		String[] types = getResources().getStringArray(
				R.array.gsdk_payment_types);
		return types[pos];
	}

	/** 获取充值金额 */
	private String getPayMoney(int pos) {
		String[] moneys = getResources().getStringArray(
				R.array.gsdk_payment_moneys);
		return moneys[pos];
	}

	/** 验证信息 */
	private boolean validate(String username, String pwd) {
		// The account is checked first, so when both fields are empty only the account toast
		// shows.
		boolean valid = false;
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "充值卡帐号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "充值卡密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/** 监听 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_immediate_payment) {
				String username = rechargeAccount.getText().toString();
				String pwd = rechargePwd.getText().toString();
				if (validate(username, pwd)) {
					int paypos = methodSpinner.getSelectedItemPosition();
					int monpos = moneySpinner.getSelectedItemPosition();
					// The selected amount entry must be an integer string; "50" gives cardval 50.
					int cardval = Integer.valueOf(getPayMoney(monpos));// 充值金额
					String res = getPayMethod(paypos);
					int wayid = 0;// 支付方式
					// The carrier is chosen by substring of the spinner text: text containing 移动
					// gives 1, 联通 gives 2 and 电信 gives 3. Text with none of these leaves wayid at
					// 0.
					if (res.contains("移动")) {
						wayid = 1;
					} else if (res.contains("联通")) {
						wayid = 2;
					} else if (res.contains("电信")) {
						wayid = 3;
					}
					GammPayFactory mGammPay = GammPayFactory.getInstance();
					try {
						// With fee "50" and a card value of 30, the toast shows and nothing is
						// sent. If fee is missing or not a number, the caught exception skips the
						// check and the request still goes out.
						int payfee = Integer.valueOf(mGammPay.get("fee"));
						if (payfee != cardval) {
							Toast.makeText(MobileRechargeActivity.this,
									"消费金额与充值金额不同", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						// 金额无法解析时跳过校验
					}
					String url = "https://payment.example:8443/pay";
					Map<String, String> paramsHashMap = new HashMap<String, String>();
					paramsHashMap.put("cardno", username);
					paramsHashMap.put("cardpwd", pwd);
					paramsHashMap.put("cardval", ""+cardval);
					paramsHashMap.put("wayid", "" + wayid);
					paramsHashMap.put("pid", mGammPay.get("pid"));
					paramsHashMap.put("order3rd", mGammPay.get("order3rd"));
					paramsHashMap.put("payid", mGammPay.get("payid"));
					paramsHashMap.put("appid", mGammPay.get("appid"));
					// Exactly one of spid or fee is sent: spid when the factory has a non-empty
					// one, otherwise fee.
					String spid = mGammPay.get("spid");
					if (TextUtils.isEmpty(spid)) {
						paramsHashMap.put("fee", mGammPay.get("fee"));
					} else {
						paramsHashMap.put("spid", mGammPay.get("spid"));
					}
					// The dialog is shown before the task starts, and the callback dismisses it
					// before parsing the reply.
					showProgress(MobileRechargeActivity.this);
					AsyncTaskUtil asyncTaskUtil = new AsyncTaskUtil(
							MobileRechargeActivity.this,
							paramsHashMap,
							1,
							new AsyncTaskUtil.AsyncHttp() {
								public void callback(Boolean result,String response) {
									LogUtil.i(TAG, response);
									dissDialogGamm();
									// This default stays when result is false, so a failed request
									// still ends in the dialog.
									String resMsg = "访问资源失败";	
									try {
										if (result) {
											JSONObject res = new JSONObject(response);
											int code = res.getInt("code");
											String msg = res.getString("msg");
											// Success needs both code 1 and msg "success". Any
											// other reply maps msg through ExceptionInfo. A JSON
											// parse failure or a missing key falls to the generic
											// system-error text.
											if (code == 1 && "success".equals(msg)) {
												resMsg = "充值成功";
												PayCallbackInfo platform = new PayCallbackInfo();
												platform.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
												SDKLibPlatform.callback(SDKLibPlatform.CommonCallback.SUCCESS,platform);
											} else {
												resMsg = ExceptionInfo.handleErrorInfo(msg);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										resMsg = "系统异常";		
									}
									// Shown for every outcome, and confirming it always calls the
									// factory exit.
									BaseDialogUtil.alertDialog(MobileRechargeActivity.this, "提示信息", resMsg,new BaseDialogUtil.OnClickListener() {
																		@Override
																		public void positive(DialogInterface dialoginterface, int id) {
																			GammPayFactory.getInstance().exit();
																		}
																	});
								}

							});
					asyncTaskUtil.execute(url);
				}
			}
		}
	}

}
