package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;

import java.util.Map;

import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;

/**
 * The work behind one deep link host: read the link, turn it into the data the work needs, run it.
 */
public interface ISegment
{
    Map<String, String> getQueryParameters(Uri uri);

    Object convertQueryToObject(Map<String, String> params);

    void execute(Object objectParam, Object objectData, Map<String, String> params, OnSegmentCallback callback);
}
