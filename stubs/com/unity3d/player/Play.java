/*
 * Stand-in for Unity's side of a run, with Robolectric as the Android host: starts the game's server
 * stand-in, launches MainActivity as Android does, then plays the lines of a file (see example.play),
 * printing after each what the app did. The tests drive the app through it too.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadania.luandun.MainActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.sdk.payment.common.LibPlatform;
import com.quadania.sdk.payment.common.SDKLibPlatform;
import com.quadania.sdk.payment.util.Md5Util;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class Play {
	public static void main(String[] args) {
		System.setProperty("play.file", args[0]);
		org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** the run itself, inside Robolectric */
	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void play() throws Exception {
			Play play = Play.start();
			System.out.println(play.report());
			for (String line : Files.readAllLines(Paths.get(System.getProperty("play.file")))) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					System.out.println("> " + line);
					play.run(line);
					System.out.println(play.report());
				}
			}
		}
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private int unitySeen, toastsSeen, dialogsSeen;
	private String scriptSeen, lastShowing, popupSeen;
	private long logSeen;
	private final StringBuilder storeResults = new StringBuilder();

	/** the server stand-in, then MainActivity launched as Android does */
	public static Play start() throws Exception {
		GameServer.start();
		// a device with its storage mounted, where the crash log goes
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Play play = new Play();
		play.stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		play.settle();
		return play;
	}

	public Activity showing() {
		return stack.get(stack.size() - 1).get();
	}

	/** plays one line, then waits until the app is still */
	public void run(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		String[] args = Arrays.copyOfRange(w, 1, w.length);
		for (int i = 0; i < args.length; i++) {
			args[i] = args[i].equals("\"\"") ? "" : args[i];
			// sms:<mobile> is the code the server last sent to that phone, as the player reads it
			args[i] = args[i].startsWith("sms:") ? GameServer.start().smsCode(args[i].substring(4)) : args[i];
		}
		switch (w[0]) {
		case "page": // a call of the page's bridge object, as the page's script makes it
			Object bridge = shadowOf(find(WebView.class)).getJavascriptInterface("loginJsObject");
			for (Method m : bridge.getClass().getMethods()) {
				if (m.getName().equals(args[0]) && m.getParameterCount() == args.length - 1) {
					m.invoke(bridge, (Object[]) Arrays.copyOfRange(args, 1, args.length));
				}
			}
			break;
		case "tap":
			view(args[0]).performClick();
			break;
		case "type": // type <view id> <text, spaces and all>, entered over the field's text as a keyboard does, the cursor after it
			String[] typed = line.trim().split("\\s+", 3);
			EditText field = (EditText) view(args[0]);
			field.selectAll();
			field.onCreateInputConnection(new EditorInfo()).commitText(typed.length > 2 ? typed[2] : "", 1);
			break;
		case "pick": // pick <n> in the list showing, or pick <spinner id> <n>; n counts from 1
			if (args.length > 1) {
				((AdapterView<?>) view(args[0])).setSelection(Integer.parseInt(args[1]) - 1);
			} else {
				AbsListView list = find(AbsListView.class);
				int n = Integer.parseInt(args[0]) - 1;
				list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
			}
			break;
		case "press": // a button of the dialog showing, by its text
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			for (int which = -3; which <= -1; which++) {
				if (dialog.getButton(which) != null && dialog.getButton(which).getText().toString().equals(args[0])) {
					dialog.getButton(which).performClick();
				}
			}
			break;
		case "open": // the WebView showing goes to url, with its client's callbacks as a WebView makes them
			WebView web = find(WebView.class);
			String before = shadowOf(web).getLastLoadedUrl();
			if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, args[0])
					|| !args[0].equals(before) && args[0].equals(shadowOf(web).getLastLoadedUrl())) {
				shadowOf(web).getWebViewClient().onPageStarted(web, args[0], null);
				if (shadowOf(web).getWebChromeClient() != null) {
					shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
				}
				shadowOf(web).getWebViewClient().onPageFinished(web, args[0]);
			}
			break;
		case "push": // push message <text> | push click <title>: the push service's broadcasts
			Intent push = new Intent("com.baidu.android.pushservice.action." + (args[0].equals("click") ? "notification.CLICK" : "MESSAGE"));
			push.setPackage(showing().getPackageName());
			push.putExtra(args[0].equals("click") ? "notification_title" : "message_string", args.length > 1 ? args[1] : "");
			showing().sendBroadcast(push);
			break;
		case "store": // the game opens the payment SDK's store, signing as ZTLibGA signs a purchase, and hands in its callback
			IZTLibBase.UserInfo c = IZTLibBase.getUserInfo();
			String time = System.currentTimeMillis() / 1000 + "";
			String sign = Md5Util.encode("appid=" + c.get("config.appid") + "&notify=" + c.get("config.paynotify.url") + "&pid="
					+ c.get("config.paypid") + "&timestamp=" + time + "&uid=" + c.get("accid") + c.get("config.paykey"));
			SDKLibPlatform.getInstance().initSDK(stack.get(0).get(), true);
			SDKLibPlatform.getInstance().pay(new LibPlatform(c.get("config.appid"), c.get("config.paypid"), time, sign,
					c.get("config.paynotify.url"), c.get("accid"), null, null), (state, info) -> storeResults
					.append("  store callback ").append(state).append(' ').append(info.getOrder3rd()).append('\n'));
			break;
		case "crash": // an exception that nothing catches, on the main thread
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new RuntimeException(args.length > 0 ? args[0] : "crash"));
			break;
		default: // a Unity call of MainActivity: the method's name and its one string
			Activity main = stack.get(0).get();
			if (args.length == 0) {
				main.getClass().getMethod(w[0]).invoke(main);
			} else {
				main.getClass().getMethod(w[0], String.class).invoke(main, args[0]);
			}
		}
		settle();
	}

	/** runs the main looper while background work ends, starting and finishing activities as Android does */
	public void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				i = 0;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				stack.add(Robolectric.buildActivity(cls, next).setup());
				i = 0;
			}
			for (int j = stack.size() - 1; j > 0; j--) {
				if (stack.get(j).get().isFinishing()) {
					stack.remove(j).pause().stop().destroy();
				}
			}
			Thread.sleep(20);
		}
	}

	/** what the app did since the last report */
	public String report() {
		StringBuilder out = new StringBuilder();
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		for (; unitySeen < unity.size(); unitySeen++) {
			out.append("  UnitySendMessage ").append(unity.get(unitySeen).msg).append('\n');
		}
		out.append(storeResults);
		storeResults.setLength(0);
		String name = showing().getClass().getSimpleName();
		if (!name.equals(lastShowing)) {
			out.append("  showing ").append(lastShowing = name).append('\n');
		}
		if (toastsSeen < ShadowToast.shownToastCount()) {
			toastsSeen = ShadowToast.shownToastCount();
			out.append("  toast ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			if (dialogs.get(dialogsSeen) instanceof AlertDialog) {
				ShadowAlertDialog d = shadowOf((AlertDialog) dialogs.get(dialogsSeen));
				out.append("  dialog [").append(d.getTitle()).append("] ").append(d.getMessage()).append('\n');
			}
		}
		WebView web = find(WebView.class);
		String script = web == null ? null : shadowOf(web).getLastLoadedUrl();
		if (script != null && !script.equals(scriptSeen)) {
			out.append("  web view loaded ").append(scriptSeen = script).append('\n');
		}
		String popup = popup() == null ? null : texts(popup());
		if (popup != null && !popup.equals(popupSeen)) {
			out.append("  popup ").append(popupSeen = popup).append('\n');
		}
		AbsListView list = find(AbsListView.class);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.append("  list ").append(i + 1).append(": ").append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		File log = new File(Environment.getExternalStorageDirectory(), "Android/data/" + showing().getPackageName() + "/Error.log");
		if (log.length() > logSeen) {
			out.append("  ").append(log).append(": ").append(logSeen = log.length()).append(" bytes\n");
		}
		return out.length() == 0 ? "  (nothing)" : out.toString().replaceAll("\n$", "");
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/** a view of the popup window showing on the activity showing, else of that activity, by its id's name */
	public View view(String idName) {
		int id = showing().getResources().getIdentifier(idName, "id", showing().getPackageName());
		View v = popup() == null ? null : popup().findViewById(id);
		return v != null ? v : showing().findViewById(id);
	}

	public <T extends View> T find(Class<T> type) {
		T v = popup() == null ? null : first(popup(), type);
		return v != null ? v : first(showing().getWindow().getDecorView(), type);
	}

	private View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() && popup.getContentView().getContext() == showing() ? popup.getContentView() : null;
	}

	private static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
