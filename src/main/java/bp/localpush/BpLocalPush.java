package bp.localpush;

/**
 * Keeps the receiver class that local notifications are delivered to.
 */
public class BpLocalPush 
{
	private static BpLocalPush m_pInstance = null;
	
	private Class<?> m_receiverClass = null;
	
	public static BpLocalPush GetInstance()
	{
		if (m_pInstance == null)
			m_pInstance = new BpLocalPush();
		
		return m_pInstance;
	}
	
	public void SetLocalNotificationReceiverClass(Class<?> cls)
	{
		m_receiverClass = cls;
	}
}
