/*
 * Stand-in for Google Play Games' client factory: b() gives the leaderboards client, a() the
 * client that places the games popups.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class b_2 {
	public static g b(Context context, GoogleSignInAccount account) {
		return new g();
	}

	public static c a(Context context, GoogleSignInAccount account) {
		return new c();
	}
}
