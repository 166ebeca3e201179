/*
 * Drives the main activity through Robolectric: the game code and deep links at launch,
 * configuration XML parsing, the storage-removed exit alert, the back key while an indicator
 * shows, memory and connectivity events, local alarm notifications and the install referrer. Most
 * tests use the activity and controller held by the base class; the deep-link test builds its own
 * controller so that its launch intent can carry a link. Messages to the game are checked as
 * ordered strings from unityMessages().
 */
package bp.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Xml;
import android.view.KeyEvent;

import bp.GameTestBase;
import bp.admodule.InstallReferReceiver;
import bp.bridge.BridgeForIndicator;
import bp.bridge.BridgeForSystem;
import bp.localpush.BpLocalPushService;
import bp.nmscenter.BpNMSCenter;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

public class MainActivityTest extends GameTestBase {
	@Test
	public void launchReadsGameCodeAndKeepsTheLatestViewDeepLink() {
		// The game code must already be bpgame before this test builds its own activity; the links
		// below use the nmbpgame scheme.
		assertEquals("bpgame", BpNMSCenter.GetInstance().GetGameCode());

		// setup() runs create, start and resume with a VIEW intent, so the link is taken from the
		// launch intent.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("nmbpgame://start?from=mail"))).setup();
		assertEquals("nmbpgame://start?from=mail", BridgeForSystem.GetDeepLinkUri());

		// newIntent hands a second VIEW link to the running activity, and the newer link replaces
		// the stored one.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmbpgame://shop/result?resultCode=1")));
		assertEquals("nmbpgame://shop/result?resultCode=1", BridgeForSystem.GetDeepLinkUri());

		// An intent that is not a VIEW keeps the last link.
		controller.newIntent(new Intent(Intent.ACTION_MAIN));
		assertEquals("nmbpgame://shop/result?resultCode=1", BridgeForSystem.GetDeepLinkUri());
	}

	@Test
	public void configurationParseKeepsTheLastGameCodeAndWhatWasReadBeforeAnError() throws Exception {
		// A later gameCode element overwrites an earlier one and other elements such as name are
		// skipped, so first gives way to second.
		assertEquals("second", parseConfiguration("<c><gameCode>first</gameCode><name>x</name><gameCode>second</gameCode></c>"));
		// The document breaks right after gameCode is read; the parse keeps the value read so far,
		// and no exception comes out of invoke, so the method absorbs the error itself.
		assertEquals("kept", parseConfiguration("<c><gameCode>kept</gameCode><broken"));
	}

	/**
	 * Runs ParseConfigurationXML on a string and returns the game code left on the singleton; the
	 * singleton keeps the result, so each call changes what later calls in the same test see.
	 */
	private static String parseConfiguration(String xml) throws Exception {
		final org.xmlpull.v1.XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// XmlResourceParser is an interface that extends XmlPullParser, so a dynamic proxy
		// forwards every call to a plain pull parser reading the string.
		XmlResourceParser resourceParser = (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
				new Class<?>[] { XmlResourceParser.class }, (proxy, method, args) -> method.invoke(parser, args));
		// The method is looked up by its declared name and made accessible so that it can be
		// called from outside its class.
		Method parse = BpNMSCenter.class.getDeclaredMethod("ParseConfigurationXML", XmlResourceParser.class);
		parse.setAccessible(true);
		parse.invoke(BpNMSCenter.GetInstance(), resourceParser);
		return BpNMSCenter.GetInstance().GetGameCode();
	}

	@Test
	public void removedStorageOpensTheExitAlertThatAMountDismisses() {
		// The storage check runs on resume, so a pause and resume with the state set to removed
		// brings up the alert.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		m_controller.pause().resume();
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Storage unavailable", shadowOf(alert).getTitle().toString());
		assertEquals("The storage has been removed. The game will close.", shadowOf(alert).getMessage().toString());

		// A MEDIA_MOUNTED broadcast hides the open alert without finishing the activity.
		m_activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		idle();
		assertFalse(alert.isShowing());

		// An unmount checks again; confirming the alert closes the game.
		m_activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		idle();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(m_activity.isFinishing());
	}

	@Test
	public void backKeyIsSwallowedOnlyWhileAnIndicatorShows() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown returns false while indicator 1 is active and true once it is disabled; idle()
		// after each call lets the change reach the indicator before the key is sent.
		BridgeForIndicator.ActivateIndicator(1);
		idle();
		assertFalse(m_activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));

		BridgeForIndicator.DisableIndicator(1);
		idle();
		assertTrue(m_activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}

	@Test
	public void memoryAndConnectivityChangesReachTheGame() {
		BridgeForSystem.SetCallbackGameObjectName("Sys");
		m_activity.onLowMemory();
		// The trim level goes out unchanged as the Data field, so 80 becomes "80", while
		// onLowMemory sends EventId 0 with no Data.
		m_activity.onTrimMemory(80);
		ConnectivityManager connectivity = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a connected Wi-Fi network active, the connectivity broadcast reports EventId 2 with
		// the name TYPE_WIFI.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		m_activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		assertEquals(Arrays.asList(
				"Sys.MemoryEvent_CallbackData {\"EventId\":\"0\"}",
				"Sys.MemoryEvent_CallbackData {\"EventId\":\"1\",\"Data\":\"80\"}",
				"Sys.NetworkEvent_CallbackData {\"EventId\":\"2\",\"Data\":\"TYPE_WIFI\"}"), unityMessages());
	}

	@Test
	public void networkTypeNamesWifiMobileOrLost() {
		ConnectivityManager connectivity = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Only mobile and Wi-Fi get a name: Ethernet yields an empty string, and no active network
		// at all yields TYPE_LOST.
		assertEquals("TYPE_MOBILE", BridgeForSystem.GetCurrentNetworkType());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("", BridgeForSystem.GetCurrentNetworkType());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("TYPE_LOST", BridgeForSystem.GetCurrentNetworkType());
	}

	@Test
	public void alarmPostsANotificationOnlyWhileTheGameIsNotVisible() {
		NotificationManager notifications = (NotificationManager) m_activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent alarm = new Intent("bp.localpush.ALARM").putExtra("alarm_message", "Your energy is full");
		// While the activity is resumed, the alarm is received but posts nothing.
		new BpLocalPushService().onReceive(m_activity, alarm);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// After a pause the same alarm posts one notification titled BP Game, whose text is the
		// alarm_message extra.
		m_controller.pause();
		new BpLocalPushService().onReceive(m_activity, alarm);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("BP Game", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your energy is full", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// An alarm without extras fails, and still lets the screen go.
		new BpLocalPushService().onReceive(m_activity, new Intent("bp.localpush.ALARM"));
		// The latest wake lock is let go even though this receive fails, so the release also runs
		// on the failure path.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void installReferrerReachesBothAttributionReceivers() {
		// One referrer broadcast is logged under two tags with the same text, so both receivers
		// get the referrer string unchanged.
		new InstallReferReceiver().onReceive(m_activity,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=mail"));
		assertEquals("referrer utm_source=mail", ShadowLog.getLogsForTag("TuneTracker").get(0).msg);
		assertEquals("referrer utm_source=mail", ShadowLog.getLogsForTag("ReferralReceiver").get(0).msg);
	}
}
