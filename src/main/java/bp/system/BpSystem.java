/*
 * Bridges a Unity game to Android device services through one lazily created shared instance:
 * clipboard text, device and locale details, storage and memory figures, the auto-rotate setting,
 * network type, the write-storage runtime permission, a deep-link URI and Facebook app events.
 * OnCreate must run first, since it builds the event logger and registers the connectivity
 * receiver; without it SendFacebookAppEvent does nothing and network changes are not reported.
 * System callbacks for low memory, memory trims, network changes and permission results go to
 * CallbackBridgeForBpSystem as numbered events, some with a string payload. Most getters read
 * UnityPlayer.currentActivity, so they need a live activity.
 */
package bp.system;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.ActivityCompat;
import android.text.ClipboardManager;

import bp.callbackbridge.CallbackBridgeForBpSystem;
import bp.nmscenter.BpNMSCenter;

import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BpSystem {

    /**
     * Built on the first GetInstance call and reused afterwards.
     */
    private static BpSystem m_pInstance = null;
    private final String requestPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to pick out the reply
     * to this request.
     */
    private final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * Set only by setDeepLinkUriByIntent from an ACTION_VIEW intent; keeps the last such URI until
     * another one replaces it.
     */
    private Uri deepLinkUri = null;
    
    public static BpSystem GetInstance() { if (m_pInstance == null) m_pInstance = new BpSystem(); return m_pInstance; }
    /**
     * Null until OnCreate runs; SendFacebookAppEvent checks it before logging.
     */
    private AppEventsLogger m_eventLogger = null;


    public void OnCreate(Activity activity) {
        // The app id is looked up by resource name through BpNMSCenter.
        m_eventLogger = AppEventsLogger.newLogger(activity, BpNMSCenter.GetResString("facebook_app_id"));

        // Each connectivity change reaches the game as event 2 with the new network type.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged(GetCurrentNetworkType());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressWarnings("deprecation")
	public boolean SetStringToClipBoard(String sString)
	{
    	// Null input is rejected up front; false is also returned when the clipboard service
    	// lookup gives null.
    	if(sString == null)
    		return false;
    	
    	boolean bResult = false;
    	// Uses the older android.text.ClipboardManager API, hence the deprecation suppression.
    	ClipboardManager clipboardmgr = (ClipboardManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    	if(clipboardmgr != null) {
		     clipboardmgr.setText(sString);	
		     bResult = true;
    	}
    	
	    return bResult;
	}

    @SuppressWarnings("deprecation")
	public String GetStringFromClipboard()
	{
    	ClipboardManager clipboardmgr = (ClipboardManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    	if(clipboardmgr != null) {
		    // Null comes back both when there is no clipboard service and when the clipboard holds
		    // no text, so callers can't tell these apart.
		    if( clipboardmgr.hasText() ) {
		        return clipboardmgr.getText().toString();
		    }
    	}
    	
    	return null;
	}
    
    public String GetDeviceInfo() {
        String sDeviceInfo = null;

        // Builds a flat JSON object from six Build fields; on a JSONException the stack trace is
        // printed and null is returned.
        try {
            JSONObject deviceinfo = new JSONObject();

            deviceinfo.put("model", Build.MODEL);
            deviceinfo.put("board", Build.BOARD);
            deviceinfo.put("manufacturer", Build.MANUFACTURER);
            deviceinfo.put("product", Build.PRODUCT);
            deviceinfo.put("type", Build.TYPE);
            deviceinfo.put("tags", Build.TAGS);

            sDeviceInfo = deviceinfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sDeviceInfo;
    }
    
    public int GetAndroidVersionCode()
    {
    	// API level as an integer, e.g. 23 on Android 6.0.
    	return Build.VERSION.SDK_INT;
    }
    
    public long GetStorageFreeSpacePersistentPath()
	{
		// Measures the primary external storage root, not an app-specific directory.
		String sPersistentPath = Environment.getExternalStorageDirectory().getPath();
		StatFs stat = new StatFs(sPersistentPath);
		
		long iAvailBlockSize = stat.getBlockSize(); 
		long iAvailBlocks =  stat.getAvailableBlocks();
		// Free bytes are available blocks times block size, both held as long before multiplying;
		// e.g. 1000 blocks of 4096 bytes gives 4,096,000.
		return iAvailBlocks * iAvailBlockSize;
	}
    
    public long GetFreeMemorySizeBytes()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Activity.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is the system-wide available memory in bytes, not this app's own usage.
		return mi.availMem;
	}
    
    public void OpenSystemAlertWithMessage(String sExitMsg, boolean bExit)
	{
    	// The title comes from the app_name string resource; bExit is passed through to AlertPopup
    	// unchanged.
    	BpNMSCenter.GetInstance().AlertPopup( BpNMSCenter.GetResString("app_name"), sExitMsg, bExit );
	}
    
    public boolean IsEnableToAccessSDCard(boolean bNeedWrite)
	{
		String sStorageState = Environment.getExternalStorageState();
		// A read-write mount passes in any case; a read-only mount passes only when bNeedWrite is
		// false. Any other state, such as removed or unmounted, gives false.
		return ( Environment.MEDIA_MOUNTED.equals(sStorageState) || ( bNeedWrite == false && Environment.MEDIA_MOUNTED_READ_ONLY.equals(sStorageState) ) );
	}
    
    public int GetAutorotateSetting() {
        int iAutoRotateSettingValue = 0;
        try {
            // ACCELEROMETER_ROTATION is 1 when auto-rotate is on and 0 when off; if the setting is
            // missing, 0 is returned after printing the stack trace.
            iAutoRotateSettingValue = Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (SettingNotFoundException e1) {
            e1.printStackTrace();
        }

        return iAutoRotateSettingValue;
    }

    public void onLowMemory() {
        // Event 0 carries no data.
        CallbackBridgeForBpSystem.GetInstance().ProcessEvent(0);
    }

    public void onTrimMemory(int level) {
        // Event 1 carries the trim level as a decimal string, e.g. "20".
        CallbackBridgeForBpSystem.GetInstance().ProcessEvent_WithData(1, Integer.toString(level));
    }
    
    public String GetCurrentNetworkType() {
        String sNetworkType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // No active network maps to TYPE_LOST; a network that is neither wifi nor mobile, such as
        // ethernet, leaves the empty string.
        if (activeNetInfo == null) {
            sNetworkType = "TYPE_LOST";
        } else {
            int iNetworkType = activeNetInfo.getType();
            switch (iNetworkType) {
                case ConnectivityManager.TYPE_WIFI:
                    sNetworkType = "TYPE_WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    sNetworkType = "TYPE_MOBILE";
                    break;
                default:
                    break;
            }
        }

        return sNetworkType;
    }

    public void onNetworkChanged(String networkType) {
        // Also reached from the receiver registered in OnCreate, with the network type read at
        // that moment.
        CallbackBridgeForBpSystem.GetInstance().ProcessEvent_WithData(2, networkType);
    }

    public String GetLocaleID() {
        // Locale.toString form, such as en_US.
        return Locale.getDefault().toString();
    }

    public String GetWriteExternalStoragePermissionState() {
        String sPermissionState = "PERMISSION_GRANTED";

        // Below API 23 permissions are granted at install time, so the state is reported as
        // granted without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return sPermissionState;

        if ( ActivityCompat.checkSelfPermission( UnityPlayer.currentActivity, requestPermission ) != PackageManager.PERMISSION_GRANTED ) {
            // When not granted, a true rationale flag means the user has already refused once;
            // false means a request should be made.
            if ( ActivityCompat.shouldShowRequestPermissionRationale( UnityPlayer.currentActivity, requestPermission ) )
                sPermissionState = "PERMISSION_DENIED";
            else 
                sPermissionState = "NEED_TO_REQUEST_PERMISSION";
        }

        return sPermissionState;
    }

    public void RequestWriteExternalStoragePermission() {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            //현재 버전 API 23(Android 6.0) 미만이면 런타임 퍼미션을 지원하지 않음.
            CallbackBridgeForBpSystem.GetInstance().ProcessEvent(10);
        } else {
            // The answer arrives later through onRequestPermissionsResult; this class only sees it
            // if the hosting activity forwards that callback here.
            ActivityCompat.requestPermissions( UnityPlayer.currentActivity, new String[]{requestPermission}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes return without raising any event.
        if( REQUEST_CODE_WRITE_EXTERNAL_STORAGE == requestCode ) {
            // Success needs exactly one result and that result granted; an empty array, as after
            // an interrupted request, counts as refused and raises event 11.
            if ( grantResults.length==1 && grantResults[0]== PackageManager.PERMISSION_GRANTED ) {
                //퍼미션을 획득하면.
                CallbackBridgeForBpSystem.GetInstance().ProcessEvent(10);
            } else {
                // 퍼미션을 획득하지 못하면.
                CallbackBridgeForBpSystem.GetInstance().ProcessEvent(11);
            }
            return;
        }
    }

    public void setDeepLinkUriByIntent(Intent intent) {
        if(intent == null)
            return;

        String action = intent.getAction();
        // Only ACTION_VIEW intents update the stored URI; others, such as a launcher intent, leave
        // the previous value in place.
        if (Intent.ACTION_VIEW.equals(action)) {
            deepLinkUri = intent.getData();
        }
    }

    public String getDeepLinkUri() {
        if(deepLinkUri == null)
            return null;

        return deepLinkUri.toString();
    }

    public void SendFacebookAppEvent(String sEventName) {
        // Events sent before OnCreate are dropped without notice.
        if(m_eventLogger != null)
            m_eventLogger.logEvent(sEventName);
    }
}
