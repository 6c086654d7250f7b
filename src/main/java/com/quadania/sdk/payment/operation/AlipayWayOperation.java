/*
 * Fetches the payment methods and item details for an order from a server and reports the outcome
 * to a caller's Handler. It shows a progress dialog, and an AsyncTaskUtil sends the request
 * parameters to the URL. The task's callback parses the JSON reply into the caller's list and
 * ResultInfo, then sends Result.SUCCESS, or sends Result.ERROR carrying the server message.
 */
package com.quadania.sdk.payment.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.quadania.sdk.payment.entity.PaymentList;
import com.quadania.sdk.payment.entity.ResultInfo;
import com.quadania.sdk.payment.util.AsyncTaskUtil;
import com.quadania.sdk.payment.util.BaseDialogUtil;
import com.quadania.sdk.payment.util.LogUtil;
import com.quadania.sdk.payment.util.NumberUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlipayWayOperation {

	public static interface Result{
		public static final int SUCCESS = 100;
		public static final int ERROR = 10;
		
	}
	
	private ProgressDialog mProgressDialog;
	
	private static AlipayWayOperation mAlipayWayOperation = new AlipayWayOperation();
	
	private AlipayWayOperation(){};
	
	public static AlipayWayOperation getInstance(){
		return mAlipayWayOperation;
	}
	
	/**
	 * Exceptions at both levels are only printed, so a failure in either place sends no message to
	 * the handler.
	 */
	public void getAlipayWayResult(final Activity context, final Handler handler, String requestUrl,final Map<String, String> requestParams,final List<PaymentList> paymentLists,
			final ResultInfo resultInfo) {
		try {
			LogUtil.e("+++++AlipayWayOperation++++","getAlipayWayResult");
			mProgressDialog = BaseDialogUtil.showProgress(context);
			
			
			
			AsyncTaskUtil taskUtil = new AsyncTaskUtil(context, requestParams, 1, new AsyncTaskUtil.AsyncHttp() {
				
				@Override
				public void callback(Boolean result, String response) {
					try {
						// mProgressDialog is read when the reply arrives, so with overlapping
						// calls it is the dialog shown last. The dialog is closed before result is
						// checked, and a failed request (result false) sends nothing to the
						// handler.
						BaseDialogUtil.dissDialogGamm(mProgressDialog);
						if(result){
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							String msg = jsonObject.getString("msg");
							// Success needs both code 1 and msg "success"; a reply with code 1 and
							// msg "fail" takes the else branch and posts ERROR with "fail" as its
							// obj.
							if(code==1 && "success".equals(msg)){
								// The list is cleared before it is refilled, so it ends up with
								// only this reply's methods. A key missing later throws
								// JSONException, which leaves the list partly filled and sends no
								// message.
								paymentLists.clear();
								//获取所有的支付方式
								JSONObject dataObject = jsonObject.getJSONObject("data");
								JSONArray paymentinfoarr = dataObject.getJSONArray("paymentinfos");
								for(int i=0;i<paymentinfoarr.length();i++){
									JSONObject alipayitem = paymentinfoarr.getJSONObject(i);
									String id = alipayitem.getString("id");
									String payname = alipayitem.getString("payname");
									String paycoin = alipayitem.getString("paycoin");
									String showstatus = alipayitem.getString("showstatus");
									String paymethod = alipayitem.getString("paymethod");
									paymentLists.add(new PaymentList(id, payname, paycoin, showstatus, paymethod));
								}
								//获取基础信息
								JSONObject paybase = dataObject.getJSONObject("paybase");
								resultInfo.setOrder3rd(paybase.getString("order3rd"));
								resultInfo.setPid(paybase.getString("pid"));
								resultInfo.setSpid(paybase.getString("spid"));
								resultInfo.setAppid(paybase.getString("appid"));
								//道具
								JSONObject item = dataObject.getJSONObject("item");
								resultInfo.setItemcount(item.getString("itemcount"));
								resultInfo.setName(item.getString("name"));
								resultInfo.setFee(NumberUtil.formatFee(item.getString("fee")));
								Message message = new Message();
								message.what = Result.SUCCESS;
								handler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = Result.ERROR;
								message.obj = msg;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			taskUtil.execute(requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
