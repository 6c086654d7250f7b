/*
 * Shared base for the payment screens. It holds at most one tracked progress dialog and fills the
 * landscape summary panel. showProgress replaces mProgressDialog and dissDialogGamm dismisses and
 * clears it, so subclasses pair the two around loading or network work. horizonGamm must run after
 * setContentView, because it looks up its views in the current layout.
 */
package com.quadania.sdk.payment.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.sdk.payment.R;
import com.quadania.sdk.payment.util.GammPayFactory;
import com.quadania.sdk.payment.util.LogUtil;

public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	protected ProgressDialog mProgressDialog;
	private LinearLayout horizonGammRateLayout;
	private TextView horizonGammRate, horizonGammTotal, horizonGammPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void showProgress(Context context) {
		// Built on this activity; the passed context only supplies the message string. Calling
		// again without dismissing drops the reference to the earlier dialog.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(context.getString(R.string.gsdk_gamm_load_data));
		mProgressDialog.setTitle("");
		mProgressDialog.show();
	}

	/** 加载dialog消失 */
	public void dissDialogGamm() {
		// The null and isShowing checks let callers dismiss more than once without effect.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			LogUtil.e(TAG, "dialog dismiss ... ");
			mProgressDialog.dismiss();// 关闭ProgressDialog
			mProgressDialog = null;
		}
	}

	protected void horizonGamm(String price, String total, String shipname) {
		horizonGammRateLayout = (LinearLayout) findViewById(R.id.ll_horizon_gamm_rate);
		horizonGammRate = (TextView) findViewById(R.id.tv_horizon_exchange_rate);
		horizonGammTotal = (TextView) findViewById(R.id.tv_horizon_gamm_total);
		horizonGammPrice = (TextView) findViewById(R.id.tv_horizon_gamm_price);
		horizonGammPrice.setText("￥ " + price + "元");
		horizonGammTotal.setText(total);
		// The rate line shows only when the factory holds a non-empty rate. Rate "10" and shipname
		// "Gold" give "1元=10Gold".
		String rate = GammPayFactory.getInstance().get("rate");
		if (!TextUtils.isEmpty(rate)) {
			horizonGammRateLayout.setVisibility(View.VISIBLE);
			horizonGammRate.setText("1元=" + GammPayFactory.getInstance().get("rate") + shipname);
		} else {
			horizonGammRateLayout.setVisibility(View.GONE);
		}
	}

}
