/*
 * Stand-in for the Wearable Data Layer's message: the path a paired wearable sent.
 */
package com.google.android.gms.wearable;

public class MessageEvent {
	private final String path;

	public MessageEvent(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
