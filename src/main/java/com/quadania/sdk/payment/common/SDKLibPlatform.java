/*
 * Starts a payment flow from a host Activity and routes its outcome back to the caller. initSDK
 * stores the Activity and screen orientation, and must run before pay or pay3, because both start
 * activities from that stored context. pay copies the order fields into the shared GammPayFactory
 * map and opens a splash screen. pay3 checks the fee, sends the fields to a server through
 * AlipayWayOperation, and lets otherHandler open the payment screen or show the error. Both keep
 * the caller's callback in a static field, which callback() forwards to.
 */
package com.quadania.sdk.payment.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.quadania.sdk.payment.entity.PaymentList;
import com.quadania.sdk.payment.entity.ResultInfo;
import com.quadania.sdk.payment.operation.AlipayWayOperation;
import com.quadania.sdk.payment.ui.AlipaySurfaceActivity;
import com.quadania.sdk.payment.ui.VerticalSplashActivity;
import com.quadania.sdk.payment.util.GammPayFactory;

import java.util.ArrayList;
import java.util.List;

public class SDKLibPlatform {
	private static SDKLibPlatform platform = new SDKLibPlatform();
	private Activity context;
	private Boolean mIsHorizontalScreen;
	
	private ResultInfo resultInfo = new ResultInfo();
	private List<PaymentList> paymentLists = new ArrayList<PaymentList>();
	
	private SDKLibPlatform(){};
	
	/**
	 * platform is assigned when the class loads and is never reset here, so this returns the same
	 * instance on each call.
	 */
	public static SDKLibPlatform getInstance(){
		if (platform == null) {
			return new SDKLibPlatform();
		}
		return platform;
	}
	
	public void initSDK(Activity act,boolean isHorizontalScreen){
		this.context = act;
		this.mIsHorizontalScreen = isHorizontalScreen;
		GammPayFactory.getInstance().setmIsHorizontalScreen(mIsHorizontalScreen);
	}
	
	/**
	 * Clears the factory map first, so keys left by an earlier pay3 call, such as fee or order3rd,
	 * do not leak into this request; notify is added only when it is non-empty.
	 */
	public void pay(LibPlatform platform,CommonCallback callback){
		GammPayFactory mGammPayFactory = GammPayFactory.getInstance();
		mGammPayFactory.clear();
		mGammPayFactory.put("appid", platform.getAppid());
		mGammPayFactory.put("timestamp", platform.getTimestamp());
		mGammPayFactory.put("pid", platform.getPid());
		mGammPayFactory.put("sign", platform.getSign());
		mGammPayFactory.put("uid", platform.getUid());
		if (!TextUtils.isEmpty(platform.getNotify())) {
			mGammPayFactory.put("notify", platform.getNotify());
		}
		
		SDKLibPlatform.mCommonCallback = callback;
		Intent intent = new Intent(context, VerticalSplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mIsHorizontalScreen",mIsHorizontalScreen);
		context.startActivity(intent);
	}
	
	/**
	 * Returns without invoking the callback when fee is null, blank, or not parseable as a float;
	 * for example "9.99" passes, while "abc" makes Float.valueOf throw and ends the call.
	 */
	public void pay3(LibPlatform platform,CommonCallback callback){
		if(platform.getFee()==null || platform.getFee().trim().equals(""))
			return;
		try {
			Float.valueOf(platform.getFee());
		} catch (Exception e) {
			return;
		}
		SDKLibPlatform.mCommonCallback = callback;
		GammPayFactory mGammPay = GammPayFactory.getInstance();
		mGammPay.clear();
		mGammPay.put("appid", platform.getAppid());
		mGammPay.put("fee", platform.getFee());
		if (!TextUtils.isEmpty(platform.getNotify())) {
			mGammPay.put("notify", platform.getNotify());
		}
		mGammPay.put("order3rd", platform.getOrder3rd());
		mGammPay.put("pid", platform.getPid());
		mGammPay.put("timestamp", platform.getTimestamp());
		mGammPay.put("sign", platform.getSign());
		mGammPay.put("uid", platform.getUid());
		String url = "http://pay-sdk.example:8081/app";
		// paymentLists and resultInfo belong to this instance; the operation fills them in place
		// before posting to otherHandler, and the same objects are reused on every call.
		AlipayWayOperation.getInstance().getAlipayWayResult(context, otherHandler, url, mGammPay.getMap(), paymentLists, resultInfo);
	}
	
	private Handler otherHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// These codes differ from CommonCallback's: Result.ERROR is 10, the same number as
			// CommonCallback.SUCCESS. Any other what value reaches only the superclass.
			if(msg.what== AlipayWayOperation.Result.SUCCESS){
				GammPayFactory mGammPay = GammPayFactory.getInstance();
				Intent intent = new Intent(context, AlipaySurfaceActivity.class);
				intent.putExtra("shipname", resultInfo.getName());
				intent.putExtra("btnmoney", resultInfo.getFee());
				intent.putExtra("showmoney", resultInfo.getItemcount());
				
				mGammPay.putObject("resultinfo", resultInfo);
				mGammPay.putObject("paymentlists", paymentLists);
				context.startActivity(intent);
			}else if(msg.what==AlipayWayOperation.Result.ERROR){
				String resultText = (String) msg.obj;
				Toast toast = Toast.makeText(context, resultText, Toast.LENGTH_SHORT);
				toast.show();
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Each pay or pay3 call replaces it, so only the latest caller is notified.
	 */
	public static CommonCallback mCommonCallback;
	
	public static void callback(int state,PayCallbackInfo platform){
		if (mCommonCallback != null) {
			mCommonCallback.callback(state, platform);
		}
	}
	
	public interface CommonCallback {
		public int SUCCESS = 10;
		public int FAILE = 20;
		public int EXCEPTION = 30;
		public int NETWORK = 40;
		
		public void callback(int state,PayCallbackInfo platform);
	}
}
