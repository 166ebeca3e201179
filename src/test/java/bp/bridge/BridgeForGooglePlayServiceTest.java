/*
 * Drives BridgeForGooglePlayService and checks which Unity messages reach the game object Games.
 * When signed out, data and update requests report their fail codes while the show-screen requests
 * send nothing. When signed in, results and JSON data arrive in call order, and a result from the
 * games screen signs the player out. A leaderboards request made while another is pending is
 * dropped.
 */
package bp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import bp.GameTestBase;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BridgeForGooglePlayServiceTest extends GameTestBase {
	private static final String GAMES = "Games.";

	/**
	 * Builds the expected message for a result without data. org.json leaves a null Data out of
	 * the object, so only EventId remains. For example, ("ShowScreenEvent_CallbackData", 11) gives
	 * Games.ShowScreenEvent_CallbackData {"EventId":"11"}.
	 */
	private static String event(String method, int eventId) {
		return GAMES + method + " {\"EventId\":\"" + eventId + "\"}";
	}

	/**
	 * Takes the JSON after the first space, reads its Data string, and parses that string again to
	 * get the named array.
	 */
	private static JSONArray data(String message, String key) throws Exception {
		return new JSONObject(new JSONObject(message.substring(message.indexOf(' ') + 1)).getString("Data")).getJSONArray(key);
	}

	@Test
	public void signedOutRequestsFailAndShowScreensSendNothing() {
		BridgeForGooglePlayService.SetCallbackGameObjectName("Games");
		assertFalse(BridgeForGooglePlayService.IsGoogleAuthenticated());
		BridgeForGooglePlayService.Request_AchievementsInfo();
		BridgeForGooglePlayService.Request_LeaderboardsInfo();
		BridgeForGooglePlayService.Achievement_Unlock("win");
		BridgeForGooglePlayService.Achievement_Increment("steps", 1);
		BridgeForGooglePlayService.Leaderboard_SubmitScore("lb1", 10);
		BridgeForGooglePlayService.Request_onShowAchievements();
		BridgeForGooglePlayService.Request_onShowLeaderboards();
		// Only five messages arrive, because the two show-screen requests send nothing when signed
		// out.
		assertEquals(Arrays.asList(
				event("AchievementsInfoEvent_CallbackData", 2),
				event("LeaderboardsInfoEvent_CallbackData", 4),
				event("AchievementUnlockEvent_CallbackData", 8),
				event("AchievementIncrementEvent_CallbackData", 6),
				event("LeaderboardSubmitScoreEvent_CallbackData", 10)), unityMessages());
	}

	@Test
	public void signedInProgressAndScoresReachTheGame() throws Exception {
		BridgeForGooglePlayService.SetCallbackGameObjectName("Games");
		GoogleSignIn.signIn();
		AchievementsClient.defineAchievement("win", "First win", 0, 0);
		AchievementsClient.defineAchievement("steps", "Walker", 1, 5);
		LeaderboardsClient.defineLeaderboard("lb1", "Score");
		LeaderboardsClient.defineLeaderboard("lb2", "Time");
		LeaderboardsClient.defineLeaderboard("lb3", "Coins");
		assertTrue(BridgeForGooglePlayService.IsGoogleAuthenticated());

		BridgeForGooglePlayService.Achievement_Unlock("win");
		BridgeForGooglePlayService.Achievement_Increment("steps", 2);
		// An increment of 0 is expected to report fail code 6, after the increment of 2 reported
		// success code 5.
		BridgeForGooglePlayService.Achievement_Increment("steps", 0);
		// 5000000000 is beyond int range, and the check below shows that it reaches the JSON
		// unchanged as a long.
		BridgeForGooglePlayService.Leaderboard_SubmitScore("lb1", 5000000000L);
		BridgeForGooglePlayService.Leaderboard_SubmitScore("lb3", 40);
		BridgeForGooglePlayService.Request_AchievementsInfo();
		BridgeForGooglePlayService.Request_LeaderboardsInfo();
		List<String> messages = unityMessages();
		assertEquals(Arrays.asList(
				event("AchievementUnlockEvent_CallbackData", 7),
				event("AchievementIncrementEvent_CallbackData", 5),
				event("AchievementIncrementEvent_CallbackData", 6),
				event("LeaderboardSubmitScoreEvent_CallbackData", 9),
				event("LeaderboardSubmitScoreEvent_CallbackData", 9)), messages.subList(0, 5));

		// Messages 5 and 6 are the two info results, in request order, after the five update
		// results.
		JSONArray achievements = data(messages.get(5), "Achievement");
		assertEquals("{\"Name\":\"First win\",\"ID\":\"win\",\"State\":0,\"MaxProgress\":0,\"CurrentProgress\":0}", achievements.get(0).toString());
		assertEquals("{\"Name\":\"Walker\",\"ID\":\"steps\",\"State\":1,\"MaxProgress\":5,\"CurrentProgress\":2}", achievements.get(1).toString());
		JSONArray leaderboards = data(messages.get(6), "Leaderboard");
		assertEquals("{\"Name\":\"Score\",\"ID\":\"lb1\",\"UserScore\":5000000000,\"UserRank\":1}", leaderboards.get(0).toString());
		// lb2 got no score, so it appears with score 0 and rank 0.
		assertEquals("{\"Name\":\"Time\",\"ID\":\"lb2\",\"UserScore\":0,\"UserRank\":0}", leaderboards.get(1).toString());
		assertEquals("{\"Name\":\"Coins\",\"ID\":\"lb3\",\"UserScore\":40,\"UserRank\":1}", leaderboards.get(2).toString());
		assertEquals(7, messages.size());
	}

	@Test
	public void showScreensStartTheGamesAppOrFailAndItsLogoutSignsOut() {
		BridgeForGooglePlayService.SetCallbackGameObjectName("Games");
		GoogleSignIn.signIn();
		BridgeForGooglePlayService.Request_onShowAchievements();
		BridgeForGooglePlayService.Request_onShowLeaderboards();
		assertEquals(Arrays.asList(
				event("ShowScreenEvent_CallbackData", 11),
				event("ShowScreenEvent_CallbackData", 12)), unityMessages());
		// No activity resolves the games intents, so both requests fail with codes 11 and 12 and
		// nothing is started.
		assertNull(shadowOf(m_activity).getNextStartedActivity());

		ResolveInfo games = new ResolveInfo();
		games.activityInfo = new ActivityInfo();
		games.activityInfo.packageName = "com.google.android.play.games";
		games.activityInfo.name = "GamesActivity";
		// Once the achievements intent resolves, the next request starts it for a result instead
		// of failing.
		shadowOf(m_activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"), games);
		BridgeForGooglePlayService.Request_onShowAchievements();
		Intent shown = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.getAction());

		// A result code of 10001 from that screen is expected to sign the player out. It should
		// also send LogOutEvent with code 0 as the third message, after the two already in the
		// buffer.
		shadowOf(m_activity).receiveResult(shown, 10001, null);
		assertEquals(event("LogOutEvent_CallbackData", 0), unityMessages().get(2));
		assertFalse(BridgeForGooglePlayService.IsGoogleAuthenticated());
	}

	@Test
	public void leaderboardRequestIsDroppedWhileOneIsInFlightAndRunsAgainAfterAFailure() throws Exception {
		BridgeForGooglePlayService.SetCallbackGameObjectName("Games");
		GoogleSignIn.signIn();
		// With nothing defined yet, both info requests are expected to report their fail codes, 4
		// and 2.
		BridgeForGooglePlayService.Request_LeaderboardsInfo();
		BridgeForGooglePlayService.Request_AchievementsInfo();
		assertEquals(Arrays.asList(
				event("LeaderboardsInfoEvent_CallbackData", 4),
				event("AchievementsInfoEvent_CallbackData", 2)), unityMessages());

		// From Unity's thread the chain is posted to the UI thread, so the second request finds it in flight.
		LeaderboardsClient.defineLeaderboard("lb1", "Score");
		Thread unity = new Thread(() -> {
			BridgeForGooglePlayService.Request_LeaderboardsInfo();
			BridgeForGooglePlayService.Request_LeaderboardsInfo();
		});
		unity.start();
		unity.join();
		List<String> messages = unityMessages();
		// Three messages in all: the two earlier ones plus one leaderboards result, because the
		// second request was dropped.
		assertEquals(3, messages.size());
		assertEquals("lb1", data(messages.get(2), "Leaderboard").getJSONObject(0).getString("ID"));

		// After the earlier chain has finished, a new request is accepted and adds a fourth
		// message.
		BridgeForGooglePlayService.Request_LeaderboardsInfo();
		assertEquals(4, unityMessages().size());
	}
}
