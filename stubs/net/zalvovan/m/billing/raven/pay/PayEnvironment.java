package net.zalvovan.m.billing.raven.pay;

import android.content.Context;

/**
 * Stand-in for the billing service's environment: it only holds the context it was built with.
 */
public class PayEnvironment {
	private final Context m_context;

	private PayEnvironment(Context context) {
		m_context = context;
	}

	public static class Builder {
		public PayEnvironment build(Context context) {
			return new PayEnvironment(context);
		}
	}
}
