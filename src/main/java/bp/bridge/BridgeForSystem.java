/*
 * Static entry points into the BpSystem singleton, plus registration of the object name that
 * CallbackBridgeForBpSystem uses for replies. Only the clipboard write is posted to the UI thread;
 * every other call runs on the caller's thread and returns the singleton's result directly.
 */
package bp.bridge;

import bp.callbackbridge.CallbackBridgeForBpSystem;
import bp.system.BpSystem;

import com.unity3d.player.UnityPlayer;

public class BridgeForSystem {
	public static void SetCallbackGameObjectName(String sGameObjectName)
	{
		CallbackBridgeForBpSystem.GetInstance().SetCallbackGameObjectName(sGameObjectName);
	}
	
	/**
	 * The copy is handed to the UI thread, so this returns true whatever the outcome, possibly
	 * before the clipboard has changed.
	 */
	public static  boolean SetStringToClipBoard(final String sString )
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
	        @Override
	        public void run()
	        {
	        	BpSystem.GetInstance().SetStringToClipBoard(sString);
	        }
	    });
		
		return true;
	}
	
	/**
	 * Reads on the calling thread, so a read right after SetStringToClipBoard may still see the
	 * old contents.
	 */
	public static  String GetStringFromClipboard()
	{
		return BpSystem.GetInstance().GetStringFromClipboard();
	}
	
	public static String GetDeviceInfo()
	{
		return BpSystem.GetInstance().GetDeviceInfo();
	}
	
	public static int GetAndroidVersionCode()
	{
		return BpSystem.GetInstance().GetAndroidVersionCode();
	}
	
	public static long GetStorageFreeSpacePersistentPath()
	{
		return BpSystem.GetInstance().GetStorageFreeSpacePersistentPath();
	}
	
	public static long GetFreeMemorySizeBytes()
	{
		return BpSystem.GetInstance().GetFreeMemorySizeBytes();
	}
	
	public static void OpenSystemAlertWithMessage( String sExitMsg, boolean bExit )
	{
		BpSystem.GetInstance().OpenSystemAlertWithMessage(sExitMsg, bExit);
	}
	
	public static boolean IsEnableToAccessSDCard( boolean requireWriteAccess )
	{
		return BpSystem.GetInstance().IsEnableToAccessSDCard(requireWriteAccess);
	}
	
	public static int GetAutorotateSetting()
	{
		return BpSystem.GetInstance().GetAutorotateSetting();
	}
	
	public static String GetCurrentNetworkType()
	{
		return BpSystem.GetInstance().GetCurrentNetworkType();
	}
	
	public static String GetLocaleID()
	{
		return BpSystem.GetInstance().GetLocaleID();
	}
	
	public static String GetWriteExternalStoragePermissionState()
	{
		return BpSystem.GetInstance().GetWriteExternalStoragePermissionState();
	}
	
	/**
	 * The request and the state query are separate calls, and the state comes back as a string
	 * rather than a boolean.
	 */
	public static void RequestWriteExternalStoragePermission()
	{
		BpSystem.GetInstance().RequestWriteExternalStoragePermission();
	}
	
	public static String GetDeepLinkUri() {
		return BpSystem.GetInstance().getDeepLinkUri();
	}
	
	public static void SendFacebookAppEvent(String sEventName) {
		BpSystem.GetInstance().SendFacebookAppEvent(sEventName);
	}
}
