/*
 * Runs HttpClientUtil.doPost on AsyncTask's background thread and delivers the outcome to the
 * AsyncHttp callback on the UI thread.
 */
package com.quadania.sdk.payment.util;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.Map;

/** 在后台向execute传入的url提交params，结果回到UI线程 */
public class AsyncTaskUtil extends AsyncTask<String, Void, String> {
	public interface AsyncHttp {
		public void callback(Boolean result, String response);
	}

	private Map<String, String> params;
	private AsyncHttp asyncHttp;
	private boolean ok;

	/** kind: 请求方式，1 为表单POST（调用方都用它） */
	public AsyncTaskUtil(Activity activity, Map<String, String> params, int kind, AsyncHttp asyncHttp) {
		this.params = params;
		this.asyncHttp = asyncHttp;
	}

	@Override
	protected String doInBackground(String... url) {
		final String[] body = new String[1];
		// execute must be given at least one URL, and only the first is used. doPost calls the
		// callback before it returns, so body[0] and ok are set by the next line. The one-slot
		// array lets the anonymous class hand the body back.
		HttpClientUtil.doPost(url[0], params, new HttpClientUtil.RequestCallBack() {
			@Override
			public void execute(String response, boolean isResponse) {
				ok = isResponse;
				body[0] = response;
			}
		});
		return body[0];
	}

	@Override
	protected void onPostExecute(String response) {
		// ok is false and response is null when doPost failed or saw a non-200 status.
		asyncHttp.callback(ok, response);
	}
}
