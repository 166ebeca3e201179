/*
 * Small static helpers for the billing code: an empty check that treats null as empty, a map
 * written as one JSON object string, a window background color, and a check for the Unity player
 * class.
 */
package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

public class Utility
{
    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    public static String mapToJsonString(Map<String, String> map)
    {
        return new JSONObject(map).toString();
    }

    public static void setActivityBackgroundColor(Activity activity, int color)
    {
        activity.getWindow().getDecorView().setBackgroundColor(color);
    }

    /**
     * A game without the Unity player is a native Android game.
     */
    public static boolean isAndroidNative()
    {
        try
        {
            // Only whether the class can be found is tested.
            Class.forName("com.unity3d.player.UnityPlayer");
            return false;
        }
        catch (ClassNotFoundException e)
        {
            return true;
        }
    }
}
