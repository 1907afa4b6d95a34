/*
 * Stand-in for Google Analytics' tracker: holds the id of the configuration it was made from.
 */
package com.google.android.gms.analytics;

public class Tracker {
	private final int configResId;

	Tracker(int configResId) {
		this.configResId = configResId;
	}
}
