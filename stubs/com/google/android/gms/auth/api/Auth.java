package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Stand-in for Google sign-in's entry point. The sign-in screen itself is not here: the result of
 * a sign-in intent is the account that is signed in at that moment.
 */
public class Auth {
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static class SignInApi {
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			if (data == null)
				return null;
			return new GoogleSignInResult(GoogleSignIn.getLastSignedInAccount(null));
		}
	}
}
