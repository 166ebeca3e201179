package com.zalvovan;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Stand-in for the sign-in SDK's session. Disconnecting the "GooglePlus" channel signs the player
 * out of the Google sign-in stand-in; the listener hears the result at once.
 */
public class Session {
	private static Session m_pInstance = null;

	public interface DisconnectFromChannelListener {
		void onDisconnect(Result result);
	}

	public static Session getInstance() {
		if (m_pInstance == null)
			m_pInstance = new Session();
		return m_pInstance;
	}

	public void disconnectFromChannel(String channel, DisconnectFromChannelListener listener) {
		if ("GooglePlus".equals(channel)) {
			GoogleSignIn.signOut();
			listener.onDisconnect(new Result(0, "disconnected from " + channel));
		} else {
			listener.onDisconnect(new Result(1, "unknown channel " + channel));
		}
	}
}
