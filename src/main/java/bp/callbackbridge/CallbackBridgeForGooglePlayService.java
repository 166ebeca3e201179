package bp.callbackbridge;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends BpGooglePlayService's result codes to the named Unity game object as {"EventId", "Data"}.
 */
public class CallbackBridgeForGooglePlayService {
	private static CallbackBridgeForGooglePlayService m_pInstance = null;
	private String m_callbackGameObjectName = null;
	
	private CallbackBridgeForGooglePlayService(){}
	
	public static CallbackBridgeForGooglePlayService GetInstance()
	{
		if( null == m_pInstance )
			m_pInstance = new CallbackBridgeForGooglePlayService();
		
		return m_pInstance;
	}
	
	public void SetCallbackGameObjectName( String gameObjectName )
	{
		m_callbackGameObjectName = gameObjectName;
	}
	
	public void ProcessEvent(int eventID)
	{
		ProcessEvent_WithData(eventID, null);
	}
	
	/**
	 * Data, where there is some, is sent as a string beside the EventId.
	 */
	public void ProcessEvent_WithData(int eventID, String data)
	{
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("EventId", Integer.toString(eventID));
			if( data != null )
				jsonObject.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Events raised before a receiver name is set are dropped.
		if( m_callbackGameObjectName != null )
		{
			UnityPlayer.UnitySendMessage(m_callbackGameObjectName, GenerateMethodName(eventID), jsonObject.toString());
		}
	}
	
	private String GenerateMethodName(int eventID)
	{
		String methodName = null;
		
		switch (eventID) 
		{
			case 0:
				methodName = "LogOutEvent_CallbackData";
			break;
			
			case 1:
			case 2:
				methodName = "AchievementsInfoEvent_CallbackData";
			break;
			
			case 3:
			case 4:
				methodName = "LeaderboardsInfoEvent_CallbackData";
			break;
			
			case 5:
			case 6:
				methodName = "AchievementIncrementEvent_CallbackData";
			break;
			
			case 7:
			case 8:
				methodName = "AchievementUnlockEvent_CallbackData";
			break;
			
			case 9:
			case 10:
				methodName = "LeaderboardSubmitScoreEvent_CallbackData";
			break;
			
			case 11:
			case 12:
				methodName = "ShowScreenEvent_CallbackData";
			break;
		}
		
		return methodName;
	}
}
