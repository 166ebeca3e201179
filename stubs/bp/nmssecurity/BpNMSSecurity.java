package bp.nmssecurity;

import android.util.Log;

/**
 * Stand-in for the security module: it keeps and logs the state that the lifecycle calls give it.
 */
public class BpNMSSecurity {
	private static String m_sState = "none";

	public static void Initialize() { SetState("initialized"); }
	public static void onPause() { SetState("paused"); }
	public static void onResume() { SetState("resumed"); }

	private static void SetState(String sState) {
		m_sState = sState;
		Log.i("BpNMSSecurity", m_sState);
	}
}
