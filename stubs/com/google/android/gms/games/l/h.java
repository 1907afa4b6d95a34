/*
 * Stand-in for Google Play Games' score submission result: the stand-in's submissions always
 * succeed and report nothing further.
 */
package com.google.android.gms.games.l;

public class h {
}
