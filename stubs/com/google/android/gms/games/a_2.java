/*
 * Stand-in for Google Play Games' loaded data: a() gives the value (or null), b() whether it is
 * stale.
 */
package com.google.android.gms.games;

public class a_2<T> {
	private final T value;
	private final boolean stale;

	public a_2(T value, boolean stale) {
		this.value = value;
		this.stale = stale;
	}

	public T a() {
		return value;
	}

	public boolean b() {
		return stale;
	}
}
