/*
 * Receives the outcome of a deep link segment's work and the parameters that work produced.
 */
package net.zalvovan.m.billing.raven.pay.callback;

import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnSegmentCallback
{
    void onSegment(IAPResult result, Map<String, String> outParam);
}
