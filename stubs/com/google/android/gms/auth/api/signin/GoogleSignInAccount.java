package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's account: one exists while a player is signed in.
 */
public class GoogleSignInAccount {
}
