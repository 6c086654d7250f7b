/*
 * Robolectric tests of the account flows on the login page. Each "page" command calls a page
 * function. The replies are read from the javascript: URL the SDK last loaded into the WebView,
 * from the SDK preferences, from alert dialogs and from toasts.
 */
package com.quadania.mobileappsdk.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.quadania.luandun.MainActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.unity3d.player.Play;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, through the login page's bridge object against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
	/**
	 * Counts accounts across the tests of one run, so each name is new even when the clock part
	 * repeats.
	 */
	private static int sAccounts;
	private Play play;
	private String name;

	@Before
	public void openLoginPage() throws Exception {
		play = Play.start();
		// A first field of 1 opens LoginActivity rather than logging in as a guest. The
		// document_loaded_js call then acts as the page having finished loading.
		play.run("Enter 1,1,5,S5,x");
		play.run("page document_loaded_js");
		// The clock part, below 100000, separates runs, and the counter separates tests within a
		// run.
		name = "user" + System.nanoTime() % 100000 + "_" + sAccounts++;
	}

	private String page() {
		// The SDK answers the page by loading javascript: URLs, so the last one is its latest
		// reply.
		return shadowOf(play.find(WebView.class)).getLastLoadedUrl();
	}

	private String saved(String key) {
		// "" means missing, which is what ZTSharedPrefs returns for an absent key.
		return ZTSharedPrefs.getString(play.showing(), key);
	}

	private String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void registersAndLogsInWithPassword() throws Exception {
		assertTrue(play.showing() instanceof LoginActivity);
		assertEquals("javascript:show('login');", page());
		play.run("page regist_js " + name + " pw1");
		assertEquals("javascript:show('first_login');", page());
		String registerCode = saved("auth_code");

		play.run("page logout_js");
		assertEquals("javascript:show('login');", page());
		// Logging out deletes the saved auth code.
		assertEquals("", saved("auth_code"));

		play.run("page login_js " + name + " pw1");
		assertEquals("javascript:show('first_login');", page());
		assertEquals(name, saved("account"));
		assertEquals("pw1", saved("password"));
		assertNotEquals("", saved("auth_code"));
		// Each login gets a new auth code rather than the one from registering.
		assertNotEquals(registerCode, saved("auth_code"));
	}

	@Test
	public void logsInAgainFromTheSavedAuthCode() throws Exception {
		play.run("page regist_js " + name + " pw1");
		// the saved password is stale: only the auth code can log in
		ZTSharedPrefs.putPair(play.showing(), "password", "stale");
		play.run("page document_loaded_js");
		// With an auth code saved, page load triggers login_js by itself instead of showing the
		// form.
		assertEquals("javascript:login_js();", page());
		play.run("page login_js " + name + " stale");
		assertEquals("javascript:show('first_login');", page());
	}

	@Test
	public void loginErrorsShowTheirMessages() throws Exception {
		play.run("page regist_js " + name + " pw1");
		play.run("page logout_js");
		play.run("page login_js " + name + " wrong");
		assertEquals("帐号或密码错误", dialog());

		// "" passes an empty argument, and each empty field gives its own toast.
		play.run("page login_js \"\" pw1");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		play.run("page login_js " + name + " \"\"");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		play.run("page regist_js " + name + " \"\"");
		assertEquals("输入密码不能为空", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) play.showing().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ZTDeviceUtil.netIsAvailable returns false, and the login answers
		// with a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		play.run("page login_js " + name + " pw1");
		assertEquals("网路未连接，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void entersTheGame() throws Exception {
		play.run("page regist_js " + name + " pw1");
		play.run("page enterGame_js");
		assertTrue(play.showing() instanceof MainActivity);
		String uid = IZTLibBase.getUserInfo().get("accid");
		String token = IZTLibBase.getUserInfo().get("token");
		String login = ShadowLog.getLogsForTag("Unity").get(0).msg;
		// The Unity login line joins 1, the token, the push id and accid with bars. The rest
		// carries URL-encoded JSON, where %22 is a quote and %3A a colon.
		assertTrue(login, login.startsWith("Main Camera Login 1|" + token + "|" + MainActivity.PushId + "|" + uid + "|"));
		assertTrue(login, login.contains("%22account%22%3A%22" + name + "%22"));
	}

	@Test
	public void switchesAccount() throws Exception {
		play.run("page regist_js " + name + " pw1");
		play.run("page enterGame_js");
		// ZTLibGA's version brings back LoginActivity and clears the saved account and password,
		// as asserted below; settle lets that change land.
		IZTLibBase.getInstance().switchAccountQuadaNia();
		play.settle();
		assertTrue(play.showing() instanceof LoginActivity);
		assertEquals("", saved("account"));
		assertEquals("", saved("password"));
	}

	@Test
	public void changesThePasswordWithTheOldOne() throws Exception {
		play.run("page regist_js " + name + " pw1");
		play.run("page changePwd_js wrong pw2");
		// A wrong old password is refused. After the change, the new password is saved and logs
		// in.
		assertEquals("旧密码错误", dialog());
		play.run("page changePwd_js pw1 pw2");
		assertEquals("密码修改成功", dialog());
		assertEquals("pw2", saved("password"));
		play.run("page logout_js");
		play.run("page login_js " + name + " pw2");
		assertEquals("javascript:show('first_login');", page());
	}

	@Test
	public void bindsAPhoneAndResetsThePasswordBySms() throws Exception {
		// An 11-digit number: 139 plus eight clock digits, zero-padded.
		String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000);
		play.run("page regist_js " + name + " pw1");
		play.run("page show_manage_panel");
		assertEquals("javascript:show('manage')", page());
		play.run("page getbindCode_js " + mobile);
		assertEquals("验证码已发送到你的手机，请及时查收", dialog());
		play.run("page bind_phone_js " + mobile + " 000000x");
		assertEquals("验证码错误", dialog());
		// A fresh code is requested first. "sms:" plus the number is the code accepted here,
		// unlike 000000x.
		play.run("page getbindCode_js " + mobile);
		play.run("page bind_phone_js " + mobile + " sms:" + mobile);
		assertEquals("绑定手机成功", dialog());

		play.run("page logout_js");
		play.run("page login_js " + name + " pw1");
		play.run("page show_manage_panel");
		// Once a phone is bound, the manage panel opens on its phone page.
		assertEquals("javascript:show('manage_phone')", page());

		play.run("page logout_js");
		IZTLibBase.getUserInfo().set("mobilebinded", null); // as after a new start: the reset is its first login
		play.run("page findkeyRequest_js " + mobile);
		play.run("page changepwd_js " + mobile + " sms:" + mobile + " pw3");
		assertEquals("密码修改成功", dialog());
		assertEquals("javascript:show('first_login');", page());
		play.run("page show_manage_panel");
		// With mobilebinded cleared above, the plain manage panel shows even though the number is
		// still bound.
		assertEquals("javascript:show('manage')", page());
		play.run("page logout_js");
		play.run("page login_js " + name + " pw3");
		assertEquals("javascript:show('first_login');", page());
	}
}
