/*
 * Before each test, the listed static fields are reset by reflection, System.out is redirected
 * into a buffer, and MainActivity is launched through Robolectric. Subclasses then read the
 * UnitySendMessage lines printed to that buffer. The reset runs before the launch, so the activity
 * never finds instances left over from the previous test.
 */
package bp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import bp.mainactivity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts each test on a freshly launched MainActivity, as Android starts the game, with the
 * singletons of the previous test cleared and the Unity messages of this one collected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * Each pair names a class and one of its static fields. A Map field is emptied, and any other
	 * field is set to null.
	 */
	private static final String[][] STATICS = {
		{"bp.nmscenter.BpNMSCenter", "m_pInstance"},
		{"bp.system.BpSystem", "m_pInstance"},
		{"bp.indicator.BpIndicatorManager", "m_instance"},
		{"bp.googleplayservice.BpGooglePlayService", "m_BpGooglePlayService"},
		{"bp.openapi.BpOpenAPI", "m_Instance"},
		{"bp.webview.BpWebViewManager", "m_WebViewmap"},
		{"bp.callbackbridge.CallbackBridgeForOpenAPI", "m_pInstance"},
		{"bp.callbackbridge.CallbackBridgeForBpSystem", "m_pInstance"},
		{"bp.callbackbridge.CallbackBridgeForGooglePlayService", "m_pInstance"},
		{"com.google.android.gms.auth.api.signin.GoogleSignIn", "m_signedInAccount"},
		{"com.google.android.gms.games.AchievementsClient", "m_achievements"},
		{"com.google.android.gms.games.LeaderboardsClient", "m_leaderboards"},
		{"com.google.android.gms.games.LeaderboardsClient", "m_bestScores"},
	};

	private final PrintStream m_systemOut = System.out;
	private final ByteArrayOutputStream m_output = new ByteArrayOutputStream();
	protected ActivityController<MainActivity> m_controller;
	protected MainActivity m_activity;

	@Before
	public void launchGame() throws Exception {
		for (String[] entry : STATICS) {
			Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
			field.setAccessible(true);
			if (Map.class.isAssignableFrom(field.getType()))
				((Map<?, ?>) field.get(null)).clear();
			else
				field.set(null, null);
		}
		// Capture starts before the launch, so messages sent while the activity starts are
		// collected too. Autoflush puts each line into the buffer at once.
		System.setOut(new PrintStream(m_output, true));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m_controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
		m_activity = m_controller.get();
	}

	@After
	public void restoreOutput() {
		// Puts the real stream back so that later output from the runner is not lost in the
		// buffer.
		System.setOut(m_systemOut);
	}

	protected Intent launchIntent() {
		return new Intent(Intent.ACTION_MAIN);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The messages (game object, method, message) that reached Unity, after the posted work ran.
	 */
	protected List<String> unityMessages() {
		// Posted main-looper work runs first, so the messages it sends are printed before the
		// buffer is read. The whole buffer is read on every call, so messages from earlier calls
		// come back again.
		idle();
		List<String> messages = new ArrayList<String>();
		for (String line : m_output.toString().split("\n")) {
			if (line.startsWith("UnitySendMessage "))
				messages.add(line.substring("UnitySendMessage ".length()));
		}
		return messages;
	}
}
