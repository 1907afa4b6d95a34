/*
 * Declares an empty, deprecated interface with no members.
 */
package com.google.android.gms.games.m;

@Deprecated
public interface b_2 {
}
