/*
 * Stand-in for the game's server (accounts and payment), which this project can't have.
 * One HTTP server on 127.0.0.1:8081 answers the calls as the SDKs make them, from what it is sent:
 * the accounts it registered, the tokens and auth codes it issued, the SMS codes it "sent" (printed),
 * the orders it made and the cards already used. The payment hosts (*.example) reach it through
 * the hosts file stubs/hosts, given to the JVM with -Djdk.net.hosts.file. Card numbers and passwords
 * it takes only over TLS, on 127.0.0.1:8443, with a certificate that keytool makes for each run and
 * that this JVM (the device) is told to trust.
 */
package gameserver;

import com.quadania.sdk.payment.util.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
	public static final int PORT = 8081;
	public static final int TLS_PORT = 8443;
	private static final String WEBPAY = "http://payment.example:8081/webpay";
	/** 1 yuan buys RATE of the item */
	private static final int RATE = 10;
	private static final String ITEM = "钻石";
	private static final String[][] WAYS = { { "1", "支付宝钱包", "alipaydut" }, { "2", "支付宝网页", "alipaydirect" },
			{ "3", "一卡通", "fillcard" }, { "4", "手机充值卡", "baofoo" } };
	private static final String[][] SUBITEMS = { { "1", "60", "6.00" }, { "2", "300", "30.00" }, { "3", "980", "98.00" } };
	private static GameServer sRunning;

	private final SecureRandom random = new SecureRandom();
	private final Properties app = new Properties();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> byAuthCode = new HashMap<String, Account>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Set<String> usedCards = new HashSet<String>();
	private int nextId = 10001;

	static class Account {
		String name, password, mobile = "", uid, token, authCode;
	}

	static class Order {
		String appid, pid, fee;
	}

	/** starts the server once; later calls get the running one */
	public static synchronized GameServer start() throws Exception {
		if (sRunning == null) {
			sRunning = new GameServer();
		}
		return sRunning;
	}

	private GameServer() throws Exception {
		// the app registered with this server: its appid, pid and pay key
		InputStream in = new FileInputStream("assets/quadania_sdk.properties");
		app.load(new InputStreamReader(in, "UTF-8"));
		in.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(tls()));
		tls.createContext("/", this::handle);
		tls.start();
	}

	/** TLS with a new self-signed certificate for the payment hosts, which this JVM's HTTPS trusts */
	private static SSLContext tls() throws Exception {
		File file = File.createTempFile("gameserver", ".p12");
		file.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
				"-alias", "server", "-dname", "CN=payment.example", "-ext", "SAN=dns:payment.example,dns:sdk.m.pay.example",
				"-keystore", file.getPath(), "-storepass", "gameserver").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keys.load(in, "gameserver".toCharArray());
		}
		file.delete();
		KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		km.init(keys, "gameserver".toCharArray());
		TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		tm.init(keys);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		return context;
	}

	/** the last code "sent" by SMS to mobile */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	private synchronized void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			if ("POST".equals(ex.getRequestMethod())) {
				query = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			}
			Map<String, String> p = parse(query);
			String json = "application/json; charset=utf-8";
			if (path.startsWith("/icons/")) {
				reply(ex, 200, "image/png", icon(path));
			} else if (path.startsWith("/account/")) {
				reply(ex, 200, json, account(path.substring(9), p).toString().getBytes("UTF-8"));
			} else if (path.startsWith("/webpay")) {
				reply(ex, 200, "text/html; charset=utf-8", webpay(path, p).getBytes("UTF-8"));
			} else if (p.containsKey("cardpwd") && !(ex instanceof HttpsExchange)) {
				reply(ex, 403, "text/plain", new byte[0]); // a card sent in the clear
			} else if ("POST".equals(ex.getRequestMethod())) {
				reply(ex, 200, json, payment(host + path, p).toString().getBytes("UTF-8"));
			} else {
				reply(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 404, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static Map<String, String> parse(String query) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	// ---- accounts: {"code":0,...} or {"code":1,"error":...}

	private JSONObject account(String call, Map<String, String> p) throws Exception {
		String mobile = p.getOrDefault("mobile", "");
		Account a;
		switch (call) {
		case "login":
			if (!p.getOrDefault("auth_code", "").isEmpty()) {
				a = byAuthCode.get(p.get("auth_code"));
				return a == null ? error("登录已过期，请重新输入密码") : issue(a).put("mobile", a.mobile.isEmpty() ? "0" : "1");
			}
			a = find(p.getOrDefault("account", ""));
			if (a == null || !a.password.equals(p.get("password"))) {
				return error("帐号或密码错误");
			}
			return issue(a).put("mobile", a.mobile.isEmpty() ? "0" : "1");
		case "register":
			String name = p.getOrDefault("account", "");
			if (name.isEmpty() || !isMd5(p.get("password"))) {
				return error("帐号或密码不能为空");
			}
			if (find(name) != null) {
				return error("该帐号已被注册");
			}
			a = new Account();
			a.name = name;
			a.password = p.get("password");
			a.uid = String.valueOf(nextId++);
			accounts.put(name, a);
			return issue(a).put("mobile", "0");
		case "chgpwd":
			a = find(p.getOrDefault("account", ""));
			if (a == null || !a.password.equals(p.get("old_password"))) {
				return error("旧密码错误");
			}
			if (!isMd5(p.get("new_password"))) {
				return error("新密码不能为空");
			}
			a.password = p.get("new_password");
			return issue(a);
		case "changepwd_sms":
			return find(mobile) == null ? error("该手机号没有绑定帐号") : sendSms(mobile);
		case "changepwd":
			a = find(mobile);
			if (a == null || !checkSms(mobile, p.get("captcha"))) {
				return error("验证码错误");
			}
			a.password = p.get("password");
			return issue(a);
		case "bind":
			a = byAuthCode.get(p.getOrDefault("auth_code", ""));
			if (a == null) {
				return error("请先登录");
			}
			return mobile.matches("1\\d{10}") ? sendSms(mobile) : error("手机号格式错误");
		case "bindphone":
			a = byAuthCode.get(p.getOrDefault("auth_code", ""));
			if (a == null || !checkSms(mobile, p.get("captcha"))) {
				return error(a == null ? "请先登录" : "验证码错误");
			}
			a.mobile = mobile;
			return issue(a);
		default:
			return error("unknown call " + call);
		}
	}

	/** an account by its name or by its bound mobile */
	private Account find(String nameOrMobile) {
		if (accounts.containsKey(nameOrMobile)) {
			return accounts.get(nameOrMobile);
		}
		for (Account a : accounts.values()) {
			if (!nameOrMobile.isEmpty() && nameOrMobile.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	/** a new token and auth code for a */
	private JSONObject issue(Account a) throws Exception {
		byAuthCode.remove(a.authCode);
		a.token = hex(16);
		a.authCode = hex(16);
		byAuthCode.put(a.authCode, a);
		return new JSONObject().put("code", 0).put("uid", a.uid).put("token", a.token).put("auth_code", a.authCode);
	}

	private JSONObject sendSms(String mobile) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[game server] SMS to " + mobile + ": " + code);
		return new JSONObject().put("code", 0);
	}

	private boolean checkSms(String mobile, String code) {
		return code != null && code.equals(smsCodes.get(mobile)) && smsCodes.remove(mobile) != null;
	}

	private static JSONObject error(String text) throws Exception {
		return new JSONObject().put("code", 1).put("error", text);
	}

	// ---- payment: {"code":1,"msg":"success","data":...} or {"code":0,"msg":<error key>}

	private JSONObject payment(String call, Map<String, String> p) throws Exception {
		String order3rd = p.getOrDefault("order3rd", "");
		Order order = orders.get(order3rd);
		switch (call) {
		case "pay-sdk.example/app":
		case "sdk.m.pay.example/app":
			String bad = checkApp(p);
			if (bad != null) {
				return fail(bad);
			}
			boolean store = call.startsWith("sdk.m");
			if (store) {
				order3rd = "S" + System.currentTimeMillis() + nextId++;
			} else if (order != null && !order.fee.equals(p.get("fee"))) {
				return fail("repeat_order");
			}
			order = new Order();
			order.appid = p.get("appid");
			order.pid = p.get("pid");
			order.fee = p.get("fee");
			orders.put(order3rd, order);
			return store ? success(storeItems(order3rd)) : success(ways(order3rd, order));
		case "sdk.m.pay.example/app/paylist":
			if (order == null || !order.appid.equals(p.get("appid"))) {
				return fail("not_valid_order");
			}
			if (p.containsKey("spid")) {
				String[] sub = subitem(p.get("spid"));
				if (sub == null) {
					return fail("not_found_sub_item");
				}
				order.fee = sub[2];
			} else {
				order.fee = p.get("fee");
			}
			return success(ways(order3rd, order));
		case "payment.example/pay":
		case "sdk.m.pay.example/pay":
			if (order == null) {
				return fail("not_valid_order");
			}
			String way = call.startsWith("sdk.m") ? "fillcard" : "";
			for (String[] w : WAYS) {
				way = w[0].equals(p.get("payid")) ? w[2] : way;
			}
			return pay(way, order3rd, order, p);
		default:
			return fail("not_found_need_argments");
		}
	}

	/** null when the app and its sign (MD5 of the sorted params and the app's key) are right */
	private String checkApp(Map<String, String> p) throws Exception {
		if (!app.getProperty("config.appid").equals(p.get("appid"))) {
			return "not_found_app";
		}
		long timestamp = Long.parseLong(p.getOrDefault("timestamp", "0"));
		if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > 360) {
			return "time_distance_6_mins";
		}
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			if (!e.getKey().equals("sign")) {
				signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return Md5Util.encode(signed + app.getProperty("config.paykey")).equals(p.get("sign")) ? null : "sign_error";
	}

	private JSONObject ways(String order3rd, Order order) throws Exception {
		JSONArray infos = new JSONArray();
		for (String[] w : WAYS) {
			infos.put(new JSONObject().put("id", w[0]).put("payname", w[1]).put("paycoin", "/icons/" + w[2] + ".png")
					.put("showstatus", "1").put("paymethod", w[2]));
		}
		BigDecimal fee = new BigDecimal(order.fee);
		return new JSONObject().put("paymentinfos", infos)
				.put("paybase", new JSONObject().put("order3rd", order3rd).put("pid", order.pid).put("spid", "")
						.put("appid", order.appid))
				.put("item", new JSONObject().put("itemcount", fee.multiply(new BigDecimal(RATE)).intValue())
						.put("name", ITEM).put("fee", fee.setScale(2).toPlainString()));
	}

	private JSONObject storeItems(String order3rd) throws Exception {
		JSONArray subitems = new JSONArray();
		for (String[] s : SUBITEMS) {
			subitems.put(new JSONObject().put("id", s[0]).put("itemcoin", "/icons/coin" + s[0] + ".png")
					.put("itemcount", s[1]).put("fee", s[2]));
		}
		JSONObject item = new JSONObject().put("itemid", "1").put("appid", app.getProperty("config.appid"))
				.put("itemname", ITEM).put("rate", String.valueOf(RATE));
		return new JSONObject().put("order3rd", order3rd)
				.put("iteminfos", new JSONObject().put("item", item).put("subitems", subitems));
	}

	private static String[] subitem(String spid) {
		for (String[] s : SUBITEMS) {
			if (s[0].equals(spid)) {
				return s;
			}
		}
		return null;
	}

	private JSONObject pay(String way, String order3rd, Order order, Map<String, String> p) throws Exception {
		switch (way) {
		case "alipaydut":
			String info = "out_trade_no=\"" + order3rd + "\"&subject=\"" + ITEM + "\"&total_fee=\"" + order.fee + "\"";
			return success(new JSONObject().put("orderInfo", info)
					.put("sign", Md5Util.encode(info + app.getProperty("config.paykey"))).put("sign_type", "MD5"));
		case "alipaydirect":
			return success(WEBPAY + "?order3rd=" + order3rd);
		case "fillcard":
			if (!p.getOrDefault("cardno", "").matches("\\d{16}") || !p.getOrDefault("cardpwd", "").matches("\\d{8}")) {
				return fail("cardno_cardpwd_error");
			}
			return useCard(p.get("cardno"));
		case "baofoo":
			if (!p.getOrDefault("wayid", "").matches("[123]")) {
				return fail("not_valid_cardtype");
			}
			if (p.getOrDefault("cardno", "").isEmpty() || p.getOrDefault("cardpwd", "").isEmpty()) {
				return fail("cardno_cardpwd_error");
			}
			if (new BigDecimal(p.get("cardval")).compareTo(new BigDecimal(order.fee)) < 0) {
				return fail("not_enough_fee");
			}
			return useCard(p.get("cardno"));
		default:
			return fail("not_valid_paytype");
		}
	}

	private JSONObject useCard(String cardno) throws Exception {
		return usedCards.add(cardno) ? success("") : fail("card_has_used");
	}

	/** the web pay page: its pay link leads to the success URL, its other link back to the shop */
	private String webpay(String path, Map<String, String> p) {
		if (path.equals("/webpay/result")) {
			return "<html><body><p>支付成功</p></body></html>";
		}
		return "<html><body><a href=\"" + WEBPAY + "/result?order3rd=" + p.getOrDefault("order3rd", "")
				+ "&cmd=success&ptype=url\">支付</a> <a href=\"http://payment.example:8081/shop\">返回商户</a></body></html>";
	}

	private static JSONObject success(Object data) throws Exception {
		return new JSONObject().put("code", 1).put("msg", "success").put("data", data);
	}

	private static JSONObject fail(String key) throws Exception {
		return new JSONObject().put("code", 0).put("msg", key);
	}

	/** a plain square icon, its colour taken from its path */
	private static byte[] icon(String path) throws Exception {
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.7f, 0.8f);
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 40; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static boolean isMd5(String s) {
		return s != null && s.matches("[0-9a-f]{32}");
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
