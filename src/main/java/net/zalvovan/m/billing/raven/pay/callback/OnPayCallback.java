/*
 * Receives a payment's outcome together with its request code and string data.
 */
package net.zalvovan.m.billing.raven.pay.callback;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnPayCallback
{
    void onPay(IAPResult result, int requestCode, String data);
}
