/*
 * Stand-in for the Unity engine's player: UnitySendMessage would deliver to the game's script;
 * here it logs what the game got (tag "Unity"), so that a run and the tests can see it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + " " + method + " " + message);
	}
}
