/*
 * Callback interface receiving a new movement direction as an integer code.
 */
package com.torneto.snakeonscreen.game;

public interface DirectionListener {
    void onDirectionChange(int direction);
}
