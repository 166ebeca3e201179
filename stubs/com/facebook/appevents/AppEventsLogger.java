package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook's app event logger: each event goes to the Android log with the app id.
 */
public class AppEventsLogger {
	private final String m_sAppId;

	private AppEventsLogger(String appId) {
		m_sAppId = appId;
	}

	public static AppEventsLogger newLogger(Context context, String applicationId) {
		return new AppEventsLogger(applicationId);
	}

	public void logEvent(String eventName) {
		Log.i("AppEventsLogger", "app " + m_sAppId + " event " + eventName);
	}
}
