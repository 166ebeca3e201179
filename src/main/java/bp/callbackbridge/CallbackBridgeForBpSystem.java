package bp.callbackbridge;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends BpSystem's events to the named Unity game object as {"EventId", "Data"}.
 */
public class CallbackBridgeForBpSystem {
	private static CallbackBridgeForBpSystem m_pInstance = null;
	private String m_callbackGameObjectName = null;
	
	private CallbackBridgeForBpSystem(){}
	
	public static CallbackBridgeForBpSystem GetInstance()
	{
		if( null == m_pInstance )
			m_pInstance = new CallbackBridgeForBpSystem();
		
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
	 * Data (the trim level, the network type) is sent as a string beside the EventId.
	 */
	public void ProcessEvent_WithData(int eventID, String data)
	{
		// Events raised before a receiver name is set are dropped.
		if( m_callbackGameObjectName == null )
			return;
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("EventId", Integer.toString(eventID));
			jsonObject.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		UnityPlayer.UnitySendMessage(m_callbackGameObjectName, GenerateMethodName(eventID), jsonObject.toString());
	}
	
	private String GenerateMethodName(int eventID)
	{
		switch (eventID) 
		{
			case 0:
			case 1:
				return "MemoryEvent_CallbackData";
			case 2:
				return "NetworkEvent_CallbackData";
			case 10:
			case 11:
				return "PermissionEvent_CallbackData";
		}
		return null;
	}
}
