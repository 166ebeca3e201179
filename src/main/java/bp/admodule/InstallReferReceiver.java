/*
 * Forwards each install-referral broadcast to up to two third-party referral receivers, chosen at
 * run time by the string resources use_tune and use_kochava.
 */
package bp.admodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.base.ReferralReceiver;
import com.tune.TuneTracker;

public class InstallReferReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag resource is found by name in the app's own package, and only the exact value
		// "true" enables forwarding; the two checks are independent, so both receivers may handle
		// the same intent.
		int resID = context.getResources().getIdentifier("use_tune", "string",context.getPackageName());
		String usetune = context.getResources().getString(resID); 
		if( usetune.equals("true"))
		{
			// use tune 
		
			TuneTracker tuneTracker_receiver = new TuneTracker();
			tuneTracker_receiver.onReceive(context, intent);
		}
		
		// use kochava
		resID = context.getResources().getIdentifier("use_kochava", "string",context.getPackageName());
		String usekochava = context.getResources().getString(resID); 
		if( usekochava.equals("true"))
		{
			// use kochava 
			ReferralReceiver kochava_receiver = new ReferralReceiver();
			kochava_receiver.onReceive(context, intent);
		}
	}
}
