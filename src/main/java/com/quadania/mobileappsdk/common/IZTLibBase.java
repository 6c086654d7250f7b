/*
 * Base of the SDK's platform object. newInstance builds the one concrete class by reflection and
 * keeps it as the process-wide instance. The game then calls initQuadaNia, loginQuadaNia and
 * payQuadaNia on that instance. initQuadaNia fills the static UserInfo map from the assets config
 * file and the game id, and other SDK classes read from that map. Paying fills in a missing order
 * id and passes the order to the subclass through postPayQuadaNia and getPayInfo. sendMessage
 * returns results to the game's listener on the UI thread.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public abstract class IZTLibBase {
	/** SDK config in the game's assets */
	private static final String CONFIG_FILE = "quadania_sdk.properties";
	private static final String PLATFORM_CLASS = "com.quadania.mobileappsdk.ga.ZTLibGA";

	/**
	 * Replaced on every newInstance call and null until the first one, so getInstance, and
	 * anything that reaches mGameActivity through it, needs newInstance to have run.
	 */
	private static IZTLibBase sInstance;
	private static final UserInfo sUserInfo = new UserInfo();

	protected Activity mGameActivity;
	protected Activity mActivity;
	protected boolean mIsLandScape;
	protected String mGameId;
	protected String mAppName;
	protected String mZoneId;
	protected String mZoneName;
	private IZTListener mListener;
	private ZTPayInfo mPayInfo;

	public static class UserInfo {
		private final Map<String, String> mValues = new HashMap<String, String>();

		public synchronized String get(String key) {
			return mValues.get(key);
		}

		public synchronized void set(String key, String value) {
			mValues.put(key, value);
		}
	}

	public static IZTLibBase newInstance(Activity activity) {
		try {
			// The constructor may be private, and setAccessible lets it run. Any failure, such as
			// the class being absent, becomes an unchecked RuntimeException.
			Constructor<?> ctor = Class.forName(PLATFORM_CLASS).getDeclaredConstructor();
			ctor.setAccessible(true);
			sInstance = (IZTLibBase) ctor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + PLATFORM_CLASS, e);
		}
		sInstance.mGameActivity = activity;
		sInstance.mActivity = activity;
		return sInstance;
	}

	public static IZTLibBase getInstance() {
		return sInstance;
	}

	public static UserInfo getUserInfo() {
		return sUserInfo;
	}

	/** the SDK's screens (LoginActivity) make themselves the activity that the SDK works in */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void initQuadaNia(String gameId, String appName, boolean isLandScape, IZTListener listener) {
		mGameId = gameId;
		mAppName = appName;
		mIsLandScape = isLandScape;
		mListener = listener;
		try {
			InputStream in = mGameActivity.getAssets().open(CONFIG_FILE);
			Properties config = new Properties();
			// Reading through a UTF-8 Reader keeps non-Latin values intact. Each value is then
			// trimmed, so a line "name = abc " with a trailing space stores "abc". A missing file
			// is only printed, and the config stays empty.
			config.load(new InputStreamReader(in, "UTF-8"));
			in.close();
			for (String key : config.stringPropertyNames()) {
				sUserInfo.set(key, config.getProperty(key).trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Set after the config is loaded, so the argument wins over any game_id key in the file.
		sUserInfo.set("game_id", gameId);
	}

	public void loginQuadaNia(String zoneId, String zoneName, boolean autoLogin) {
		mZoneId = zoneId;
		mZoneName = zoneName;
	}

	public void switchAccountQuadaNia() {
	}

	public void payQuadaNia(ZTPayInfo payInfo) {
		// A null or empty id becomes a random UUID without its hyphens: 36 characters minus 4
		// gives 32 hex digits.
		if (payInfo.getOrderId() == null || payInfo.getOrderId().equals("")) {
			payInfo.setOrderId(UUID.randomUUID().toString().replace("-", ""));
		}
		// Stored before postPayQuadaNia runs, so the subclass can read it through getPayInfo.
		mPayInfo = payInfo;
		postPayQuadaNia();
	}

	protected ZTPayInfo getPayInfo() {
		return mPayInfo;
	}

	/** hands the event to the game's listener on the UI thread */
	public void sendMessage(final int what, final ZTMessage msg) {
		// The listener and msg are read only when the task runs on the UI thread, so a null
		// listener drops the event.
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onFinished(what, msg.errcode, msg.getJson());
				}
			}
		});
	}

	public abstract int getPlatform();

	public abstract void enableDebugMode();

	public abstract void destroyQuadaNia();

	protected abstract void postPayQuadaNia();
}
