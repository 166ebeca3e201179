/*
 * Turns native OpenAPI event IDs into JSON messages for a Unity object. ProcessEvent builds an
 * object holding the ID as a string and, for a successful address-book request, the parsed
 * address-book array. It then picks a receiver method by event family and sends the JSON with
 * UnitySendMessage. The lazily created singleton holds the target object name; until
 * SetCallbackGameObjectName is called, events are built but dropped.
 */
package bp.callbackbridge;

import bp.openapi.BpOpenAPIEventType;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackBridgeForOpenAPI {
	private static CallbackBridgeForOpenAPI m_pInstance = null;
	private String m_callbackGameObjectName = null;
	
	private CallbackBridgeForOpenAPI(){}
	
	public static CallbackBridgeForOpenAPI GetInstance()
	{
		if( null == m_pInstance )
			m_pInstance = new CallbackBridgeForOpenAPI();
		
		return m_pInstance;
	}
	
	public void SetCallbackGameObjectName( String gameObjectName )
	{
		m_callbackGameObjectName = gameObjectName;
	}
	
	public void ProcessEvent(int eventID)
	{
		ProcessEvent(eventID, null);
	}
	
	public void ProcessEvent(int eventID, String jsonData)
	{
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("EventId", Integer.toString(eventID));
			
			switch (eventID) 
			{
				// address book data
				case BpOpenAPIEventType.RequestAddressBook_Success:
				{
					// If jsonData does not parse as a JSON array, the exception is printed and the
					// message still goes out with only EventId.
					JSONArray jsonArray = new JSONArray(jsonData);
					jsonObject.put("AddressBook", jsonArray);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String callBackMethodName = GenerateMethodName(eventID);
		
		if( m_callbackGameObjectName != null )
		{
			UnityPlayer.UnitySendMessage(m_callbackGameObjectName, callBackMethodName, jsonObject.toString());
		}
	}
	 
	/**
	 * Success, failure and not-installed variants of one channel share a method name, so the Unity
	 * side tells them apart by EventId; an ID not listed here leaves the name null.
	 */
	private String GenerateMethodName(int eventID)
	{
		String methodName = null;
		
		switch (eventID) 
		{
			case BpOpenAPIEventType.RequestAddressBook_Success:
			case BpOpenAPIEventType.RequestAddressBook_Fail:
				methodName = "AddressBookEvent_CallbackData";
			break;
			
			case BpOpenAPIEventType.RequestToSendEmail_Success:
			case BpOpenAPIEventType.RequestToSendEmail_Fail:
				methodName = "EmailEvent_CallbackData";
			break;
				
			case BpOpenAPIEventType.RequestToSendLine_Success:
			case BpOpenAPIEventType.RequestToSendLine_Fail:
			case BpOpenAPIEventType.RequestToSendLine_NotInstalled:
				methodName = "LineEvent_CallbackData";
			break;
				
			case BpOpenAPIEventType.RequestToSendSMS_Success:
			case BpOpenAPIEventType.RequestToSendSMS_Fail:
				methodName = "SMSEvent_CallbackData";
			break;
				
			case BpOpenAPIEventType.RequestToSendTwitter_Success:
			case BpOpenAPIEventType.RequestToSendTwitter_Fail:
			case BpOpenAPIEventType.RequestToSendTwitter_NotInstalled:
				methodName = "TwitterEvent_CallbackData";
			break;
		}
		
		return methodName;
	}
}
