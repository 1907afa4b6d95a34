/*
 * Supplies a fixed, hard-coded store display name string.
 */
package com.torneto.snakeonscreen;

public class StoreName {
	public static final String getStoreName() {
		return "Google Play";
	}
}
