/*
 * Callback interface receiving the final score when a game ends.
 */
package com.torneto.snakeonscreen.game;

public interface ScoreListener {
    void onFinalScore(int score);
}
