package com.quadania.luandun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.ga.ZTLibGA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsTheSdkFromItsConfigAndBindsPush() {
		MainActivity.PushId = "";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(IZTLibBase.getInstance() instanceof ZTLibGA);
		assertEquals(1, IZTLibBase.getInstance().getPlatform());
		assertEquals("GAME_ID_PLACEHOLDER", IZTLibBase.getUserInfo().get("game_id"));
		assertEquals(activity, MainActivity.ctx);
		assertFalse(MainActivity.PushId.isEmpty());
	}
}
