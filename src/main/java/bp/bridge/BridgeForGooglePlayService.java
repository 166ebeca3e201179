/*
 * Static entry points that pass game calls straight to the BpGooglePlayService singleton, plus one
 * that stores the receiver object name in CallbackBridgeForGooglePlayService. Each call fetches
 * the instance anew and runs on the caller's thread; nothing here posts to the UI thread.
 */
package bp.bridge;

import bp.callbackbridge.CallbackBridgeForGooglePlayService;
import bp.googleplayservice.BpGooglePlayService;

public class BridgeForGooglePlayService {

	public static void SetCallbackGameObjectName (String sGameObjectName)
	{
		CallbackBridgeForGooglePlayService.GetInstance().SetCallbackGameObjectName(sGameObjectName);
	}
	
	public static void Request_onShowAchievements()
	{
	    BpGooglePlayService.GetInstance().Request_onShowAchievements();
	}

	public static void Request_onShowLeaderboards()
	{
		BpGooglePlayService.GetInstance().Request_onShowLeaderboards();
	}

	public static void Request_AchievementsInfo()
	{
		BpGooglePlayService.GetInstance().Request_AchievementsInfo();
	}

	public static void Request_LeaderboardsInfo()
	{
		BpGooglePlayService.GetInstance().Request_LeaderboardsInfo();
	}
	
	public static void Achievement_Unlock(String sAchievement_ID)
	{
		BpGooglePlayService.GetInstance().Achievement_Unlock(sAchievement_ID);
	}
	
	public static void Achievement_Increment(String sAchievement_ID, int nProgress)
	{
		BpGooglePlayService.GetInstance().Achievement_Increment(sAchievement_ID, nProgress);
	}

	/**
	 * Scores travel as long, while achievement progress above is an int.
	 */
	public static void Leaderboard_SubmitScore(String sLeaderboard_ID, long nScore)
	{
		BpGooglePlayService.GetInstance().Leaderboard_SubmitScore(sLeaderboard_ID,nScore);
	}
	
	/**
	 * Answers synchronously from the service's current sign-in state.
	 */
	public static boolean IsGoogleAuthenticated()
	{
		return BpGooglePlayService.GetInstance().isSignedIn();
	}
}
