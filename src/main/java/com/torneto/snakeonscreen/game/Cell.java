/*
 * One square of the game grid: x and y are its top-left corner on the board, and cellSize, shared
 * by all cells, is its side in pixels.
 */
package com.torneto.snakeonscreen.game;

import android.graphics.Canvas;

public class Cell {
    public static int cellSize;
    public int x, y;

    /**
     * The board background already shows the grid, so an empty cell paints nothing.
     */
    public void draw(Canvas canvas) {
    }
}
