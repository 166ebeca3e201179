package bp.callbackbridge;

/**
 * BpGooglePlayService's result codes; Data is the achievements or leaderboards JSON.
 */
public class CallbackBridgeForGooglePlayService extends CallbackBridge {
	private static CallbackBridgeForGooglePlayService m_pInstance = null;
	
	private CallbackBridgeForGooglePlayService(){}
	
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
			case 0:
				return "LogOutEvent_CallbackData";
			case 1:
			case 2:
				return "AchievementsInfoEvent_CallbackData";
			case 3:
			case 4:
				return "LeaderboardsInfoEvent_CallbackData";
			case 5:
			case 6:
				return "AchievementIncrementEvent_CallbackData";
			case 7:
			case 8:
				return "AchievementUnlockEvent_CallbackData";
			case 9:
			case 10:
				return "LeaderboardSubmitScoreEvent_CallbackData";
			case 11:
			case 12:
				return "ShowScreenEvent_CallbackData";
		}
		return null;
	}
}
