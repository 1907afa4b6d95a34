/*
 * Stand-in for Google Sign-In's sign-in result: b() tells success, a() gives the account and
 * P().Z() the status message.
 */
package com.google.android.gms.auth.api.signin;

public class e {
	private final GoogleSignInAccount account;
	private final Status status;

	public e(GoogleSignInAccount account, String message) {
		this.account = account;
		this.status = new Status(message);
	}

	public boolean b() {
		return account != null;
	}

	public GoogleSignInAccount a() {
		return account;
	}

	public Status P() {
		return status;
	}

	public static class Status {
		private final String message;

		Status(String message) {
			this.message = message;
		}

		public String Z() {
			return message;
		}
	}
}
