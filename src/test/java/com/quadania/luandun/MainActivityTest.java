/*
 * Robolectric tests of the game activity side: SDK start-up from its config, the web view command,
 * guest login, crash logging and push toasts. Each test drives the app through Play and checks the
 * Unity log tag, toasts and files.
 */
package com.quadania.luandun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.ga.ZTLibGA;
import com.unity3d.player.Play;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsTheSdkFromItsConfigAndBindsPush() throws Exception {
		// Cleared first, so the digit check below proves that start-up set the push id.
		MainActivity.PushId = "";
		Play play = Play.start();

		assertTrue(IZTLibBase.getInstance() instanceof ZTLibGA);
		assertEquals(1, IZTLibBase.getInstance().getPlatform());
		// initQuadaNia stores the game id it was given under game_id after loading the config.
		assertEquals("GAME_ID_PLACEHOLDER", IZTLibBase.getUserInfo().get("game_id"));
		assertEquals(play.showing(), MainActivity.ctx);
		assertTrue(MainActivity.PushId, MainActivity.PushId.matches("\\d+"));
	}

	@Test
	public void commandOpensAndClosesAWebView() throws Exception {
		Play play = Play.start();
		play.run("Command 3:0,0"); // before any page: nothing to close
		// In the fields after "3:", the second opens a page when it is 1 and closes it when it is
		// 0. The next four are left, top, width and height, checked below, followed by the URL.
		play.run("Command 3:0,1,10,20,300,200,http://127.0.0.1:8081/webpay");
		WebView web = play.find(WebView.class);
		assertEquals("http://127.0.0.1:8081/webpay", shadowOf(web).getLastLoadedUrl());
		LinearLayout.LayoutParams place = (LinearLayout.LayoutParams) web.getLayoutParams();
		assertEquals(10, place.leftMargin);
		assertEquals(20, place.topMargin);
		assertEquals(300, place.width);
		assertEquals(200, place.height);
		play.run("Command 3:0,0");
		assertNull(play.find(WebView.class));
	}

	@Test
	public void guestEnterLogsInAtOnce() throws Exception {
		Play play = Play.start();
		// A first field of 0 logs the guest in at once, whereas LoginPageTest's 1 opens the login
		// page instead.
		play.run("Enter 0,1,5,S5,guest");
		assertEquals("Main Camera Login 0,guest,1," + MainActivity.PushId, ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void anUncaughtExceptionIsLoggedToErrorLog() throws Exception {
		Throwable[] passedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex); // the system's, which ends the app
		Play play = Play.start();
		// The last assertion shows that the app's handler passes the crash on to the handler set
		// above.
		play.run("crash boom");
		File log = new File(Environment.getExternalStorageDirectory(), "Android/data/com.quadania.luandun/Error.log");
		JSONObject record = new JSONObject(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
		// Keys are matched exactly as the log writer spells them.
		assertTrue(record.getString("TheadThrow").contains("RuntimeException: boom"));
		assertTrue(record.getJSONObject("MenoryInfo").has("availMem"));
		assertTrue(record.getJSONObject("DeviceInfo").has("MODEL"));
		assertTrue(record.getJSONObject("CpuInfo").has("MaCpuFreq"));
		assertTrue(record.has("EventTime"));
		assertEquals("请重启登录，我们将尽快处理您的崩溃问题", ShadowToast.getTextOfLatestToast());
		assertEquals("boom", passedOn[0].getMessage());
	}

	@Test
	public void pushedMessagesAndClicksShowToasts() throws Exception {
		Play play = Play.start();
		MainActivity.ctx = null; // as when the push starts the app before its activity
		play.run("push message hello");
		// Each toast ends with a colon followed by the pushed text.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(":hello"));
		play.run("push click news");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(":news"));
	}
}
