package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;

import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * Stand-in for the billing service. No store is here, so nothing is ever paid: the remain flow
 * finds nothing to restore, and the pay flow answers NOT_PAID. Each callback's request code is its
 * result's response code.
 */
public class PayTransaction {
	private final PayEnvironment m_environment;

	private PayTransaction(PayEnvironment environment) {
		m_environment = environment;
	}

	public static PayTransaction newInstance(PayEnvironment environment) {
		return new PayTransaction(environment);
	}

	public void startRemainFlow(Activity activity, TransactionData transactionData, char flowType, boolean bConsume, OnPayCallback callback) {
		IAPResult result = new IAPResult(IAPResult.IAPResponse.SUCCESS);
		callback.onPay(result, result.getResponse(), "0");
	}

	public void startPayFlow(Activity activity, TransactionData transactionData, OnPayCallback callback) {
		IAPResult result = new IAPResult(IAPResult.IAPResponse.NOT_PAID);
		callback.onPay(result, result.getResponse(), null);
	}
}
