/*
 * Plays one game on MainActivity's SnakeGame view: it waits for layout, forces a start moving
 * down, scores by putting the target one step ahead, turns with the up button, dies by pressing
 * down, and restarts from the end dialog. frame calls the private drawFrame by reflection on a 480
 * by 800 bitmap canvas. tick sleeps real time so time-based updates fall due, draws a frame, then
 * idles the main looper for UI work posted from it.
 */
package com.torneto.snakeonscreen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torneto.snakeonscreen.MainActivity;
import com.torneto.snakeonscreen.Prefs;
import com.torneto.snakeonscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** Plays a game from the main menu; the test stands in for the render thread that draws frames. */
@RunWith(RobolectricTestRunner.class)
public class SnakeGameTest {
    private SnakeGame game;
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    private void frame() throws Exception {
        Method drawFrame = SnakeGame.class.getDeclaredMethod("drawFrame", Canvas.class);
        drawFrame.setAccessible(true);
        drawFrame.invoke(game, canvas);
    }

    private void tick(long ms) throws Exception {
        Thread.sleep(ms);
        frame();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down and an up at the same point, both with event time 0.
     */
    private void touch(int x, int y) {
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void gamePlaysToItsEndAndRestarts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onClickGame(null);
        game = (SnakeGame) main.findViewById(R.id.snakeGame);
        // The size is passed in as a texture change; frames are drawn every 20 ms, up to 100
        // times, until layoutReady, and the loading text must then be hidden.
        game.onSurfaceTextureSizeChanged(null, 480, 800);
        for (int i = 0; i < 100 && !game.layoutReady; i++) {
            frame();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txt_gameloading).getVisibility());

        while (game.engine.pendingDirections.firstElement() != SnakeController.POSITION_DOWN) game.engine.reset();
        int[] head = game.engine.snakeCells.firstElement();
        game.engine.setTarget(new int[]{head[0] + 1, head[1]});
        // A touch at (0, 0) begins play here; reaching the target is worth 10 points.
        touch(0, 0);
        tick(200);
        assertEquals(10, game.getScore());
        // With the target off the board, the next step shows the growth: 6 cells, one more than
        // the starting 5.
        game.engine.setTarget(new int[]{-1, -1});
        tick(200);
        assertEquals(6, game.engine.snakeCells.size());

        head = game.engine.snakeCells.firstElement();
        Rect up = game.upButtonRect;
        // The centre of upButtonRect turns the snake up, so after one tick the head's index 1 is
        // one less.
        touch(up.centerX(), up.centerY());
        tick(200);
        assertEquals(head[1] - 1, game.engine.snakeCells.firstElement()[1]);

        Rect down = game.downButtonRect;
        // Pressing down straight after moving up is a reversal, which ends the run: the state
        // becomes GAME_STATE_DEATH and the best score of 10 is saved.
        touch(down.centerX(), down.centerY());
        tick(200);
        assertEquals(SnakeGame.GAME_STATE_DEATH, game.state);
        assertEquals(10, Prefs.getTopScore(main));

        // A further second of ticks brings up the end dialog, showing 10 as both the score and the
        // best score.
        tick(1000);
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("10", ((TextView) end.findViewById(R.id.gameend_score)).getText().toString());
        assertEquals("10", ((TextView) end.findViewById(R.id.gameend_scorebest)).getText().toString());

        // Reset returns the state to waiting for start, the score to 0 and the length to 5, and
        // closes the dialog.
        end.findViewById(R.id.dialog_gameend_buttonreset).performClick();
        assertEquals(SnakeGame.GAME_STATE_WAITING_FOR_START, game.state);
        assertEquals(0, game.getScore());
        assertEquals(5, game.engine.snakeCells.size());
        assertTrue(!end.isShowing());
    }
}
