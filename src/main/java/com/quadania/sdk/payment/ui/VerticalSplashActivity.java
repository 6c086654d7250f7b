/*
 * Splash screen that opens a popup listing item packages fetched from the server, or a second
 * popup for typing a custom amount, then asks AlipayWayOperation for payment ways and opens
 * AlipaySurfaceActivity. The first fetch stores rate, name, itemid and order3rd in the shared
 * GammPayFactory map, and every later request reads appid, order3rd and pid from that map. The
 * fetched list is cached, so reopening the list popup makes no new request. Both purchase paths
 * pass otherHandler, resultInfo and paymentLists to AlipayWayOperation; on SUCCESS the handler
 * reads resultInfo and stores both objects in the factory for the next screen.
 */
package com.quadania.sdk.payment.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.sdk.payment.R;
import com.quadania.sdk.payment.adapter.PaymentListAdapter;
import com.quadania.sdk.payment.entity.Payment;
import com.quadania.sdk.payment.entity.PaymentList;
import com.quadania.sdk.payment.entity.ResultInfo;
import com.quadania.sdk.payment.operation.AlipayWayOperation;
import com.quadania.sdk.payment.util.AsyncTaskUtil;
import com.quadania.sdk.payment.util.GammPayFactory;
import com.quadania.sdk.payment.util.LogUtil;
import com.quadania.sdk.payment.util.NumberUtil;
import com.quadania.sdk.payment.util.PopupWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class VerticalSplashActivity extends BaseActivity {
	private static final String TAG = "VerticalSplashActivity";
	private GammPayFactory mGammPayFactory;
	private RelativeLayout mRelativeLayout;
	private ImageView payment;
	private ImageView back;
	private PopupWindow localPopupWindow;
	private ListView mListView;
	private TextView leftHeaderDialogText;
	/**
	 * Stays null until the first successful fetch; loadShipInfo treats non-null as "already
	 * loaded" and skips the network.
	 */
	private List<Payment> payments;
	private PaymentListAdapter adapter;
	private PopupWindow otherMoneyPopupWindow;
	private EditText otherMoneyEditText;
	private TextView exchangeMoneyText;
	/**
	 * Both are handed to AlipayWayOperation and then read by otherHandler once SUCCESS arrives.
	 */
	private ResultInfo resultInfo = new ResultInfo();
	private List<PaymentList> paymentLists = new ArrayList<PaymentList>();
	private Boolean mIsHorizontalScreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsHorizontalScreen = GammPayFactory.getInstance()
				.getmIsHorizontalScreen();
		if (mIsHorizontalScreen) {
			setContentView(R.layout.gsdk_horizon_splash);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setContentView(R.layout.gsdk_vertical_splash);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mGammPayFactory = GammPayFactory.getInstance();
		mGammPayFactory.addActivity(this);
		payment = (ImageView) findViewById(R.id.iv_splash_payments);
		back = (ImageView) findViewById(R.id.iv_splash_back);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_splash_main);
		payment.setOnClickListener(new MyOnClickListener());
		back.setOnClickListener(new MyOnClickListener());
		// Fades the main layout in when the screen opens.
		Animation myAnimation = AnimationUtils.loadAnimation(
				VerticalSplashActivity.this, R.anim.gsdk_alpha_show);
		mRelativeLayout.startAnimation(myAnimation);
	}

	/**
	 * Each call inflates a fresh view and popup; mListView and leftHeaderDialogText must be found
	 * before loadShipInfo, which writes to them.
	 */
	private void showPaymentPopupWin() {
		View view = View.inflate(VerticalSplashActivity.this,
				R.layout.gsdk_vertical_payment_dialog, null);
		mListView = (ListView) view.findViewById(R.id.lv_vpayment_surface);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		leftHeaderDialogText = (TextView) view
				.findViewById(R.id.tv_header_text);		
		loadShipInfo();
		TextView otherMoneyTextView = (TextView) view
				.findViewById(R.id.tv_other_money);
		otherMoneyTextView.setOnClickListener(new MyOnClickListener());
		localPopupWindow = PopupWindowUtil.popup(this, mRelativeLayout, view);
		localPopupWindow.setFocusable(true);
		localPopupWindow.update();
	}

	private void loadShipInfo() {

		// The cached path rebinds the adapter built by the first fetch to the newly inflated
		// ListView.
		if (payments != null) {
			leftHeaderDialogText.setText(mGammPayFactory.get("name"));
			mListView.setAdapter(adapter);
		} else {
			showProgress(VerticalSplashActivity.this);
			// The request parameters are the whole factory map, as it stands at this moment.
			AsyncTaskUtil task = new AsyncTaskUtil(
					VerticalSplashActivity.this, mGammPayFactory.getMap(), 1,
					new AsyncTaskUtil.AsyncHttp() {
						@Override
						public void callback(Boolean result, String response) {
							try {
								dissDialogGamm();
								if (result) {
									JSONObject object = new JSONObject(response);
									int code = object.getInt("code");
									String msg = object.getString("msg");
									if (code == 1 && "success".equals(msg)) {
										JSONObject obj = object
												.getJSONObject("data");
										String order3rd = obj
												.getString("order3rd");
										JSONObject obj1 = obj
												.getJSONObject("iteminfos");
										// Expected reply shape: data.order3rd plus data.iteminfos
										// holding an item object (itemid, appid, itemname, rate)
										// and a subitems array; any missing key throws and ends in
										// the catch below.
										JSONObject itemObject = obj1.getJSONObject("item");
										String itemid = itemObject.getString("itemid");
										// The value is discarded, but getString still throws if
										// appid is absent, so the key must be present.
										itemObject.getString("appid");
										String name = itemObject.getString("itemname");
										String rate = itemObject.getString("rate");
										mGammPayFactory.put("rate", rate);
										mGammPayFactory.put("name",name);
										mGammPayFactory.put("itemid",itemid);	
										leftHeaderDialogText.setText(mGammPayFactory.get("name"));
										mGammPayFactory.put("order3rd", order3rd);
										JSONArray jsonArray = obj1
												.getJSONArray("subitems");
										payments = new ArrayList<Payment>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject item = jsonArray
													.getJSONObject(i);
											String itemcoin = item
													.getString("itemcoin");
											String itemcount = item
													.getString("itemcount");
											String payfee = item
													.getString("fee");
											String spid = item
													.getString("id");
											// Each subitem becomes a Payment built from id,
											// itemcoin, itemcount and fee, in that order.
											Payment payment = new Payment(spid,itemcoin,itemcount,payfee);
											payments.add(payment);
										}
										adapter = new PaymentListAdapter(
												VerticalSplashActivity.this,
												payments);
										mListView.setAdapter(adapter);
									} else {
										// A server-side refusal only shows its msg; the popup
										// stays open and payments stays null, so the next open
										// retries.
										Toast.makeText(
												VerticalSplashActivity.this,
												msg, Toast.LENGTH_LONG).show();
									}
									dissDialogGamm();
								} else {
									// A failed request exits the whole factory flow without any
									// message.
									GammPayFactory.getInstance().exit();
								}
							} catch (Exception e) {
								// Any parse error shows a toast and also exits the flow.
								Toast.makeText(VerticalSplashActivity.this,
										"获取道具失败", Toast.LENGTH_LONG).show();
								GammPayFactory.getInstance().exit();
								e.printStackTrace();
							}
						}
					});
			String url = "http://sdk.m.pay.example:8081/app";
			task.execute(url);
		}
	}

	private void showOtherMoneyPopupWin() {
		View view = View.inflate(VerticalSplashActivity.this,
				R.layout.gsdk_vertical_othermoney_dialog, null);
		TextView headText = (TextView) view
				.findViewById(R.id.tv_header_text);
		headText.setText(mGammPayFactory.get("name"));
		otherMoneyEditText = (EditText) view
				.findViewById(R.id.et_recharge_money);
		exchangeMoneyText = (TextView) view
				.findViewById(R.id.tv_other_money_show);
		otherMoneyEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// rate comes from the first fetch; the label shows amount times rate. Example:
					// rate "10" and input "25" give 250 followed by the item name. Empty or
					// non-numeric input throws, and the catch clears the label.
					int rate = Integer.valueOf(mGammPayFactory.get("rate"));				
					int itemCount = rate * Integer.valueOf(""+s); 
					exchangeMoneyText.setText(s + "元=" + itemCount + mGammPayFactory.get("name"));
					// temp is updated only after a successful parse, so the length check below
					// sees the last text that parsed.
					temp = s;
				} catch (Exception e) {
					exchangeMoneyText.setText("");
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = otherMoneyEditText.getSelectionStart();
				selectionEnd = otherMoneyEditText.getSelectionEnd();
				LogUtil.i(TAG, "start: " + selectionStart + " end: "
						+ selectionEnd);
				// Above six characters, one character before the cursor is deleted and the text
				// and cursor are reset, rejecting the seventh digit.
				if (temp != null && temp.length() > 6) {
					Toast.makeText(VerticalSplashActivity.this, "位数不能超过6",
							Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					otherMoneyEditText.setText(s);
					otherMoneyEditText.setSelection(tempSelection);
				}
			}
		});
		Button btnback = (Button) view
				.findViewById(R.id.btn_back);
		Button btnconfirm = (Button) view
				.findViewById(R.id.btn_confirm);
		btnback.setOnClickListener(new MyOnClickListener());
		btnconfirm.setOnClickListener(new MyOnClickListener());
		otherMoneyPopupWindow = PopupWindowUtil.popup(this, mRelativeLayout,view);
		otherMoneyPopupWindow.setFocusable(true);
		otherMoneyPopupWindow.update();
	}

	/**
	 * One listener class serves the main screen and both popups, dispatching on view id; each view
	 * gets its own instance.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.iv_splash_payments) {
				// Opens the list only when no popup exists or the existing one is hidden, so
				// repeated taps don't stack windows.
				if ((localPopupWindow == null) || (!localPopupWindow.isShowing())) {
					showPaymentPopupWin();
				}
			} else if (viewId == R.id.iv_splash_back) {
				VerticalSplashActivity.this.finish();
			} else if (viewId == R.id.iv_back) {
				dismissLocalPopupWindow();
			} else if (viewId == R.id.tv_other_money) {
				dismissLocalPopupWindow();
				showOtherMoneyPopupWin();
			} else if (viewId == R.id.btn_back) {
				dismissOtherPopupWindow();
				showPaymentPopupWin();
			} else if (viewId == R.id.btn_confirm) {
				String fee = otherMoneyEditText.getText().toString();
				// An empty amount is ignored with no message.
				if (!TextUtils.isEmpty(fee)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("appid", mGammPayFactory.get("appid"));
					map.put("order3rd", mGammPayFactory.get("order3rd"));
					map.put("pid", mGammPayFactory.get("pid"));
					// The request gets the raw typed amount, while the factory keeps the formatFee
					// version used later.
					map.put("fee", otherMoneyEditText.getText().toString());
					mGammPayFactory.put("fee", NumberUtil.formatFee(otherMoneyEditText.getText().toString()));
					// Removing spid makes a later card payment in OneCardActivity, which tests
					// spid for emptiness, send the custom fee instead.
					mGammPayFactory.getMap().remove("spid");
					String url = "http://sdk.m.pay.example:8081/app/paylist";
					AlipayWayOperation.getInstance().getAlipayWayResult(VerticalSplashActivity.this,
							otherHandler, url, map, paymentLists, resultInfo);
				}
			}
		}
	};

	/**
	 * Receives AlipayWayOperation's outcome; only SUCCESS and ERROR are acted on, and other codes
	 * are ignored.
	 */
	private Handler otherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AlipayWayOperation.Result.SUCCESS) {
				Intent intent = new Intent(VerticalSplashActivity.this,
						AlipaySurfaceActivity.class);
				intent.putExtra("shipname", resultInfo.getName());
				intent.putExtra("btnmoney", resultInfo.getFee());
				intent.putExtra("showmoney", resultInfo.getItemcount());
				// The result objects travel through the factory, while only three display strings
				// go into the intent.
				mGammPayFactory.putObject("resultinfo", resultInfo);
				mGammPayFactory.putObject("paymentlists", paymentLists);
				startActivity(intent);
			} else if (msg.what == AlipayWayOperation.Result.ERROR) {
				String errorMsg = (String) msg.obj;
				Toast.makeText(VerticalSplashActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Picking a package stores its formatted fee and spid in the factory and requests payment ways
	 * by spid instead of fee.
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String url;
			// position indexes payments, the same list that backs the adapter.
			Payment payment = payments.get(position);
			mGammPayFactory.put("fee", NumberUtil.formatFee(payment.getPayFee()));
			mGammPayFactory.put("spid",payment.getSpid());
			Map<String, String> map = new HashMap<String, String>();
			map.put("appid", mGammPayFactory.get("appid"));
			map.put("order3rd", mGammPayFactory.get("order3rd"));
			map.put("pid", mGammPayFactory.get("pid"));
			map.put("spid", payment.getSpid());
			url = "http://sdk.m.pay.example:8081/app/paylist";
			AlipayWayOperation.getInstance().getAlipayWayResult(VerticalSplashActivity.this,
					otherHandler, url, map, paymentLists, resultInfo);
		}
	}

	@Override
	protected void onDestroy() {
		// Both popups are dismissed first so no popup window outlives the activity.
		dismissLocalPopupWindow();
		dismissOtherPopupWindow();
		super.onDestroy();
	}

	private void dismissLocalPopupWindow() {
		LogUtil.i(TAG,"dismissLocalPopupWindow  ....");
		if (localPopupWindow != null ) {
			LogUtil.i(TAG,"dismissLocalPopupWindow  dismiss....");
			localPopupWindow.dismiss();
			// Nulling the field lets the next tap on the payments icon open a new popup.
			localPopupWindow = null;
		}
	}

	private void dismissOtherPopupWindow() {
		if (otherMoneyPopupWindow != null) {
			otherMoneyPopupWindow.dismiss();
			otherMoneyPopupWindow = null;
		}
	}
	/**
	 * Shows str as a long toast.
	 */
	public void print(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

}
