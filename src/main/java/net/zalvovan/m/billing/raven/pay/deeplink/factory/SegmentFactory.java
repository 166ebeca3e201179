package net.zalvovan.m.billing.raven.pay.deeplink.factory;

import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.PurchaseSegment;

public class SegmentFactory
{
    /**
     * The segment for a deep link host, or null for a host that has none.
     */
    public static ISegment newInstance(String host)
    {
        if ("purchase".equalsIgnoreCase(host))
        {
            return new PurchaseSegment();
        }
        return null;
    }
}
