/*
 * Stand-in for Google Play Games' leaderboards client: scores are kept in memory, the best one per
 * leaderboard id, for as long as the process lives.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.l.h;

import java.util.HashMap;
import java.util.Map;

import b.b.a.a.h.e;

public class g {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.stand_in.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	private static final Map<String, Long> bestScores = new HashMap<String, Long>();

	/** Submits a score. */
	public e<h> a(String leaderboardId, long score) {
		synchronized (bestScores) {
			Long best = bestScores.get(leaderboardId);
			if (best == null || score > best)
				bestScores.put(leaderboardId, score);
		}
		return new e<h>(new h(), null);
	}

	/** Loads the best recorded score, for any time span and collection. */
	public e<a_2<com.google.android.gms.games.l.c>> a(String leaderboardId, int timeSpan, int collection) {
		Long best;
		synchronized (bestScores) {
			best = bestScores.get(leaderboardId);
		}
		com.google.android.gms.games.l.c score = best == null ? null : new com.google.android.gms.games.l.c(best);
		return new e<a_2<com.google.android.gms.games.l.c>>(new a_2<com.google.android.gms.games.l.c>(score, false), null);
	}

	/** Gives the intent that shows a leaderboard. */
	public e<Intent> a(String leaderboardId, int timeSpan) {
		return new e<Intent>(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId), null);
	}
}
