/*
 * Robolectric tests of buying through Unity's BuyItem command: the list of ways to pay, the Alipay
 * wallet and web pages, the one-card and phone-card forms, and the splash store. Success is judged
 * by a SaveRecharge line on the Unity log tag, and failures by toasts and dialogs.
 */
package com.quadania.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.quadania.luandun.MainActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.sdk.payment.adapter.AlipayListAdapter;
import com.quadania.sdk.payment.entity.PaymentList;
import com.quadania.sdk.payment.ui.AlipaySurfaceActivity;
import com.quadania.sdk.payment.ui.AlipayWebActivity;
import com.quadania.sdk.payment.ui.MobileRechargeActivity;
import com.quadania.sdk.payment.ui.OneCardActivity;
import com.quadania.sdk.payment.ui.VerticalSplashActivity;
import com.quadania.sdk.payment.view.RemoteImageView;
import com.unity3d.player.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The ways to pay, from Unity's BuyItem, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static long sCards = System.nanoTime() % 100000000L;
	private Play play;

	@Before
	public void startAsALoggedInPlayer() throws Exception {
		play = Play.start();
		// Every test runs as a logged-in player with accid 10001.
		IZTLibBase.getUserInfo().set("accid", "10001");
	}

	@After
	public void walletUnpaidAgain() {
		// The wallet's answer is static, so it is reset to unpaid for the next test.
		AliPay.answerPaid(false);
	}

	private boolean paid() {
		// Logs from earlier in the same test count too, which is why the web test clears them
		// before its second round.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.equals("Main Camera SaveRecharge 1")) {
				return true;
			}
		}
		return false;
	}

	private String text(String id) {
		return ((TextView) play.view(id)).getText().toString();
	}

	private String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String card() {
		// Sixteen zero-padded digits, unique per call: a counter at 42 gives 0000000000000043, and
		// the clock start stays below eight digits.
		return String.format("%016d", ++sCards);
	}

	@Test
	public void pay3ShowsTheServersWaysAndItem() throws Exception {
		// The third field is the price in yuan: 6 yuan shows as 钻石×60 at the 1元=10钻石 rate checked
		// in the splash test.
		play.run("BuyItem 1,2,6,item,x");
		assertTrue(play.showing() instanceof AlipaySurfaceActivity);
		assertEquals("钻石×60", text("tv_header_left"));
		assertEquals("6", text("tv_header_right"));
		ListView ways = play.find(ListView.class);
		// "pick 1" to "pick 4" open these four ways in list order: wallet, web page, one card,
		// phone card.
		assertEquals(4, ways.getAdapter().getCount());
		assertEquals("alipaydut", ((PaymentList) ways.getAdapter().getItem(0)).getPaymethod());
	}

	@Test
	public void pay3ShowsTheServersError() throws Exception {
		// A paykey that doesn't match makes the server's sign_error text appear as a toast and
		// keeps the game screen.
		IZTLibBase.getUserInfo().set("config.paykey", "not-the-app-key");
		play.run("BuyItem 1,2,6,item,x");
		assertTrue(play.showing() instanceof MainActivity);
		assertEquals("sign_error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayWalletUnpaidFailsAndPaidReachesUnity() throws Exception {
		play.run("BuyItem 1,2,6,item,x");
		play.run("pick 1");
		// The toast carries Result's resultStatus: the meaning of code 6001 followed by the code
		// in brackets.
		assertEquals("支付失败。交易状态码:用户中途取消支付操作(6001)", ShadowToast.getTextOfLatestToast());
		assertFalse(paid());

		AliPay.answerPaid(true);
		play.run("BuyItem 1,2,6,item,x");
		play.run("pick 1");
		assertEquals("支付成功", dialog());
		assertTrue(paid());
	}

	@Test
	public void alipayWebPaysOnTheSuccessUrlAndLeavesOnTheShopUrl() throws Exception {
		play.run("BuyItem 1,2,6,item,x");
		play.run("pick 2");
		assertTrue(play.showing() instanceof AlipayWebActivity);
		String payPage = shadowOf(play.find(WebView.class)).getLastLoadedUrl();
		assertTrue(payPage, payPage.startsWith("http://payment.example:8081/webpay?order3rd="));
		// A result URL with cmd=success counts as paid.
		play.run("open http://payment.example:8081/webpay/result?order3rd=x&cmd=success&ptype=url");
		assertTrue(paid());

		// Clears the first round's SaveRecharge line, so paid() reflects only the second round.
		ShadowLog.clear();
		play.run("BuyItem 1,2,6,item,x");
		play.run("pick 2");
		// The shop URL leaves the payment with a toast and no payment made.
		play.run("open http://payment.example:8081/shop");
		assertEquals("退出商户", ShadowToast.getTextOfLatestToast());
		assertTrue(play.showing() instanceof MainActivity);
		assertFalse(paid());
	}

	@Test
	public void oneCardChecksTheCardAndPays() throws Exception {
		String card = card();
		play.run("BuyItem 1,2,6,item,x");
		play.run("pick 3");
		assertTrue(play.showing() instanceof OneCardActivity);
		// Card numbers must have 16 digits and passwords 8, and each wrong length gets its own
		// toast.
		play.run("type et_one_card_code 123");
		play.run("tap btn_immediate_payment");
		assertEquals("充值卡帐号为16位", ShadowToast.getTextOfLatestToast());
		play.run("type et_one_card_code " + card);
		play.run("type et_one_card_pwd 1234");
		play.run("tap btn_immediate_payment");
		assertEquals("充值卡密码8位", ShadowToast.getTextOfLatestToast());
		play.run("type et_one_card_pwd 12345678");
		play.run("tap btn_immediate_payment");
		assertEquals("充值成功", dialog());
		assertTrue(paid());

		play.run("press 确定");
		// The same card is refused as already used the second time.
		play.run("BuyItem 1,2,6,item,x");
		play.run("pick 3");
		play.run("type et_one_card_code " + card);
		play.run("type et_one_card_pwd 12345678");
		play.run("tap btn_immediate_payment");
		assertEquals("卡已经被使用", dialog());
	}

	@Test
	public void phoneCardChecksItsFieldsAndShowsTheServersError() throws Exception {
		play.run("BuyItem 1,2,20,item,x");
		play.run("pick 4");
		assertTrue(play.showing() instanceof MobileRechargeActivity);
		play.run("tap btn_immediate_payment");
		assertEquals("充值卡帐号不能为空", ShadowToast.getTextOfLatestToast());
		play.run("type et_mobile_code " + card());
		play.run("tap btn_immediate_payment");
		assertEquals("充值卡密码不能为空", ShadowToast.getTextOfLatestToast());
		play.run("type et_mobile_pwd 9999");
		play.run("tap btn_immediate_payment"); // 10 yuan: the first amount
		assertEquals("余额不足", dialog());
		// A different type and amount chosen from the spinners lets the same card pay.
		play.run("pick spinner_recharge_type 2");
		play.run("pick spinner_recharge_money 2");
		play.run("tap btn_immediate_payment");
		assertEquals("充值成功", dialog());
		assertTrue(paid());
	}

	@Test
	public void splashStoreLeadsFromAnItemOrAnotherAmountToTheWays() throws Exception {
		play.run("store");
		assertTrue(play.showing() instanceof VerticalSplashActivity);

		play.run("tap iv_splash_payments");
		assertEquals("钻石", text("tv_header_text"));
		assertEquals(3, play.find(ListView.class).getAdapter().getCount());
		play.run("pick 2");
		assertTrue(play.showing() instanceof AlipaySurfaceActivity);
		// 钻石×300 at 1元=10钻石 means a price of 30 yuan.
		assertEquals("钻石×300", text("tv_header_left"));
		assertEquals("1元=10钻石", text("tv_horizon_exchange_rate"));
		play.run("pick 3");
		assertTrue(play.showing() instanceof OneCardActivity);

		// Two finishes step back from the card form and from the list of ways, returning to the
		// splash screen.
		play.showing().finish();
		play.settle();
		play.showing().finish();
		play.settle();
		play.run("tap tv_other_money");
		play.run("type et_recharge_money 5");
		// 5 yuan × 10 = 50 diamonds, shown both in the preview and in the header that follows.
		assertEquals("5元=50钻石", text("tv_other_money_show"));
		play.run("tap btn_confirm");
		assertTrue(play.showing() instanceof AlipaySurfaceActivity);
		assertEquals("钻石×50", text("tv_header_left"));
		assertEquals("5", text("tv_header_right"));
	}

	@Test
	public void iconsLoadAndTheDefaultStaysWhenOneCantBeHad() throws Exception {
		List<PaymentList> ways = new ArrayList<PaymentList>(Arrays.asList(
				new PaymentList("1", "a", "/icons/alipaydut.png", "1", "alipaydut"),
				new PaymentList("2", "b", "/no-such-icon.png", "1", "alipaydirect")));
		AlipayListAdapter adapter = new AlipayListAdapter(play.showing(), ways);
		View found = adapter.getView(0, null, null);
		View missing = adapter.getView(1, null, null);
		// settle lets the background fetches finish and post their bitmaps.
		play.settle();
		RemoteImageView icon = (RemoteImageView) found.findViewById(R.id.iv_icon);
		// The found icon replaced the default, while the missing one keeps it, since
		// RemoteImageView sets nothing when a fetch fails.
		assertNotEquals(R.drawable.gsdk_view_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon = (RemoteImageView) missing.findViewById(R.id.iv_icon);
		assertEquals(R.drawable.gsdk_view_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
