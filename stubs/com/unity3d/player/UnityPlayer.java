package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class. It holds the current activity and, in place of
 * delivering a message into the game, prints one line per message to standard output.
 */
public class UnityPlayer {
	public static Activity currentActivity = null;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
