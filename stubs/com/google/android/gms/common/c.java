/*
 * Stand-in for Google Play services' availability check: c(context) reports the services
 * available (status 0).
 */
package com.google.android.gms.common;

import android.content.Context;

public class c {
	private static final c instance = new c();

	public static c a() {
		return instance;
	}

	public int c(Context context) {
		return 0;
	}
}
