package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Kochava's install attribution receiver: it logs the referrer of the install.
 */
public class ReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ReferralReceiver", "referrer " + intent.getStringExtra("referrer"));
	}
}
