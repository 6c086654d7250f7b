/*
 * Synchronous form POST that hands its outcome to a callback on the caller's thread instead of
 * returning it.
 */
package com.quadania.sdk.payment.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClientUtil {
	private static final String TAG = "HttpClientUtil";

	public interface RequestCallBack {
		/** isResponse: 服务器是否返回200 */
		public void execute(String response, boolean isResponse);
	}

	/** 以表单方式POST，阻塞到服务器返回 */
	public static void doPost(String url, Map<String, String> params, RequestCallBack callBack) {
		// Stays null on any failure or non-200 status. The callback runs once at the end with this
		// value.
		String body = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values are dropped, so {a="x y", b=null, c="1&2"} encodes as a=x+y&c=1%262,
				// in the map's iteration order.
				if (entry.getValue() == null) {
					continue;
				}
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect, then up to 20 s waiting on each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Only a 200 reply reads a body. An empty 200 body gives "" and still counts as a
			// response.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					bytes.write(buf, 0, n);
				}
				in.close();
				body = bytes.toString("UTF-8");
			}
			conn.disconnect();
		} catch (Exception e) {
			// Any exception, including one from a null params map, is only logged; the callback
			// then gets null and false.
			LogUtil.e(TAG, url + ": " + e);
		}
		callBack.execute(body, body != null);
	}
}
