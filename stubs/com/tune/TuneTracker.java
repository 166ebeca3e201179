package com.tune;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Tune's install attribution receiver: it logs the referrer of the install.
 */
public class TuneTracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TuneTracker", "referrer " + intent.getStringExtra("referrer"));
	}
}
