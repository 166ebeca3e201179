/*
 * Checks the system bridge that the game calls into: permission state and requests, the clipboard,
 * device facts, the exit alert, storage access, an app event, and how each callback bridge stays
 * silent until it has a callback object name. Each test calls the bridge's static methods against
 * the activity held by the base class and changes device state through Robolectric shadows.
 * Results sent to the game are read from unityMessages() in the order they were sent, each as
 * object name, dot, method, a space, then a JSON payload.
 */
package bp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import bp.GameTestBase;
import bp.openapi.BpOpenAPI;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

public class BridgeForSystemTest extends GameTestBase {
	/**
	 * Both the permission shadows and the expected request list use this, so they always name the
	 * same permission.
	 */
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Test
	public void writeStoragePermissionStatesRequestAndResults() {
		// The name must be set before the results arrive; with no name, callbacks produce no
		// message, as the last test in this class shows.
		BridgeForSystem.SetCallbackGameObjectName("Sys");
		// An ungranted permission with no rationale flag reads NEED_TO_REQUEST_PERMISSION; setting
		// the rationale flag on the same ungranted permission turns the answer into
		// PERMISSION_DENIED, so the state depends on both checks.
		assertEquals("NEED_TO_REQUEST_PERMISSION", BridgeForSystem.GetWriteExternalStoragePermissionState());
		shadowOf(m_activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		assertEquals("PERMISSION_DENIED", BridgeForSystem.GetWriteExternalStoragePermissionState());

		BridgeForSystem.RequestWriteExternalStoragePermission();
		// The request code read here is reused below so that the results are routed back to the
		// bridge's own request.
		ShadowActivity.PermissionsRequest request = shadowOf(m_activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(WRITE), Arrays.asList(request.requestedPermissions));

		// Four results go in: granted gives event 10, denied gives 11, an empty result array also
		// gives 11, and a result under another request code (code + 1) is ignored, so exactly
		// three messages come out.
		m_activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		m_activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		m_activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
		m_activity.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Arrays.asList(
				"Sys.PermissionEvent_CallbackData {\"EventId\":\"10\"}",
				"Sys.PermissionEvent_CallbackData {\"EventId\":\"11\"}",
				"Sys.PermissionEvent_CallbackData {\"EventId\":\"11\"}"), unityMessages());

		// The result callbacks above did not grant anything; the state turns to PERMISSION_GRANTED
		// only once the application itself holds the permission.
		shadowOf(m_activity.getApplication()).grantPermissions(WRITE);
		assertEquals("PERMISSION_GRANTED", BridgeForSystem.GetWriteExternalStoragePermissionState());
	}

	@Test
	public void clipboardKeepsTheCopiedStringAndRefusesNull() {
		// Each call is followed by idle() before reading back, so the read sees the clipboard
		// after any queued work has run.
		assertTrue(BridgeForSystem.SetStringToClipBoard("code-1234"));
		idle();
		assertEquals("code-1234", BridgeForSystem.GetStringFromClipboard());

		// A null copy leaves the earlier clip in place instead of clearing it; its return value is
		// not checked.
		BridgeForSystem.SetStringToClipBoard(null);
		idle();
		assertEquals("code-1234", BridgeForSystem.GetStringFromClipboard());
	}

	@Test
	public void deviceValuesComeFromTheDevice() throws Exception {
		// GetDeviceInfo returns a JSON string whose model, manufacturer and tags keys echo the
		// matching Build fields.
		JSONObject info = new JSONObject(BridgeForSystem.GetDeviceInfo());
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(Build.MANUFACTURER, info.getString("manufacturer"));
		assertEquals(Build.TAGS, info.getString("tags"));
		assertEquals(Build.VERSION.SDK_INT, BridgeForSystem.GetAndroidVersionCode());
		assertEquals(java.util.Locale.getDefault().toString(), BridgeForSystem.GetLocaleID());

		// The setting is read again on every call: 0 by default, then 1 right after it is written,
		// so the value is not cached.
		assertEquals(0, BridgeForSystem.GetAutorotateSetting());
		Settings.System.putInt(m_activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		assertEquals(1, BridgeForSystem.GetAutorotateSetting());

		// Free space is available blocks times block size: registerStats takes total, free and
		// available counts, so the result is 250000 * BLOCK_SIZE, not the free count of 300000.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 300000, 250000);
		assertEquals(250000L * ShadowStatFs.BLOCK_SIZE, BridgeForSystem.GetStorageFreeSpacePersistentPath());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3L << 30 is 3 GiB, or 3,221,225,472 bytes, and GetFreeMemorySizeBytes returns availMem
		// unchanged.
		memory.availMem = 3L << 30;
		shadowOf((ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(3L << 30, BridgeForSystem.GetFreeMemorySizeBytes());
	}

	@Test
	public void systemAlertShowsTheMessageAndExitsOnConfirm() {
		// The dialog is looked up only after idle(), so the check sees it once queued work has
		// run; its title and button text are fixed, and only the message comes from the caller.
		BridgeForSystem.OpenSystemAlertWithMessage("Server maintenance", true);
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("BP Game", shadowOf(alert).getTitle().toString());
		assertEquals("Server maintenance", shadowOf(alert).getMessage().toString());
		assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// One alert at a time: a second call while it shows is dropped.
		BridgeForSystem.OpenSystemAlertWithMessage("Another", false);
		idle();
		assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());

		// Pressing OK on this alert finishes the activity, which is how the game closes.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(m_activity.isFinishing());
	}

	@Test
	public void sdCardAccessFollowsTheStorageState() {
		// The argument asks for write access: in the default mounted state both kinds pass,
		// read-only storage allows only reads, and removed storage allows neither.
		assertTrue(BridgeForSystem.IsEnableToAccessSDCard(true));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(BridgeForSystem.IsEnableToAccessSDCard(false));
		assertFalse(BridgeForSystem.IsEnableToAccessSDCard(true));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(BridgeForSystem.IsEnableToAccessSDCard(false));
	}

	@Test
	public void facebookAppEventReachesTheLogger() {
		BridgeForSystem.SendFacebookAppEvent("level_up");
		// The event name reaches the logger's first line under its tag, after the app id.
		assertEquals("app 0000000000 event level_up", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
	}

	@Test
	public void callbackBridgesDropEventsUntilANameIsSet() {
		// With no names set, a low-memory signal, an achievement unlock and a share request all
		// send nothing, one action for each of the three bridges.
		m_activity.onLowMemory();
		BridgeForGooglePlayService.Achievement_Unlock("first_win");
		BpOpenAPI.GetInstance().requestToSendTwitter("hi");
		assertEquals(Collections.emptyList(), unityMessages());

		// Each bridge keeps its own name, so each needs its own setter; the share then reports 42
		// because no app is registered to take it, as in the open API tests.
		BridgeForSystem.SetCallbackGameObjectName("Sys");
		BridgeForGooglePlayService.SetCallbackGameObjectName("Games");
		bp.callbackbridge.CallbackBridgeForOpenAPI.GetInstance().SetCallbackGameObjectName("Open");
		m_activity.onLowMemory();
		BridgeForGooglePlayService.Achievement_Unlock("first_win");
		BpOpenAPI.GetInstance().requestToSendTwitter("hi");
		assertEquals(Arrays.asList(
				"Sys.MemoryEvent_CallbackData {\"EventId\":\"0\"}",
				"Games.AchievementUnlockEvent_CallbackData {\"EventId\":\"8\"}",
				"Open.TwitterEvent_CallbackData {\"EventId\":\"42\"}"), unityMessages());
	}
}
