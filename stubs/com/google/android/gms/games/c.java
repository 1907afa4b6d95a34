/*
 * Stand-in for Google Play Games' popup client: this stand-in shows no popups, so the view it is
 * given is not used.
 */
package com.google.android.gms.games;

import android.view.View;

public class c {
	public void a(View view) {
	}
}
