/*
 * Runs an account platform inside a WebView for a host game: login, registration, password change
 * and reset by SMS code, phone binding, and payment. A local HTML page calls into Java through
 * LoginJsObject. Those calls check input, send GET requests to configured URLs with device
 * details, and hand the JSON reply to a response handler. On success, handlers save the account,
 * the password as typed and the returned auth code in shared preferences. They also set accid,
 * token and logined in the shared user-info map, then move the page forward with javascript: URLs.
 * enterGame_js reports the login to the game through sendMessage(1, ...), and a successful payment
 * is reported through sendMessage(3, ...).
 */
package com.quadania.mobileappsdk.ga;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.sdk.payment.common.LibPlatform;
import com.quadania.sdk.payment.common.PayCallbackInfo;
import com.quadania.sdk.payment.common.SDKLibPlatform;
import com.quadania.sdk.payment.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request URL, the channel id and the payment keys are read from IZTLibBase.getUserInfo(),
 * so they must be configured there before any flow starts.
 */
public class ZTLibGA extends IZTLibBase {
	/**
	 * Keys into the user-info map that hold the channel id and the endpoint URL for each request
	 * type.
	 */
	private static final class Config {
		private static final String CHANNELID = "config.channel_id";
		private static final String LOGINURL = "config.ga.loginurl";
		private static final String REGISTERURL = "config.ga.registerurl";
		private static final String CHANGEPWDURL = "config.ga.chgpwd";
		private static final String CHANGEPWDSMSURL = "config.ga.changepwd_sms";
		private static final String CHANGEPWD2URL = "config.ga.changepwd";
		private static final String FASTREGISTERURL = "config.ga.fast_register.url";
		private static final String BindURL = "config.ga.bandurl";
		private static final String BindPhoneURL = "config.ga.bindphone.url";
	}

	/**
	 * Keys under which the last account, password and server auth code are kept in shared
	 * preferences between runs.
	 */
	private static final class SharePreferenceParams {
		public static final String ACCOUNT = "account";
		public static final String PASSWORD = "password";
		public static final String AUTH_CODE = "auth_code";
		public static final String CHECK_PASSWORD_VISABLE = "check_pasword_visable";
	}

	/**
	 * Query parameter names shared by the login, register, bind and password requests.
	 */
	private static final class HTTPParams {
		public static final String CHANNEL = "channel";
		public static final String ACCOUNT = "account";
		public static final String PASSWORD = "password";
		public static final String MOBILE = "mobile";
		public static final String IMEI = "imei";
		public static final String MAC = "mac";
		public static final String IP = "ip";
		public static final String MOBILE_TYPE = "device_type";
		public static final String OSTYPE = "os_type";
		public static final String GAMEID = "game_id";
		public static final String CAPTCHA = "captcha";
	}

	/**
	 * Field names read from JSON replies. In every handler, a CODE of 0 means success, and a
	 * missing CODE is treated as failure.
	 */
	private static final class JsonParams {
		public static final String AUTH_CODE = "auth_code";
		public static final String CODE = "code";
		public static final String TOKEN = "token";
		public static final String UID = "uid";
	}

	/**
	 * Only one progress dialog is tracked. Each request start replaces it, and each handler
	 * dismisses whatever dialog is current when its reply arrives.
	 */
	private ProgressDialog mProgress;
	/**
	 * Set on every loginQuadaNia call; it decides between a plain login and one that first clears
	 * the saved credentials.
	 */
	private boolean mAutoLogin;
	private boolean mFirstTime = true;

	/**
	 * Protected, so only subclasses or same-package code can create it.
	 */
	protected ZTLibGA() {
	}

	@Override
	public int getPlatform() {
		// Integer.parseInt throws NumberFormatException if the channel id is missing or not
		// numeric, so the config must hold a decimal integer.
		return Integer.parseInt(getUserInfo().get(Config.CHANNELID));
	}

	@Override
	public void enableDebugMode() {
	}

	private void loadLoginData() {
	}

	public void saveLoginData() {
	}

	@Override
	public void initQuadaNia(final String gameId, final String appName, final boolean isLandScape, final IZTListener listener) {
		// The base class initialises first, so that the stored game id, orientation and listener
		// exist before this class uses them.
		super.initQuadaNia(gameId, appName, isLandScape, listener);
		loadLoginData();

		// Notifies the listener with message type 8 and an empty payload once init is done.
		sendMessage(8, new ZTMessage());
	}

	@Override
	public void destroyQuadaNia() {
	}

	@Override
	public void loginQuadaNia(String zoneId, String zoneName, boolean autoLogin) {
		super.loginQuadaNia(zoneId, zoneName, autoLogin);

		mAutoLogin = autoLogin;
		// 登录前要把IZTLibBase的logined设为0
		IZTLibBase.getUserInfo().set("logined", "0");
		// Auto login keeps the saved account and password, so the page can prefill and resubmit
		// them. Otherwise switchAccount deletes them first, and the page opens empty.
		if (mAutoLogin) {
			login();
		} else {
			switchAccount();
		}
	}

	@Override
	public void switchAccountQuadaNia() {
		super.switchAccountQuadaNia();
		// Clears the saved account and password and reopens the login screen.
		switchAccount();
	}

	/**
	 * Created by loadWebView. Every javascript: call below targets it, and those calls are posted
	 * to the UI thread because WebView must be touched there.
	 */
	private WebView m_pWebView;

	@Override
	protected void postPayQuadaNia() {
		// 启动支付
		SDKLibPlatform.getInstance().initSDK(mActivity, mIsLandScape);
		ZTPayInfo quadaNiaPayInfo = getPayInfo();
		String appid = getUserInfo().get("config.appid");
		String paykey = getUserInfo().get("config.paykey");
		String uid = getUserInfo().get("accid");
		String paypid = getUserInfo().get("config.paypid");
		Log.d("giantsdk", "appid:" + appid);
		Log.d("giantsdk", "paypid:" + paypid);

		// Timestamp is in whole seconds, not milliseconds, because it is divided by 1000.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		// The amount is divided by 100 and shown with two decimals, so an amount of 1990 becomes
		// "19.90".
		String fee = String.format("%.2f", quadaNiaPayInfo.getAmount() / 100.0f);
		String notify = getUserInfo().get("config.paynotify.url");
		String order3id = quadaNiaPayInfo.getOrderId();

		// The signature is the MD5 of key=value pairs in alphabetical key order joined by &, with
		// paykey appended directly after the uid value with no separator. Changing the order, the
		// fee format or the timestamp changes the hash.
		String sign = Md5Util.encode("appid=" + appid + "&fee=" + fee + "&notify=" + notify + "&order3rd=" + order3id + "&pid=" + paypid + "&timestamp=" + timestamp + "&uid=" + uid + paykey);
		Log.d("giant", sign);

		LibPlatform platform = new LibPlatform(appid, paypid, timestamp, sign, notify, uid, fee, order3id);
		// Only the SUCCESS state is forwarded, as message type 3 with errcode 0. Any other state
		// sends nothing to the listener.
		SDKLibPlatform.getInstance().pay3(platform, new SDKLibPlatform.CommonCallback() {
			@Override
			public void callback(int state, PayCallbackInfo backInfo) {
				Log.i("--------->", "state:" + state + " orderid: " + backInfo.getOrder3rd());
				if (SDKLibPlatform.CommonCallback.SUCCESS == state) {
					ZTMessage msg = new ZTMessage();
					msg.errcode = 0;
					sendMessage(3, msg);
				}
			}
		});
	}

	/**
	 * Stops with a toast when there is no network. Otherwise it opens LoginActivity, which hosts
	 * the login page.
	 */
	private void login() {
		if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
			Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJsString(String value) {
		// A null value becomes the word null, so inside the quotes the script receives the text
		// 'null' and not a JavaScript null.
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, O'Neil becomes O\'Neil.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadWebView() {

		// The WebView becomes the whole content view of mActivity and replaces whatever layout it
		// had.
		m_pWebView = new WebView(mActivity);
		m_pWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mActivity.setContentView(m_pWebView);

		if (mIsLandScape) {
			// SCREEN_ORIENTATION_SENSOR_LANDSCAPE only exists from API 9 (Gingerbread), so older
			// devices get fixed landscape.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		m_pWebView.getSettings().setJavaScriptEnabled(true);
		m_pWebView.setEnabled(true);

		// Passing false clears only the in-memory cache and leaves disk cache files in place.
		m_pWebView.clearCache(false);

		m_pWebView.getSettings().setSupportZoom(false);
		// The page loaded matches the orientation chosen above, from one of two asset folders.
		if (mIsLandScape) {
			m_pWebView.loadUrl("file:///android_asset/android_landscape/index.html");
		} else
			m_pWebView.loadUrl("file:///android_asset/android/index.html");

		// Exposes LoginJsObject to page script under the name loginJsObject. Every
		// @JavascriptInterface method below is reached through that name.
		m_pWebView.addJavascriptInterface(new LoginJsObject(), "loginJsObject");
		m_pWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		m_pWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("javaScript dialog")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();

				return true;
			}

		});
	}

	/**
	 * Methods called by page script. WebView runs them on a background thread, not the UI thread,
	 * so the code that drives m_pWebView posts to the UI thread first.
	 */
	public class LoginJsObject {
		@JavascriptInterface
		public void login_js(final String account, final String pwd) {
			Log.e("------------", "Account:" + account);
			// Chooses between auth-code login and password login; see doLogin.
			doLogin(account, pwd);
		}

		@JavascriptInterface
		public void document_loaded_js() {
			// The page calls this once it is ready. It shows the login panel, and if saved
			// credentials exist it fills them in and runs the page's login_js to submit them.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {

					m_pWebView.loadUrl("javascript:show('login');");

					String account = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.ACCOUNT);
					String password = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.PASSWORD);

					// The form is auto-submitted only when an account was saved and the saved
					// password is not empty.
					if (account != null && !password.equals("")) {
						m_pWebView.loadUrl("javascript:set_account('" + escapeJsString(account) + "');");
						m_pWebView.loadUrl("javascript:set_pwd('" + escapeJsString(password) + "');");

						m_pWebView.loadUrl("javascript:login_js();");
					}
				}
			});
		}

		@JavascriptInterface
		public void getbindCode_js(final String mobileNum) {
			// Posts to the UI thread and requests an SMS code for binding this number.
			getBindingCode(mobileNum);
		}

		@JavascriptInterface
		public void bind_phone_js(final String phone, final String code) {
			// Binds a phone number. It sends the SMS code, the stored auth code and device details
			// to the bind-phone URL, and the reply replaces the auth code, accid and token.
			if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
				Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}
			mProgress = ZTProgressUtil.show(mActivity, "", "处理中，请稍后...");

			RequestParams params = new RequestParams();
			params.put(HTTPParams.MOBILE, phone);
			String auth_code = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.AUTH_CODE);
			params.put("auth_code", auth_code);
			params.put(HTTPParams.CAPTCHA, code);
			params.put(HTTPParams.CHANNEL, IZTLibBase.getUserInfo().get(Config.CHANNELID));
			params.put(HTTPParams.MOBILE_TYPE, ZTDeviceInfo.getInstance().getDeviceModel());
			params.put(HTTPParams.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
			params.put(HTTPParams.IP, ZTDeviceInfo.getInstance().getAppIp());
			params.put(HTTPParams.MAC, ZTDeviceInfo.getInstance().getAppMac());
			params.put(HTTPParams.GAMEID, IZTLibBase.getUserInfo().get(HTTPParams.GAMEID));
			params.put(HTTPParams.OSTYPE, "android");

			AsyncHttpClient client = new AsyncHttpClient();
			String url = IZTLibBase.getUserInfo().get(Config.BindPhoneURL);
			Log.e("", url + "?" + params.toString());

			client.get(IZTLibBase.getUserInfo().get(Config.BindPhoneURL), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {

					super.onSuccess(response);

					ZTProgressUtil.dismiss(mProgress);

					// An empty reply closes the progress dialog and stops with no message to the
					// user.
					if (response == null || response.length() < 0 || response.equals("")) {
						return;
					}

					try {
						JSONObject json_data = new JSONObject(response);
						// Starts at -1, so a reply without a code field counts as failure.
						int errcode = -1;
						if (json_data.has(JsonParams.CODE)) {
							errcode = json_data.getInt(JsonParams.CODE);
						}

						if (0 == errcode) {
							// The server returns a fresh auth code here, and it replaces the
							// stored one that was sent in the request.
							ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.AUTH_CODE, json_data.getString(JsonParams.AUTH_CODE));

							IZTLibBase.getUserInfo().set("accid", json_data.getString(JsonParams.UID));
							IZTLibBase.getUserInfo().set("token", json_data.getString(JsonParams.TOKEN));
							showDialogAlert("成功", "绑定手机成功");
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									// After a successful bind, the page returns to the post-login
									// panel.
									m_pWebView.loadUrl("javascript:show('first_login');");
								}
							});
						} else {
							String errMsg = json_data.getString("error");
							if (null == errMsg) {
								errMsg = "手机绑定失败";
							}
							showDialogAlert("失败", errMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					ZTProgressUtil.dismiss(mProgress);

					// Server text is shown when it is present and not the literal "null";
					// otherwise a generic connection message is shown.
					if (content != null && !"null".equals(content) && content.length() > 0) {
						Toast.makeText(mActivity, "" + content, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
					}

					showDialogAlert("失败", "密码修改失败,请检查您的网络后再次尝试");
				}

			});

		}

		@JavascriptInterface
		public void regist_js(final String account, final String password) {
			regist(account, password);
		}

		@JavascriptInterface
		public void enterGame_js() {
			// The login activity is closed, and mActivity is pointed back at the game activity
			// before reading prefs and sending, so later dialogs and prefs use the game activity.
			mActivity.finish();
			mActivity = mGameActivity;

			ZTMessage msg = new ZTMessage();
			msg.errcode = 0;
			msg.put("action", "login");
			String account = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.ACCOUNT);
			msg.put("channel", IZTLibBase.getInstance().getPlatform());
			msg.put("accid", IZTLibBase.getUserInfo().get("accid"));
			msg.put("account", account);
			msg.put("token", IZTLibBase.getUserInfo().get("token"));
			// Message type 1 carries action login, channel, accid, account and token, all taken
			// from the state that the last successful reply saved.
			sendMessage(1, msg);
		}

		@JavascriptInterface
		public void logout_js() {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Only the auth code is deleted. The saved account and password remain, so
					// isUseAuthCode returns false next time and the next login goes by password.
					IZTLibBase.getUserInfo().set("logined", "0");
					ZTSharedPrefs.deleteValue(mActivity, SharePreferenceParams.AUTH_CODE);
					m_pWebView.loadUrl("javascript:show('login');");
				}
			});
		}

		/**
		 * Resets a password with an SMS code. account is the mobile number, the new password is
		 * sent as an MD5 hash, and on success it counts as a login.
		 */
		@JavascriptInterface
		public void changepwd_js(final String account, final String code, final String newPwd) {

			if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
				Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}

			if (account == null || account.equals("")) {
				showDialogAlert("失败", "手机号不能为空");
				return;
			}
			if (code == null || code.equals("")) {
				showDialogAlert("失败", "验证码不能为空");
				return;
			}
			if (newPwd == null || newPwd.equals("")) {
				showDialogAlert("失败", "新密码不能为空");
				return;
			}

			mProgress = ZTProgressUtil.show(mActivity, "", "加载中，请稍后...");
			// Only the hash goes to the server. The plain newPwd is kept for saving and for
			// prefilling the page.
			String md5_passwd = getMD5Str(newPwd);

			RequestParams params = new RequestParams();
			params.put(HTTPParams.MOBILE, account);
			params.put(HTTPParams.PASSWORD, md5_passwd);
			params.put(HTTPParams.CAPTCHA, code);
			params.put(HTTPParams.MOBILE_TYPE, ZTDeviceInfo.getInstance().getDeviceModel());
			params.put(HTTPParams.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
			params.put(HTTPParams.IP, ZTDeviceInfo.getInstance().getAppIp());
			params.put(HTTPParams.MAC, ZTDeviceInfo.getInstance().getAppMac());
			params.put(HTTPParams.GAMEID, IZTLibBase.getUserInfo().get(HTTPParams.GAMEID));
			params.put(HTTPParams.OSTYPE, "android");

			AsyncHttpClient client = new AsyncHttpClient();

			String url = IZTLibBase.getUserInfo().get(Config.CHANGEPWD2URL);
			Log.e("", url + "?" + params.toString());
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);

					ZTProgressUtil.dismiss(mProgress);
					if (response == null || response.length() < 0 || response.equals("")) {
						return;
					}

					try {
						JSONObject json_data = new JSONObject(response);
						int errcode = -1;
						if (json_data.has(JsonParams.CODE)) {
							errcode = json_data.getInt(JsonParams.CODE);
						}

						if (0 == errcode) {
							// The mobile number is saved as the account together with the new
							// password, so a later auto-login uses them.
							ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.ACCOUNT, account);
							ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.PASSWORD, newPwd);
							ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.AUTH_CODE, json_data.getString(JsonParams.AUTH_CODE));

							IZTLibBase.getUserInfo().set("accid", json_data.getString(JsonParams.UID));
							IZTLibBase.getUserInfo().set("token", json_data.getString(JsonParams.TOKEN));
							IZTLibBase.getUserInfo().set("logined", "1");
							showDialogAlert("成功", "密码修改成功");
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									// setVal fills the form with the new credentials before
									// switching to the post-login panel.
									m_pWebView.loadUrl("javascript:setVal('" + escapeJsString(account) + "','" + escapeJsString(newPwd) + "');");
									m_pWebView.loadUrl("javascript:show('first_login');");
								}
							});
						} else {
							String errMsg = json_data.getString("error");
							if (null == errMsg) {
								errMsg = "密码修改失败";
							}
							showDialogAlert("失败", errMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					ZTProgressUtil.dismiss(mProgress);

					if (content != null && !"null".equals(content) && content.length() > 0) {
						Toast.makeText(mActivity, "" + content, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
					}

					showDialogAlert("失败", "密码修改失败,请检查您的网络后再次尝试");
				}

			});

		}

		@JavascriptInterface
		public void findkeyRequest_js(String str_account) {

			if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
				Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}

			// The progress dialog is shown only for a non-empty number, but the request is sent
			// either way.
			if (str_account.length() > 0) {
				mProgress = ZTProgressUtil.show(mActivity, "", "正在获取验证码");
			}
			RequestParams params = new RequestParams();
			params.put(HTTPParams.MOBILE, str_account);
			params.put(HTTPParams.OSTYPE, "android");

			AsyncHttpClient client = new AsyncHttpClient();
			String url = IZTLibBase.getUserInfo().get(Config.CHANGEPWDSMSURL);
			Log.e("", url + "?" + params.toString());
			// Here the progress dialog is dismissed after the result dialog, and also in the
			// parse-error branch, which shows a generic failure dialog.
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);

					try {
						JSONObject json_data = new JSONObject(content);
						int errcode = -1;
						if (json_data.has("code")) {
							errcode = json_data.getInt("code");
						}

						if (errcode == 0) {
							showDialogAlert("验证码发送成功", "验证码已发送到你的手机，请及时查收");
						} else {
							String error = json_data.getString("error");
							if (error == null) {
								error = "获取验证码失败";
							}
							showDialogAlert("失败", error);
						}

						Log.e("", content);
						ZTProgressUtil.dismiss(mProgress);

					} catch (JSONException e) {
						e.printStackTrace();
						ZTProgressUtil.dismiss(mProgress);
						showDialogAlert("失败", "获取验证码失败");
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					ZTProgressUtil.dismiss(mProgress);

					if (content != null && !"null".equals(content) && content.length() > 0) {
						Toast.makeText(mActivity, "" + content, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
					}
				}

			});
		}

		@JavascriptInterface
		public void changePwd_js(final String oldPwd, final String newPwd) {
			// Changes the password of the saved account, given the old and new passwords.
			changePwd(oldPwd, newPwd);
		}

		@JavascriptInterface
		public void show_manage_panel() {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The mobilebinded value saved from the login reply picks the manage panel:
					// "1" shows the variant for a bound phone.
					if ("1".equals(IZTLibBase.getUserInfo().get("mobilebinded"))) {
						m_pWebView.loadUrl("javascript:show('manage_phone')");
					} else {
						m_pWebView.loadUrl("javascript:show('manage')");
					}
				}
			});
		}
	}

	private void bindingMobileValidate(String str_username) {
		// Passes straight to the HTTP request for a binding SMS code.
		getBindingCode_http(str_username);
	}

	private void switchAccount() {
		// The auth code is kept. isUseAuthCode still needs the typed credentials to match saved
		// ones, so it stays unused until a password login saves new ones.
		ZTSharedPrefs.deleteValue(mActivity, SharePreferenceParams.ACCOUNT);
		ZTSharedPrefs.deleteValue(mActivity, SharePreferenceParams.PASSWORD);

		login();
	}

	/**
	 * Shows a modal dialog on mActivity. OK only closes it.
	 */
	private void showDialogAlert(final String title, final String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title)
				.setMessage(content)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				})
				.setCancelable(false)
				.create()
				.show();

	}

	/**
	 * Handles the reply to a binding-code request. It shows a success or error dialog, and JSON
	 * parse errors are only printed.
	 */
	class GetBindingCodeResponseHandler extends AsyncHttpResponseHandler {
		private final String str_username;

		GetBindingCodeResponseHandler(String str_username) {
			this.str_username = str_username;
		}

		@Override
		public void onSuccess(String response) {
			ZTProgressUtil.dismiss(mProgress);

			if (response == null || response.length() < 0 || response.equals("")) {
				return;
			}

			Log.e("", response);

			ZTMessage msg = new ZTMessage();

			try {
				JSONObject json_data = new JSONObject(response);
				int code = -1;
				if (json_data.has(JsonParams.CODE)) {
					code = json_data.getInt(JsonParams.CODE);
				}

				if (0 == code) {
					showDialogAlert("验证码发送成功", "验证码已发送到你的手机，请及时查收");
				} else {
					msg.errcode = -1;
					msg.put("errmsg", "获取验证码失败");
					showDialogAlert("错误", "获取验证码失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, String response) {
			ZTProgressUtil.dismiss(mProgress);

			if (response != null && !"null".equals(response) && response.length() > 0) {
				Toast.makeText(mActivity, "" + response, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the stored auth code and the mobile number to the binding URL. The reply is handled by
	 * GetBindingCodeResponseHandler.
	 */
	private void getBindingCode_http(String str_username) {

		if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
			Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		mProgress = ZTProgressUtil.show(mActivity, "", "正在获取验证码");

		RequestParams params = new RequestParams();
		String auth_code = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.AUTH_CODE);
		params.put("auth_code", auth_code);

		params.put(HTTPParams.MOBILE, str_username);

		AsyncHttpClient client = new AsyncHttpClient();

		String url = IZTLibBase.getUserInfo().get(Config.BindURL);
		Log.e("", url + "?" + params.toString());

		client.get(IZTLibBase.getUserInfo().get(Config.BindURL), params, new GetBindingCodeResponseHandler(str_username));

	}

	private void regist(final String account, final String password) {
		registerValidate(account, password);
	}

	/**
	 * Registers with an MD5-hashed password. The reply goes to LoginResponseHandler, so a
	 * successful registration also logs the user in and saves the typed credentials.
	 */
	private void send_http_register(String str_username, String str_passwd) {
		mProgress = ZTProgressUtil.show(mActivity, "", "处理中，请稍后...");

		String md5_passwd = getMD5Str(str_passwd);

		RequestParams params = new RequestParams();
		params.put(HTTPParams.ACCOUNT, str_username);
		params.put(HTTPParams.PASSWORD, md5_passwd);
		params.put(HTTPParams.CHANNEL, IZTLibBase.getUserInfo().get(Config.CHANNELID));
		params.put(HTTPParams.MOBILE_TYPE, ZTDeviceInfo.getInstance().getDeviceModel());
		params.put(HTTPParams.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
		params.put(HTTPParams.IP, ZTDeviceInfo.getInstance().getAppIp());
		params.put(HTTPParams.MAC, ZTDeviceInfo.getInstance().getAppMac());
		params.put(HTTPParams.GAMEID, IZTLibBase.getUserInfo().get(HTTPParams.GAMEID));
		params.put(HTTPParams.OSTYPE, "android");

		AsyncHttpClient client = new AsyncHttpClient();

		String url = IZTLibBase.getUserInfo().get(Config.REGISTERURL);
		Log.e("", url + "?" + params.toString());
		client.get(url, params, new LoginResponseHandler(str_username, str_passwd));
	}

	/**
	 * Logs in with only the stored auth code. The saved account and password are passed to the
	 * handler, so success saves them again unchanged, and failure deletes the auth code so the
	 * next attempt goes by password.
	 */
	private void send_http_auth_code_login() {
		if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
			Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		Log.e("", "auth_code login");

		mProgress = ZTProgressUtil.show(mActivity, "", "加载中，请稍后...");

		String auth_code = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.AUTH_CODE);

		RequestParams params = new RequestParams();
		params.put("auth_code", auth_code);
		params.put(HTTPParams.CHANNEL, IZTLibBase.getUserInfo().get(Config.CHANNELID));
		params.put(HTTPParams.MOBILE_TYPE, ZTDeviceInfo.getInstance().getDeviceModel());
		params.put(HTTPParams.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
		params.put(HTTPParams.IP, ZTDeviceInfo.getInstance().getAppIp());
		params.put(HTTPParams.MAC, ZTDeviceInfo.getInstance().getAppMac());
		params.put(HTTPParams.GAMEID, IZTLibBase.getUserInfo().get(HTTPParams.GAMEID));
		params.put(HTTPParams.OSTYPE, "android");

		AsyncHttpClient client = new AsyncHttpClient();
		String url = IZTLibBase.getUserInfo().get(Config.LOGINURL);
		Log.e("", url + "?" + params.toString());

		String account = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.ACCOUNT);
		String password = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.PASSWORD);
		client.get(url, params, new LoginResponseHandler(account, password));
	}

	/**
	 * The only caller passes alreadyMd5 false, so the password is hashed here. The handler still
	 * gets the unhashed str_passwd, which is the value saved and later compared by isUseAuthCode.
	 */
	private void send_http_login(String str_username, String str_passwd, boolean alreadyMd5) {
		Log.e("", "account password login");

		mProgress = ZTProgressUtil.show(mActivity, "", "加载中，请稍后...");

		String md5Passwd = str_passwd;
		if (!alreadyMd5) {
			md5Passwd = getMD5Str(str_passwd);
		}
		RequestParams params = new RequestParams();
		params.put(HTTPParams.ACCOUNT, str_username);
		params.put(HTTPParams.PASSWORD, md5Passwd);
		params.put(HTTPParams.CHANNEL, IZTLibBase.getUserInfo().get(Config.CHANNELID));
		params.put(HTTPParams.MOBILE_TYPE, ZTDeviceInfo.getInstance().getDeviceModel());
		params.put(HTTPParams.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
		params.put(HTTPParams.IP, ZTDeviceInfo.getInstance().getAppIp());
		params.put(HTTPParams.MAC, ZTDeviceInfo.getInstance().getAppMac());
		params.put(HTTPParams.GAMEID, IZTLibBase.getUserInfo().get(HTTPParams.GAMEID));
		params.put(HTTPParams.OSTYPE, "android");

		AsyncHttpClient client = new AsyncHttpClient();
		String url = IZTLibBase.getUserInfo().get(Config.LOGINURL);
		Log.e("", url + "?" + params.toString());

		client.get(url, params, new LoginResponseHandler(str_username, str_passwd));
	}

	// 改变密码
	private void changePwd(final String oldPwd, final String newPwd) {
		// Passes straight to send_http_ChangePWD, old password first.
		send_http_ChangePWD(oldPwd, newPwd);

	}

	// 改变密码

	private void send_http_ChangePWD(String str_passwd, final String newPwd) {
		// The account is not a parameter; it comes from shared preferences, so this fails with a
		// dialog unless a login has saved one.
		if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
			Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		String str_username = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.ACCOUNT);
		if (str_username == null || str_username.equals("")) {
			showDialogAlert("失败", "手机号不能为空");
			return;
		}

		if (str_passwd == null || str_passwd.equals("")) {
			showDialogAlert("失败", "旧密码不能为空");
			return;
		}

		if (newPwd == null || newPwd.equals("")) {
			showDialogAlert("失败", "新密码不能为空");
			return;
		}

		mProgress = ZTProgressUtil.show(mActivity, "", "加载中，请稍后...");

		// Both passwords are sent as MD5 hashes. The handler keeps the plain new password so it
		// can save it.
		String md5_passwd = getMD5Str(str_passwd);
		String md5_newpwd = getMD5Str(newPwd);

		RequestParams params = new RequestParams();
		params.put(HTTPParams.ACCOUNT, str_username);
		params.put("old_password", md5_passwd);
		params.put("new_password", md5_newpwd);
		params.put(HTTPParams.CHANNEL, IZTLibBase.getUserInfo().get(Config.CHANNELID));
		params.put(HTTPParams.MOBILE_TYPE, ZTDeviceInfo.getInstance().getDeviceModel());
		params.put(HTTPParams.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
		params.put(HTTPParams.IP, ZTDeviceInfo.getInstance().getAppIp());
		params.put(HTTPParams.MAC, ZTDeviceInfo.getInstance().getAppMac());
		params.put(HTTPParams.GAMEID, IZTLibBase.getUserInfo().get(HTTPParams.GAMEID));
		params.put(HTTPParams.OSTYPE, "android");

		AsyncHttpClient client = new AsyncHttpClient();
		String url = IZTLibBase.getUserInfo().get(Config.CHANGEPWDURL);
		Log.e("", url + "?" + params.toString());

		client.get(url, params, new ChangePwdResponseHandler(str_username, newPwd));
	}

	/**
	 * Handles a password change reply. On success it saves the new credentials and auth code,
	 * marks the user logged in, and moves the page to the post-login panel.
	 */
	class ChangePwdResponseHandler extends AsyncHttpResponseHandler {
		private final String str_username;
		private final String str_passwd;

		ChangePwdResponseHandler(String str_username, String str_passwd) {
			this.str_username = str_username;
			this.str_passwd = str_passwd;
		}

		@Override
		public void onSuccess(String response) {
			// Dismissed before any check, so an empty or unparseable reply still closes the
			// progress dialog.
			ZTProgressUtil.dismiss(mProgress);

			if (response == null || response.length() < 0 || response.equals("")) {
				return;
			}

			Log.e("", response);

			ZTMessage msg = new ZTMessage();

			try {
				JSONObject json_data = new JSONObject(response);
				int errcode = -1;
				if (json_data.has("code")) {
					errcode = json_data.getInt("code");
				}

				if (0 == errcode) {
					// str_passwd here is the new password passed in by send_http_ChangePWD, so
					// later auth-code checks compare against it.
					ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.ACCOUNT, str_username);
					ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.PASSWORD, str_passwd);
					ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.AUTH_CODE, json_data.getString(JsonParams.AUTH_CODE));

					msg.errcode = 0;
					IZTLibBase.getUserInfo().set("accid", json_data.getString(JsonParams.UID));
					IZTLibBase.getUserInfo().set("token", json_data.getString(JsonParams.TOKEN));
					IZTLibBase.getUserInfo().set("logined", "1");

					msg.put("action", "login");
					msg.put("channel", IZTLibBase.getInstance().getPlatform());
					msg.put("accid", json_data.getString(JsonParams.UID));
					msg.put("account", str_username);
					msg.put("token", json_data.getString(JsonParams.TOKEN));

					showDialogAlert("成功", "密码修改成功");
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							m_pWebView.loadUrl("javascript:show('first_login');");
						}
					});
				} else {
					msg.errcode = -1;
					msg.put("errmsg", "密码修改失败");

					String content = json_data.getString("error");
					if (content == null) {
						content = "密码修改失败";
					}
					showDialogAlert("失败", content);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, String response) {
			ZTProgressUtil.dismiss(mProgress);

			if (response != null && !"null".equals(response) && response.length() > 0) {
				Toast.makeText(mActivity, "" + response, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
			}

			// A transport failure shows a toast and then a failure dialog.
			showDialogAlert("失败", "密码修改失败");
		}

	}

	/**
	 * Shared by password login, auth-code login and registration. The username and password it
	 * holds are what it saves to shared preferences, whatever the outcome.
	 */
	class LoginResponseHandler extends AsyncHttpResponseHandler {
		private final String str_username;
		private final String str_passwd;

		LoginResponseHandler(String str_username, String str_passwd) {
			this.str_username = str_username;
			this.str_passwd = str_passwd;
		}

		@Override
		public void onSuccess(String response) {
			ZTProgressUtil.dismiss(mProgress);

			if (response == null || response.length() < 0 || response.equals("")) {
				return;
			}

			Log.e("", response);

			ZTMessage msg = new ZTMessage();

			try {
				JSONObject json_data = new JSONObject(response);
				int errcode = -1;
				if (json_data.has("code")) {
					errcode = json_data.getInt("code");
				}

				if (0 == errcode) {
					ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.ACCOUNT, str_username);
					ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.PASSWORD, str_passwd);
					ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.AUTH_CODE, json_data.getString(JsonParams.AUTH_CODE));
					// The mobile field is kept as mobilebinded and read later by
					// show_manage_panel.
					IZTLibBase.getUserInfo().set("mobilebinded", json_data.getString("mobile"));

					IZTLibBase.getUserInfo().set("accid", json_data.getString(JsonParams.UID));
					IZTLibBase.getUserInfo().set("token", json_data.getString(JsonParams.TOKEN));
					IZTLibBase.getUserInfo().set("logined", "1");
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							// The page gets the account back so the post-login panel can show it.
							m_pWebView.loadUrl("javascript:set_account('" + escapeJsString(str_username) + "');");
							m_pWebView.loadUrl("javascript:show('first_login');");
						}
					});

				} else {
					msg.errcode = -1;
					msg.put("errmsg", "登录失败");

					String content = json_data.getString("error");
					if (content == null) {
						content = "登录失败";
					}
					showDialogAlert("登录失败", content);

					// Even on a rejected login, the typed credentials are saved while the auth
					// code is deleted. The next page load will then prefill and auto-submit them
					// through document_loaded_js.
					ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.ACCOUNT, str_username);
					ZTSharedPrefs.putPair(mActivity, SharePreferenceParams.PASSWORD, str_passwd);

					ZTSharedPrefs.deleteValue(mActivity, SharePreferenceParams.AUTH_CODE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showDialogAlert("登录失败", "登录失败");
				// A reply that is not JSON also deletes the auth code, so the next attempt goes by
				// password.
				ZTSharedPrefs.deleteValue(mActivity, SharePreferenceParams.AUTH_CODE);
			}
		}

		@Override
		public void onFailure(Throwable e, String response) {
			ZTProgressUtil.dismiss(mProgress);

			if (response != null && !"null".equals(response) && response.length() > 0) {
				Toast.makeText(mActivity, "" + response, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Runs on the script thread. Example: typing A/p when A/p is saved with an auth code takes the
	 * auth-code path. Any other input clears all saved data and then validates on the UI thread,
	 * so a failed validation leaves nothing saved.
	 */
	public void doLogin(final String account, final String password) {
		if (isUseAuthCode(account, password)) {
			send_http_auth_code_login();
			return;
		} else {
			resetLoginData();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					loginValidate(account, password);
				}
			});
			return;

		}
	}

	/**
	 * Posted to the UI thread because the request path shows a progress dialog.
	 */
	public void getBindingCode(final String account) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				bindingMobileValidate(account);
			}
		});
	}

	/**
	 * Checks network, then non-empty username and password, showing a toast at the first failure,
	 * before sending a password login.
	 */
	public void loginValidate(String str_username, String str_passwd) {
		if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
			Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		if (str_username == null || str_username.equals("") || str_username.length() <= 0) {
			Toast.makeText(mActivity, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (str_passwd == null || str_passwd.equals("") || str_passwd.length() <= 0) {
			Toast.makeText(mActivity, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		send_http_login(str_username, str_passwd, false);
	}

	/**
	 * Same checks as loginValidate, but it sends a registration request.
	 */
	public void registerValidate(String str_username, String str_passwd) {
		if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
			Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		if (null == str_username || str_username.equals("") || str_username.length() < 0) {
			Toast.makeText(mActivity, "输入帐号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (null == str_passwd || str_passwd.equals("") || str_passwd.length() < 0) {
			Toast.makeText(mActivity, "输入密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		send_http_register(str_username, str_passwd);
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lower-case hex digits. Each byte is padded to two
	 * digits, so 0x0A becomes "0a". If no MD5 digest can be created, the input is returned
	 * unchanged.
	 */
	private String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (null == messageDigest) {
			return str;
		}

		byte[] byteArray = messageDigest.digest();

		StringBuilder md5StrBuff = new StringBuilder();

		if (null != byteArray) {
			for (int i = 0; i < byteArray.length; i++) {
				// Integer.toHexString drops the leading zero for values below 0x10, so a zero is
				// added by hand.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}

			return md5StrBuff.toString();
		} else {
			return str;
		}

	}

	/**
	 * True only when the typed account is not empty, an auth code is stored, and the typed account
	 * and password exactly equal the saved ones.
	 */
	public boolean isUseAuthCode(String account, String password) {
		boolean useAuthCode = false;
		if (account == null || account.equals("")) {
			return false;
		}

		String auth = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.AUTH_CODE);
		if (auth == null || auth.equals("")) {
			return false;
		}

		String savedAccount = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.ACCOUNT);
		String savedPWD = ZTSharedPrefs.getString(mActivity, SharePreferenceParams.PASSWORD);

		if (account.equals(savedAccount) && password.equals(savedPWD)) {
			useAuthCode = true;
		}
		return useAuthCode;
	}

	/**
	 * Deletes the account, password and auth code together, so the next login cannot take the
	 * auth-code path.
	 */
	public void resetLoginData() {
		ZTSharedPrefs.deleteValue(mActivity, SharePreferenceParams.ACCOUNT);
		ZTSharedPrefs.deleteValue(mActivity, SharePreferenceParams.PASSWORD);
		ZTSharedPrefs.deleteValue(mActivity, SharePreferenceParams.AUTH_CODE);
	}
}
