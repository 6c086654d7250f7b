/*
 * Hosts the Unity game screen and connects it to a login and payment SDK, a push service, an
 * in-page web view and a crash logger. onCreate starts the SDK and push service through initSDK.
 * It then installs a process-wide uncaught-exception handler that appends a JSON crash report
 * (time, memory, build fields, CPU frequency, stack trace) to Error.log and afterwards hands the
 * crash to the previous handler. Public string entry points such as Command, Enter and BuyItem are
 * moved onto the UI thread before they act. The SDK answers through mListener, whose login and pay
 * results are sent to the "Main Camera" object with UnitySendMessage.
 */
package com.quadania.luandun;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	public static Context ctx = null;
	/**
	 * Filled in by PushMessageReceiver from a RECEIVE broadcast's response_params.user_id. Until
	 * then it stays empty, so login messages sent earlier carry an empty push field.
	 */
	public static String PushId = "";
	public static String PlatformType = "1";
	public static String account_id = "";
	public static String token_id = "";
	public static String TAG = "quadaniaMain";
	private LinearLayout layout = null;
	private WebView webView = null;
	/**
	 * The handler that was installed before onCreate replaced it. The crash handler chains to it
	 * so normal crash handling still runs, and onDestroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	/**
	 * Captures the stack trace as text through an in-memory PrintStream. If capturing fails, info
	 * stays empty and a report is still written.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExeceptionHandler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thead, Throwable ex) {
			ByteArrayOutputStream baos = null;
			PrintStream printStream = null;
			String info = "";
			Log.e(TAG, "Get Crash");

			try {
				baos = new ByteArrayOutputStream();
				printStream = new PrintStream(baos);
				ex.printStackTrace(printStream);
				info = new String(baos.toByteArray());
			} catch (Exception exception) {

			} finally {
				try {
					if (printStream != null)
						printStream.close();

					if (baos != null)
						baos.close();
				} catch (Exception exception) {

				}
			}

			// The report is written before delegating, because the previous handler may end the
			// process.
			OutPutString(GetJsonString(info));
			if (defaultHandler != null)
				defaultHandler.uncaughtException(thead, ex);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = UnityPlayer.currentActivity;
		initSDK();
		// The old handler must be saved before ours is set. Otherwise both the chaining and the
		// restore in onDestroy would get our own handler back.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExeceptionHandler);
	}

	@Override
	protected void onDestroy() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}

	/**
	 * If a JSONException occurs, the partly filled object is still returned, so later keys may be
	 * missing. The date pattern puts two spaces between the date and the time.
	 */
	public String GetJsonString(String theadThrow) {
		JSONObject rootJsonObject = new JSONObject();
		SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault());
		Date nowDate = new Date();
		String timeString = sdfDateFormat.format(nowDate);

		try {

			rootJsonObject.put("EventTime", timeString);
			rootJsonObject.put("MenoryInfo", GetMenoryInfo());
			rootJsonObject.put("DeviceInfo", GetDeviceInfo());

			JSONObject CpuInfo = new JSONObject();
			CpuInfo.put("MaCpuFreq", GetMaCpuFreq());
			CpuInfo.put("CurCpuFreq", GetCurCpuFreq());
			rootJsonObject.put("CpuInfo", CpuInfo);
			rootJsonObject.put("TheadThrow", theadThrow);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rootJsonObject.toString();
	}

	@SuppressLint("NewApi")
	private JSONObject GetMenoryInfo() throws JSONException {
		JSONObject menoryInfo = new JSONObject();

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);

		menoryInfo.put("availMem", info.availMem);
		menoryInfo.put("totalMem", info.totalMem);
		menoryInfo.put("threshold", info.threshold);
		menoryInfo.put("lowMemory", info.lowMemory);
		return menoryInfo;
	}

	/**
	 * Runs cat as a child process on cpu0's maximum-frequency file and joins the output read in
	 * 24-byte chunks. Any failure leaves an empty string, or keeps whatever was read before the
	 * failure.
	 */
	private String GetMaCpuFreq() {
		String log = "";

		try {
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };

			ProcessBuilder cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];

			int n;
			while ((n = in.read(re)) != -1) {
				log += new String(re, 0, n);
			}

			in.close();
		} catch (Exception exception) {
		}

		return log;
	}

	/**
	 * Reads only the first line of cpu0's current-frequency file. It returns "" on failure and
	 * null if the file is empty.
	 */
	private String GetCurCpuFreq() {
		String log = "";

		try {
			FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader bReader = new BufferedReader(fr);
			log = bReader.readLine();
			bReader.close();

		} catch (Exception exception) {

		}

		return log;
	}

	public JSONObject GetDeviceInfo() throws JSONException {
		JSONObject deviceInfo = new JSONObject();

		deviceInfo.put("PRODUCT", Build.PRODUCT);
		deviceInfo.put("BOARD", Build.BOARD);
		deviceInfo.put("BOOTLOADER", Build.BOOTLOADER);
		deviceInfo.put("BRAND", Build.BRAND);
		deviceInfo.put("CPU_ABI", Build.CPU_ABI);
		deviceInfo.put("CPU_ABI2", Build.CPU_ABI2);
		deviceInfo.put("DEVICE", Build.DEVICE);
		deviceInfo.put("DISPLAY", Build.DISPLAY);
		deviceInfo.put("FINGERPRINT", Build.FINGERPRINT);
		deviceInfo.put("HARDWARE", Build.HARDWARE);
		deviceInfo.put("HOST", Build.HOST);
		deviceInfo.put("ID", Build.ID);
		deviceInfo.put("MANUFACTURER", Build.MANUFACTURER);
		deviceInfo.put("MODEL", Build.MODEL);
		deviceInfo.put("PRODUCT", Build.PRODUCT);
		deviceInfo.put("RADIO", Build.RADIO);
		deviceInfo.put("TAGS", Build.TAGS);
		deviceInfo.put("TIME", Build.TIME);
		deviceInfo.put("TYPE", Build.TYPE);
		deviceInfo.put("USER", Build.USER);

		return deviceInfo;
	}

	/**
	 * Appends to Android/data/<package>/Error.log under external storage, creating the folders
	 * when missing, with no separator between reports. Nothing is written and no toast is shown
	 * unless storage is mounted. The toast is posted to the main looper because the crashing
	 * thread may have none.
	 */
	public void OutPutString(String str) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				String pathrulString = Environment.getExternalStorageDirectory() + "/Android/data/"
						+ this.getPackageName() + "/";
				File dir = new File(pathrulString);

				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(pathrulString, "Error.log");
				FileOutputStream fs = new FileOutputStream(file, true);
				byte[] buff = str.getBytes();
				fs.write(buff);
				fs.close();
				Log.e(TAG, "OutPut Crash");
			} catch (Exception e) {
				e.printStackTrace();
			}

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, "请重启登录，我们将尽快处理您的崩溃问题", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void ndPause() {
		Log.i("MainActivity", "ndPause.........");
	}

	public void initSDK() {
		IZTLibBase.newInstance(this);
		IZTLibBase.getInstance().initQuadaNia("GAME_ID_PLACEHOLDER", "乱炖英雄", true, mListener);
		PushManager.startWork(this, 0, "PUSH_API_KEY_PLACEHOLDER");
	}

	public void OpenWeb(final int left, final int top, final int width, final int height, final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				openWebHandle(left, top, width, height, url);
			}
		});
	}

	/**
	 * The container layout is created once, sized by the first call's width and height. Each later
	 * call adds another WebView to it, placed by its margins. Page JavaScript can reach this
	 * activity under the name "android". The webView field keeps only the newest view.
	 */
	public void openWebHandle(int left, int top, int width, int height, String url) {

		if (this.layout == null) {
			this.layout = new LinearLayout(this);
			this.layout.setOrientation(LinearLayout.VERTICAL);
			this.addContentView(layout, new LinearLayout.LayoutParams(width, height));
		}

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
		p.leftMargin = left;
		p.topMargin = top;
		this.webView = new WebView(this);
		this.webView.setLayoutParams(p);
		this.webView.addJavascriptInterface(this, "android");
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.loadUrl(url);
		this.layout.addView(webView);
	}

	/**
	 * Clears the container and destroys the newest WebView. It does nothing if none is open.
	 */
	public void CloseWeb() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (webView == null)
					return;
				webView.clearCache(true);
				webView.clearView();
				layout.removeAllViews();
				webView.destroy();
				webView = null;
			}
		});
	}

	/**
	 * Expects the prefix "3:0" and one skipped character, then a comma list. For example,
	 * "3:0|1,10,20,300,400,page.html" calls OpenWeb(10, 20, 300, 400, "page.html"). Any first
	 * field other than "1" closes the view. Other prefixes are ignored, and input shorter than 3
	 * characters throws.
	 */
	public void Command(String p) {
		if (p.substring(0, 3).equals("3:0")) {
			String[] objs = p.substring(4).split(",");
			if (objs[0].equals("1"))
				OpenWeb(Integer.parseInt(objs[1]), Integer.parseInt(objs[2]), Integer.parseInt(objs[3]),
						Integer.parseInt(objs[4]), objs[5]);
			else
				CloseWeb();
		}

		return;
	}

	/**
	 * If field 0 is "0", sends Login to Unity built from fields 0 and 4, the literal 1 and PushId,
	 * so "0,a,b,c,u" sends "0,u,1,<PushId>". Otherwise field 1 must parse as a short, and fields 2
	 * and 3 become the zone id and server name for the SDK login.
	 */
	public void Enter(final String p) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String[] params = p.split(",");
				if (params[0].equals("0"))
					UnityPlayer.UnitySendMessage("Main Camera", "Login", params[0] + "," + params[4] + ",1,"
							+ PushId);
				else {
					Short.parseShort(params[1]);
					Integer zoneId = Integer.parseInt(params[2]);

					String servername = params[3];
					IZTLibBase.getInstance().loginQuadaNia(zoneId.toString(), servername, true);
				}
			}
		});

		return;
	}

	/**
	 * Field 2 is multiplied by 100, so "6" gives an amount of 600. The extra string joins fields
	 * 4, 3 and 0 with semicolons, so "a,b,6,d,e" gives "e;d;a". The result returns through
	 * mListener code 3.
	 */
	public void BuyItem(final String p) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String[] ps = p.split(",");
				ZTPayInfo payInfo = new ZTPayInfo();

				String extraStr = ps[4] + ";" + ps[3] + ";" + ps[0];
				Integer amount = Integer.parseInt(ps[2]) * 100;
				payInfo.setAmount(amount);
				payInfo.setExtra(extraStr);

				IZTLibBase.getInstance().payQuadaNia(payInfo);
			}
		});

		return;
	}

	public void LoginOK(final String p) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
			}
		});

	}

	public void ndExit() {
		Log.i("MainActivity", "ndExit.........");
	}

	/**
	 * Sends "1|token|PushId|accid|<URL-encoded JSON>" followed by "|threshold,availMem" in
	 * megabytes. If the token is missing, the getString for accid is skipped, so both fields stay
	 * empty. If encoding fails, nothing is sent.
	 */
	private void loginFinished(JSONObject json_obj) {
		String login_str = null;
		try {
			login_str = URLEncoder.encode(json_obj.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		if (login_str != null) {
			String pt_id = "1";
			String token = "";
			String uid = "";

			try {
				token = json_obj.getString("token");
				uid = json_obj.getString("accid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String minf = "";
			try {
				JSONObject minfojson = GetMenoryInfo();

				// Each long is read back as text and parsed, then divided by 1024 twice, rounding
				// down; for example, 134217728 bytes gives 128.
				Long thresholdLong = Long.parseLong(minfojson.getString("threshold"));
				Long availMemLong = Long.parseLong(minfojson.getString("availMem"));
				minf = "|" + thresholdLong / 1024 / 1024 + "," + availMemLong / 1024 / 1024;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			UnityPlayer.UnitySendMessage("Main Camera", "Login", pt_id + "|" + token + "|" + PushId + "|" + uid + "|"
					+ login_str + minf);
		}

		return;
	}

	/**
	 * The SDK's result object is not used; Unity only gets "SaveRecharge" with "1".
	 */
	private void payFinished(JSONObject json_obj) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UnityPlayer.UnitySendMessage("Main Camera", "SaveRecharge", "1");
			}
		});

	}

	// SDK event codes: 1 = login, 3 = pay, 4 = exit
	private IZTListener mListener = new IZTListener() {
		// A login or pay result with a non-zero errcode is dropped without notice. Code 4 finishes
		// the activity whatever its errcode.
		@Override
		public void onFinished(int what, int errcode, JSONObject json_obj) {
			switch (what) {
			case 1:
				if (errcode == 0) {
					loginFinished(json_obj);
				}
				break;
			case 3:
				if (errcode == 0) {
					payFinished(json_obj);
				}
				break;
			case 4:
				finish();
				break;

			default:
				break;
			}
		}
	};
}
