/*
 * Keeps one lazily created bridge for BpGooglePlayService and maps each of its result codes to the
 * Unity method that handles that kind of request. A success code and its fail code share one
 * method, so the receiver reads EventId to tell them apart. Data carries the achievements or
 * leaderboards JSON where there is one.
 */
package bp.callbackbridge;

import bp.googleplayservice.BpGooglePlayService;

/**
 * BpGooglePlayService's result codes; Data is the achievements or leaderboards JSON.
 */
public class CallbackBridgeForGooglePlayService extends CallbackBridge {
	private static CallbackBridgeForGooglePlayService m_pInstance = null;
	
	private CallbackBridgeForGooglePlayService(){}
	
	/**
	 * The instance is made on the first call without locking, and GameTestBase clears m_pInstance
	 * so that each test gets a new one.
	 */
	public static CallbackBridgeForGooglePlayService GetInstance()
	{
		if( null == m_pInstance )
			m_pInstance = new CallbackBridgeForGooglePlayService();
		
		return m_pInstance;
	}
	
	@Override
	protected String GenerateMethodName(int eventID)
	{
		switch (eventID) 
		{
			case BpGooglePlayService.BpGooglePlayService_LogOut_Success:
				return "LogOutEvent_CallbackData";
			case BpGooglePlayService.BpGooglePlayService_Get_AchievementsInfo_Success:
			case BpGooglePlayService.BpGooglePlayService_Get_AchievementsInfo_Fail:
				return "AchievementsInfoEvent_CallbackData";
			case BpGooglePlayService.BpGooglePlayService_Get_LeaderboardInfo_Success:
			case BpGooglePlayService.BpGooglePlayService_Get_LeaderboardInfo_Fail:
				return "LeaderboardsInfoEvent_CallbackData";
			case BpGooglePlayService.BpGooglePlayService_Achievement_Increment_Success:
			case BpGooglePlayService.BpGooglePlayService_Achievement_Increment_Fail:
				return "AchievementIncrementEvent_CallbackData";
			case BpGooglePlayService.BpGooglePlayService_Achievement_Unlock_Success:
			case BpGooglePlayService.BpGooglePlayService_Achievement_Unlock_Fail:
				return "AchievementUnlockEvent_CallbackData";
			case BpGooglePlayService.BpGooglePlayService_Leaderboard_SubmitScore_Success:
			case BpGooglePlayService.BpGooglePlayService_Leaderboard_SubmitScore_Fail:
				return "LeaderboardSubmitScoreEvent_CallbackData";
			// Both show-screen failures go to one method, and their codes tell them apart.
			case BpGooglePlayService.BpGooglePlayService_On_ShowAchievement_Fail:
			case BpGooglePlayService.BpGooglePlayService_On_ShowLeaderboard_Fail:
				return "ShowScreenEvent_CallbackData";
		}
		// Any code with no case gets no method name.
		return null;
	}
}
