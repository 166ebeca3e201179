package bp.callbackbridge;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a module's events to the named Unity game object as {"EventId", "Data"}, under the method
 * name of the event's group.
 */
abstract class CallbackBridge {
	private String m_callbackGameObjectName = null;
	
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
	
	protected abstract String GenerateMethodName(int eventID);
}
