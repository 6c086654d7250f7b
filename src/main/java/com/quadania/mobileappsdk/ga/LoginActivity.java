/*
 * Makes itself the SDK's current activity, then asks the ZTLibGA instance to load the login page.
 * The cast requires the instance to be of that class.
 */
package com.quadania.mobileappsdk.ga;

import android.app.Activity;
import android.os.Bundle;

import com.quadania.mobileappsdk.common.IZTLibBase;

/** 登录界面：承载登录网页 */
public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZTLibGA sdk = (ZTLibGA) IZTLibBase.getInstance();
		sdk.setActivity(this);
		sdk.loadWebView();
	}
}
