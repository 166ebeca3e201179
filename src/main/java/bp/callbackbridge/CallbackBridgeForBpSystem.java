/*
 * Keeps a single lazily created bridge for BpSystem events and picks the Unity method by event id.
 * Ids that share a method, such as 0 and 1, are told apart by the EventId in the message.
 */
package bp.callbackbridge;

/**
 * BpSystem's events; Data is the trim level or the network type.
 */
public class CallbackBridgeForBpSystem extends CallbackBridge {
	private static CallbackBridgeForBpSystem m_pInstance = null;
	
	private CallbackBridgeForBpSystem(){}
	
	public static CallbackBridgeForBpSystem GetInstance()
	{
		if( null == m_pInstance )
			m_pInstance = new CallbackBridgeForBpSystem();
		
		return m_pInstance;
	}
	
	@Override
	protected String GenerateMethodName(int eventID)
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
