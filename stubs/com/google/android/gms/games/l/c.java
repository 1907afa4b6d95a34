/*
 * Stand-in for Google Play Games' leaderboard score: X() gives the raw score.
 */
package com.google.android.gms.games.l;

public class c {
	private final long rawScore;

	public c(long rawScore) {
		this.rawScore = rawScore;
	}

	public long X() {
		return rawScore;
	}
}
