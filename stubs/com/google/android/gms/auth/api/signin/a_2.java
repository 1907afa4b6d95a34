/*
 * Stand-in for Google Sign-In's client: i() gives the intent for a sign-in screen, which nothing on
 * this device answers, and j() the silent sign-in, which fails as no account is remembered here.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import b.b.a.a.h.e;

public class a_2 {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stand_in.SIGN_IN";
	/** Extra of the intent a sign-in screen returns: the chosen account's name. */
	public static final String EXTRA_ACCOUNT_NAME = "account_name";

	public static a_2 a(Activity activity, GoogleSignInOptions options) {
		return new a_2();
	}

	public Intent i() {
		return new Intent(ACTION_SIGN_IN);
	}

	public e<GoogleSignInAccount> j() {
		return new e<GoogleSignInAccount>(null, new IllegalStateException("no account remembered"));
	}
}
