/*
 * Lets the user pick a payment method from a list kept in the shared GammPayFactory store, then
 * sends each choice to its own flow. onCreate picks a landscape or portrait layout from the
 * factory's screen flag and registers the activity with the factory. It then fills the header from
 * the launching intent's extras and binds the list. A tap stores the chosen item's id under
 * "payid" and either starts an async task with a fixed endpoint URL or opens the card or
 * mobile-recharge screen, passing on the name, total and price shown in the header.
 */
package com.quadania.sdk.payment.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.sdk.payment.R;
import com.quadania.sdk.payment.adapter.AlipayListAdapter;
import com.quadania.sdk.payment.asynctask.AlipayAsyncTask;
import com.quadania.sdk.payment.asynctask.AlipayWebAsyncTask;
import com.quadania.sdk.payment.entity.PaymentList;
import com.quadania.sdk.payment.util.GammPayFactory;
import com.quadania.sdk.payment.util.LogUtil;

import java.util.List;

/**
 * 支付方式选择界面
 */
public class AlipaySurfaceActivity extends BaseActivity {
	private static final String TAG = "PaymentSurfaceActivity";
	private String total = "";
	private String shipname = "";
	private ListView paymentListView;
	private AlipayListAdapter adapter;
	private GammPayFactory mGammPayFactory;
	private TextView headLeftName, headRightPrice;
	/**
	 * Read once in onCreate; initView reuses it to decide whether the landscape summary panel gets
	 * filled.
	 */
	private Boolean mIsHorizontalScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGammPayFactory = GammPayFactory.getInstance();
		mIsHorizontalScreen = mGammPayFactory.getmIsHorizontalScreen();
		if (mIsHorizontalScreen) {
			setContentView(R.layout.gsdk_hpayment);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setContentView(R.layout.gsdk_payment);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Registered with the shared factory before any views are set up.
		GammPayFactory.getInstance().addActivity(this);
		initView();
		setOnClickListener();
	}

	/** 初始化控件 */
	private void initView() {
		Intent intent = getIntent();
		shipname = intent.getStringExtra("shipname");
		String btnmoney = intent.getStringExtra("btnmoney");
		total = intent.getStringExtra("showmoney");
		headLeftName = (TextView) findViewById(R.id.tv_header_left);
		// Header reads as name×count: shipname "Gold" and showmoney "100" give "Gold×100". A
		// missing extra shows as the text "null".
		headLeftName.setText(shipname + "×" + total);
		headRightPrice = (TextView) findViewById(R.id.tv_header_right);
		// Concatenating with "" turns a null extra into the text "null" rather than passing null
		// to setText.
		headRightPrice.setText("" + btnmoney);
		paymentListView = (ListView) findViewById(R.id.lv_payment_surface);
		if (mIsHorizontalScreen) {
			// The summary panel is filled only when onCreate chose the horizontal layout.
			horizonGamm("" + btnmoney, total, shipname);
		}
		// Items come from the factory under "paymentlists". The raw List cast does no element
		// check, so each item is only checked by the cast to PaymentList in onItemClick.
		adapter = new AlipayListAdapter(this,
				(List) mGammPayFactory.getObject("paymentlists"));
		paymentListView.setAdapter(adapter);
	}

	/** 设置点击监听 */
	private void setOnClickListener() {
		paymentListView.setOnItemClickListener(new MyOnItemClickListener());
	}

	/**
	 * ListView的点击监听
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			PaymentList paymentList = (PaymentList) parent
					.getItemAtPosition(position);
			LogUtil.i(TAG, paymentList.getPaymethod());
			// The chosen method's id is saved before any branch runs, so MobileRechargeActivity
			// can later read "payid" from the factory and send it with its request.
			mGammPayFactory.put("payid", paymentList.getId());
			String url = "http://payment.example:8081/pay";
			// Dispatch is by exact string match on the paymethod value. A value that matches none
			// of the four branches does nothing beyond the log line and the stored payid.
			String text = paymentList.getPaymethod();
			// 支付宝钱包支付
			if ("alipaydut".equals(text)) {
				AlipayAsyncTask task = new AlipayAsyncTask(
						AlipaySurfaceActivity.this);
				task.execute(url);
			}

			// 支付宝网页支付
			else if ("alipaydirect".equals(text)) {
				AlipayWebAsyncTask task = new AlipayWebAsyncTask(
						AlipaySurfaceActivity.this);
				task.execute(url);
			}

			// 一点储点卡支付
			else if ("fillcard".equals(text)) {
				Intent intent = new Intent(AlipaySurfaceActivity.this,
						OneCardActivity.class);
				// MobileRechargeActivity reads these same three keys back; OneCardActivity
				// receives the same set.
				intent.putExtra("shipname", shipname);
				intent.putExtra("total", total);
				intent.putExtra("shipprice", headRightPrice.getText());
				startActivity(intent);
			}

			// 宝付手机充值
			else if ("baofoo".equals(text)) {
				Intent intent = new Intent(AlipaySurfaceActivity.this,
						MobileRechargeActivity.class);
				intent.putExtra("shipname", shipname);
				intent.putExtra("total", total);
				intent.putExtra("shipprice", headRightPrice.getText());
				startActivity(intent);
			}
		}
	}
}
