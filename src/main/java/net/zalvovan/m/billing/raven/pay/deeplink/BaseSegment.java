package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class BaseSegment
{
    /**
     * Every query parameter of the link by name; a repeated name keeps its first value.
     */
    public Map<String, String> getQueryParameters(Uri uri)
    {
        Map<String, String> params = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames())
        {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
