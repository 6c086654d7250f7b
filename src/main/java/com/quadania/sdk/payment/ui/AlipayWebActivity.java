/*
 * Shows a web payment page in a WebView and reports its result through SDKLibPlatform. onCreate
 * sets the orientation from the factory flag. initial() then posts a message to show the progress
 * dialog, configures the WebView and loads the URL from the "url" extra. The chrome client closes
 * the dialog at full progress. The web client keeps every navigation inside the WebView and leaves
 * the whole flow when a link contains the configured shop address. It treats a finished page whose
 * URL holds the success marker as a paid order. Back walks the web history first and otherwise
 * needs two presses within two seconds to quit.
 */
package com.quadania.sdk.payment.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quadania.sdk.payment.R;
import com.quadania.sdk.payment.common.PayCallbackInfo;
import com.quadania.sdk.payment.common.SDKLibPlatform;
import com.quadania.sdk.payment.util.BaseDialogUtil;
import com.quadania.sdk.payment.util.GammPayFactory;
import com.quadania.sdk.payment.util.LogUtil;
import com.quadania.sdk.payment.util.MobileUtil;

/**
 * 支付宝网页支付界面
 */
public class AlipayWebActivity extends BaseActivity {
	private static final String TAG = "AlipayWebActivity";
	private WebView mWebView;
	/**
	 * Codes handled by mUihandler: DEFAULT_CODE shows the progress dialog, and PAY_SUCCESS clears
	 * the WebView and then exits through the factory.
	 */
	private static final int DEFAULT_CODE = 50;
	protected static final int LOAD_FINISH_CODE = 40;
	protected static final int PAY_SUCCESS = 20;
	private PayCallbackInfo platform;
	private boolean mIsHorizontalScreen;

	@SuppressLint("HandlerLeak")
	private Handler mUihandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEFAULT_CODE:
				showProgress(AlipayWebActivity.this);
				break;
			case PAY_SUCCESS:
				// clearCache also finishes this activity before the factory exit runs.
				clearCache();
				GammPayFactory.getInstance().exit();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gsdk_web);
		GammPayFactory.getInstance().addActivity(this);
		mIsHorizontalScreen = GammPayFactory.getInstance().getmIsHorizontalScreen();
		if(mIsHorizontalScreen){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		initial();
		// Created after initial() has only started the load. The page callbacks that read it
		// arrive later on the main thread.
		platform = new PayCallbackInfo();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initial() {
		// Goes through the handler instead of calling showProgress directly, so the dialog appears
		// on a later pass of the main loop, after onCreate returns.
		mUihandler.sendEmptyMessage(DEFAULT_CODE);
		Intent intent = getIntent();
		final String url = intent.getStringExtra("url");
		LogUtil.i(TAG, url);
		WebSettings webSettings = mWebView.getSettings();
		mWebView.requestFocus();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setFocusable(true);
        webSettings.setBuiltInZoomControls(true);
        //设置滚动条的样式
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //Software layer mode. Use of a software layer can break some platform features such as hardware accelerated animations or transforms on platforms older than JellyBean MR1. 
		if (MobileUtil.getMobileVersion() > Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);	
		}
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.e(TAG, "newProgress: " + newProgress);
				super.onProgressChanged(view, newProgress);
				// The dialog is dismissed at 100% progress. Repeated 100 callbacks are harmless
				// because dissDialogGamm does nothing once the dialog is gone.
				if (newProgress == 100) {
					dissDialogGamm();
				}
			}

		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(TAG, "URL : " + url);
				// Every link is loaded in this same WebView and true is returned, so the system
				// never hands a link to an outside browser.
				loadUrl(view, url);
				// This check runs after the load call, so the new page has already started loading
				// when clearCache blanks the view and finishes the activity.
				if (url != null
						&& url.contains(getResources().getString(
								R.string.gsdk_shop_address))) {
					Toast.makeText(AlipayWebActivity.this, "退出商户",
							Toast.LENGTH_SHORT).show();
					clearCache();
					GammPayFactory.getInstance().exit();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.e(TAG, "onPageFinished" + url);
				// Success is detected only by this substring in the finished URL, e.g.
				// "...?id=7&cmd=success&ptype=url". The factory's order3rd goes into the success
				// callback, and confirming the dialog exits the flow.
				if (url.contains("&cmd=success&ptype=url")) {
					platform.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
					SDKLibPlatform.callback(SDKLibPlatform.CommonCallback.SUCCESS,platform);
					BaseDialogUtil.alertDialog(AlipayWebActivity.this,
							"提示信息", "支付成功", new BaseDialogUtil.OnClickListener() {

								@Override
								public void positive(DialogInterface dialoginterface, int id) {
									GammPayFactory.getInstance().exit();
								}
							});
				}
			}

			public void onPageStarted(WebView view,String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.i(TAG, "onPageStarted" + url);
			}
		});
		loadUrl(mWebView, url);
	}

	private void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
		LogUtil.e(TAG, "+++++++++++++Loading");
	}

	private long firstMillis = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.i(TAG, "can goback:" + mWebView.canGoBack());
		// Back first steps through the WebView history. Only when no history is left does it fall
		// through to the double-press exit.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 在退出之前提示用户再按一次退出 */
	private void exit() {
		// A first press, or one more than 2000 ms after the last, only shows a hint and records
		// the time. Presses at t=0 and t=1500 exit. Presses at t=0 and t=2500 only re-arm the
		// timer. Because firstMillis starts at 0, the very first press always takes the hint
		// branch.
		if (System.currentTimeMillis() - firstMillis > 2000) {
			Toast.makeText(this, "再按一次退出网页支付", Toast.LENGTH_SHORT).show();
			firstMillis = System.currentTimeMillis();
		} else {
			finish();
			GammPayFactory.getInstance().exit();
		}
	}

	/** 清理缓存 */
	private void clearCache() {
		// 清理WEBVIEW缓存数据
		mWebView.clearCache(true);
		// 加载空白页
		mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		// Finishing here means both the PAY_SUCCESS path and the shop-address path close this
		// screen before they call the factory exit.
		finish();
	}

}
