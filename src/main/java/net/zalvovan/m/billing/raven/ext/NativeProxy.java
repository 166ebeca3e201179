package net.zalvovan.m.billing.raven.ext;

import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.billing.raven.refer.PurchaseStartData;

/**
 * Hands a purchase to the Unity game: the transaction data goes to NativeProxy.OnStartPurchase.
 */
public class NativeProxy
{
    public static void onStartPurchaseDelegate(PurchaseStartData data)
    {
        UnityPlayer.UnitySendMessage("NativeProxy", "OnStartPurchase", data.getTransactionData());
    }
}
