/*
 * Stand-in for Google Sign-In's account: holds the name of the signed-in account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String name;

	public GoogleSignInAccount(String name) {
		this.name = name;
	}
}
