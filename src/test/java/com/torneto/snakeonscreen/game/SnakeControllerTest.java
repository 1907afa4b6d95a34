/*
 * Checks SnakeController's moves on a 20 by 20 grid of plain cells: a refused reversal, the board
 * edge, running into its own body, and growth after the target. advance returns true while the run
 * goes on and false once it ends, and queued directions are taken in order, one per advance. Every
 * test starts from a reset whose first pending direction is down, with the target off the board so
 * it is not reached by chance.
 */
package com.torneto.snakeonscreen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnakeControllerTest {
    private SnakeController snake;

    @Before
    public void setUp() {
        // Every grid slot needs a Cell object; the 4 by 4 bitmap serves for both images, and the
        // length is 5.
        Cell[][] grid = new Cell[20][20];
        for (Cell[] row : grid)
            for (int i = 0; i < row.length; i++) row[i] = new Cell();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        snake = new SnakeController(bitmap, bitmap, 5, grid);
        // the start is random; these cases begin with the body above the head and a move down
        do snake.reset(); while (snake.pendingDirections.firstElement() != SnakeController.POSITION_DOWN);
        snake.setTarget(new int[]{-1, -1});
    }

    private int[] head() {
        return snake.snakeCells.firstElement();
    }

    @Test
    public void reversalIsRefused() {
        // After a move down, queueing up makes the next advance return false.
        assertTrue(snake.advance());
        snake.queueDirection(SnakeController.POSITION_UP);
        assertFalse(snake.advance());
    }

    @Test
    public void edgeEndsTheRun() {
        while (snake.advance()) ;
        // The head stops at index 19, the last row of the 20-cell grid, so the move off the board
        // is not applied.
        assertEquals(19, head()[0]);
    }

    @Test
    public void hittingItselfEndsTheRun() {
        // Traced: down, then right, then up, leaves the head beside the cell it held after the
        // first move; turning left steps into that cell, which the five-cell body still fills.
        assertTrue(snake.advance());
        snake.queueDirection(SnakeController.POSITION_RIGHT);
        snake.queueDirection(SnakeController.POSITION_UP);
        assertTrue(snake.advance());
        assertTrue(snake.advance());
        snake.queueDirection(SnakeController.POSITION_LEFT);
        assertFalse(snake.advance());
    }

    @Test
    public void reachingTheTargetAndGrowingAddsOneCell() {
        // In this test a move down raises index 0 of the head by one, so a target at head[0] + 1
        // is reached by the first advance.
        snake.setTarget(new int[]{head()[0] + 1, head()[1]});
        assertTrue(snake.advance());
        assertTrue(snake.reachedTarget);
        // Two grow calls add only one cell: the length goes from 5 to 6 on the next advance and
        // stays 6 on the one after.
        snake.grow();
        snake.grow();
        assertTrue(snake.advance());
        assertEquals(6, snake.snakeCells.size());
        assertTrue(snake.advance());
        assertEquals(6, snake.snakeCells.size());
    }
}
