package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Stand-in for the Google sign-in service. Nobody is signed in until signIn is called (by a test
 * or a run of the game); signOut is what a disconnect of the sign-in channel does.
 */
public class GoogleSignIn {
	private static GoogleSignInAccount m_signedInAccount = null;

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return m_signedInAccount;
	}

	public static GoogleSignInAccount signIn() {
		m_signedInAccount = new GoogleSignInAccount();
		return m_signedInAccount;
	}

	public static void signOut() {
		m_signedInAccount = null;
	}
}
