/*
 * Holds the transaction data string that NativeProxy sends to Unity unchanged and that IAP logs.
 */
package net.zalvovan.m.billing.raven.refer;

public class PurchaseStartData
{
    private final String mTransactionData;

    public PurchaseStartData(String transactionData)
    {
        mTransactionData = transactionData;
    }

    public String getTransactionData()
    {
        return mTransactionData;
    }
}
