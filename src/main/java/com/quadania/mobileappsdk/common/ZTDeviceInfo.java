/*
 * Eager singleton that reports device facts: the model, the ANDROID_ID, and the IPv4 and MAC
 * addresses of the first network interface that is up and not loopback.
 */
package com.quadania.mobileappsdk.common;

import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class ZTDeviceInfo {
	private static final ZTDeviceInfo sInstance = new ZTDeviceInfo();

	private ZTDeviceInfo() {
	}

	public static ZTDeviceInfo getInstance() {
		return sInstance;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	/** ANDROID_ID of the device the game runs on */
	public String getDeviceId() {
		// Needs IZTLibBase.newInstance to have run, because the game activity is reached through
		// getInstance. A null id becomes "".
		String id = Settings.Secure.getString(IZTLibBase.getInstance().mGameActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getAppIp() {
		NetworkInterface nif = firstInterface();
		if (nif != null) {
			for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
				// Four address bytes mark IPv4. Only the first matching interface is searched, so
				// if that interface has only IPv6 the result is "".
				if (addr.getAddress().length == 4) {
					return addr.getHostAddress();
				}
			}
		}
		return "";
	}

	public String getAppMac() {
		StringBuilder mac = new StringBuilder();
		try {
			NetworkInterface nif = firstInterface();
			byte[] hw = nif == null ? null : nif.getHardwareAddress();
			for (int i = 0; hw != null && i < hw.length; i++) {
				// Bytes are written as lowercase two-digit hex joined by colons, so 0x0A, 0xFF,
				// ... gives "0a:ff:...". No interface, or no hardware address, yields "".
				mac.append(String.format(i == 0 ? "%02x" : ":%02x", hw[i]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac.toString();
	}

	/** the first interface that is up and not the loopback */
	private NetworkInterface firstInterface() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.isUp() && !nif.isLoopback()) {
					return nif;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
