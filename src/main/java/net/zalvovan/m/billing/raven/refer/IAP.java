package net.zalvovan.m.billing.raven.refer;

import android.util.Log;

public class IAP
{
    private static final String TAG = "IAP";

    public static void logIAP(String tag, String message)
    {
        Log.d(tag, message);
    }

    /**
     * A purchase handed to a native game, one without Unity.
     */
    public static void onStartPurchase(PurchaseStartData data)
    {
        logIAP(TAG, "onStartPurchase : " + data.getTransactionData());
    }
}
