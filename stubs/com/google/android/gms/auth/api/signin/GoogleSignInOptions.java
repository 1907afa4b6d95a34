/*
 * Stand-in for Google Sign-In's options: p is the one set of options the app asks for.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions p = new GoogleSignInOptions();
}
