/*
 * Keeps a snake as a list of grid cells, head first, and moves it one cell per advance call on a
 * Cell grid. Directions queued by queueDirection are used up one per advance; each move builds a
 * new head cell, refuses reversals, grid edges and occupied cells, then drops the tail unless grow
 * was called. reset must run before advance or queueDirection, because it creates both lists, lays
 * out the body and queues the first move. draw paints each cell's tile with the head bitmap for
 * index 0 and the body bitmap for the rest.
 */
package com.torneto.snakeonscreen.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;
import java.util.Vector;

public class SnakeController {
    /**
     * Direction codes used by the queue and by lastDirection; DIRECTION_INVALID means no move has
     * been chosen yet.
     */
    public static final int POSITION_UP = 0;
    public static final int POSITION_DOWN = 1;
    public static final int POSITION_LEFT = 2;
    public static final int POSITION_RIGHT = 3;
    public static final int DIRECTION_INVALID = Integer.MIN_VALUE;

    /**
     * Cells as {row, column} pairs, index 0 being the head; read and changed under bodyLock.
     */
    Vector<int[]> snakeCells;
    /**
     * First-in first-out list of requested directions, touched under directionLock; advance takes
     * at most one entry per call.
     */
    Vector<Integer> pendingDirections;
    /**
     * Set once the head lands on targetPosition; nothing in this class clears it.
     */
    protected boolean reachedTarget = false;
    int lastDirection = DIRECTION_INVALID;
    Cell[][] grid;
    int[] targetPosition;

    int rowCount, columnCount;
    int initialLength;
    /**
     * When true, the next successful move keeps its tail, so the snake gets one cell longer;
     * trimTail clears it.
     */
    boolean growing;
    Bitmap bodyBitmap, headBitmap;

    final Object directionLock = new Object();
    final Object bodyLock = new Object();

    /**
     * srcRect spans the whole body bitmap; dstRect is reused for every cell drawn.
     */
    Rect srcRect, dstRect;

    public SnakeController(Bitmap bodyBitmap, Bitmap headBitmap, int initialLength, Cell[][] grid) {
        this.grid = grid;
        this.rowCount = grid.length;
        // The column count is read from the first row, so grid must be rectangular and have at
        // least one row.
        this.columnCount = grid[0].length;
        this.initialLength = initialLength;
        this.bodyBitmap = bodyBitmap;
        this.headBitmap = headBitmap;
        srcRect = new Rect(0, 0, this.bodyBitmap.getWidth(), this.bodyBitmap.getHeight());
        dstRect = new Rect();
    }

    /**
     * Moves the head one column right. Returns false without moving when the last direction was
     * left, when the head is already in the last column, or when the new cell is occupied. The
     * head is read under bodyLock, and the other three move methods follow the same steps.
     */
    private boolean moveRight() {
        if (lastDirection == POSITION_LEFT) return false;
        int[] firstCell = null;
        synchronized (bodyLock) {
            firstCell = snakeCells.firstElement();
        }
        if (firstCell[1] < columnCount - 1) {
            int[] newCell = new int[]{firstCell[0], firstCell[1] + 1};
            if (!tryAddHead(newCell)) return false;
            // Runs only after the head was added, so a refused move never shortens the snake.
            trimTail();
            return true;
        }
        return false;
    }

    /**
     * Same steps as moveRight but toward row 0; refused right after a down move.
     */
    private boolean moveUp() {
        if (lastDirection == POSITION_DOWN) return false;
        int[] firstCell = null;
        synchronized (bodyLock) {
            firstCell = snakeCells.firstElement();
        }
        if (firstCell[0] > 0) {
            int[] newCell = new int[]{firstCell[0] - 1, firstCell[1]};
            if (!tryAddHead(newCell)) return false;
            trimTail();
            return true;
        }
        return false;
    }

    private boolean moveDown() {
        if (lastDirection == POSITION_UP) return false;
        int[] firstCell = null;
        synchronized (bodyLock) {
            firstCell = snakeCells.firstElement();
        }
        if (firstCell[0] < rowCount - 1) {
            int[] newCell = new int[]{firstCell[0] + 1, firstCell[1]};
            if (!tryAddHead(newCell)) return false;
            trimTail();
            return true;
        }
        return false;
    }

    private boolean moveLeft() {
        if (lastDirection == POSITION_RIGHT) return false;
        int[] firstCell = null;
        synchronized (bodyLock) {
            firstCell = snakeCells.firstElement();
        }
        if (firstCell[1] > 0) {
            int[] newCell = new int[]{firstCell[0], firstCell[1] - 1};
            if (!tryAddHead(newCell)) return false;
            trimTail();
            return true;
        }
        return false;
    }

    /**
     * Removes the last cell unless a grow is pending, then clears the pending grow, so several
     * grow calls before one move still add a single cell.
     */
    private void trimTail() {
        if (!growing) {
            synchronized (bodyLock) {
                snakeCells.removeElementAt(snakeCells.size() - 1);
            }
        }
        growing = false;

    }

    /**
     * Both this method and advance touch the queue under directionLock.
     */
    public void queueDirection(int direction) {
        SnakeGame.log("New change direciton=" + SnakeGame.buttonName(direction));
        synchronized (directionLock) {
            pendingDirections.addElement(direction);
        }
    }

    /**
     * Takes the oldest queued direction, or repeats lastDirection when the queue is empty, and
     * performs that move. Returns the move's result: false when the move was refused, and true
     * when there is no valid direction yet, in which case nothing moves. lastDirection is updated
     * even when the move was refused.
     */
    public boolean advance() {
        boolean moveResult = true;
        //advancing requires new direction or at least a new move in the lastDirection
        int direction = lastDirection;

        synchronized (directionLock) {
            if (pendingDirections.size() > 0) {
                direction = pendingDirections.firstElement();
                SnakeGame.log("new move direction=" + SnakeGame.buttonName(direction) + " last direction=" + SnakeGame.buttonName(lastDirection));
                pendingDirections.removeElementAt(0);
            }
        }

        switch (direction) {
            case POSITION_UP:
                moveResult = moveUp();
                break;
            case POSITION_DOWN:
                moveResult = moveDown();
                break;
            case POSITION_RIGHT:
                moveResult = moveRight();
                break;
            case POSITION_LEFT:
                moveResult = moveLeft();
                break;
            default:
                //no move happened
                moveResult = true;
                break;
        }

        lastDirection = direction;
        return moveResult;
    }

    /**
     * Clears the body and queue, then lays out initialLength cells in a straight line from a
     * random start. It queues the direction pointing away from the body, so the first advance
     * moves the head into free space.
     */
    public void reset() {
        synchronized (bodyLock) {
            snakeCells = new Vector<>();
        }
        pendingDirections = new Vector<>();
        growing = false;
        lastDirection = DIRECTION_INVALID;

        //pick a random spot that has enough room
        Random rand = new Random();
        //start horizontally?
        boolean horizontalStart = rand.nextInt(100) >= 50;

        int startCol = 0;
        int startRow = 0;
        //going right?
        boolean goingRight = false;
        //going down?
        boolean goingDown = false;

        if (horizontalStart) {
            goingRight = rand.nextInt(100) >= 50;
            startRow = rand.nextInt((rowCount - 1) - 1) + 1;
            if (goingRight)
                startCol = rand.nextInt((columnCount - 2 - 1) - initialLength) + 2;
            else
                startCol = rand.nextInt((columnCount - 1 - 2) - initialLength) + initialLength;
            pendingDirections.addElement(new Integer(goingRight ? POSITION_LEFT : POSITION_RIGHT));
        } else {
            goingDown = rand.nextInt(100) >= 50;
            startCol = rand.nextInt((columnCount - 1) - 1) + 1;
            // Picks column 1 to columnCount-2, keeping the snake off the side edges;
            // Random.nextInt needs a positive bound, so columnCount must be above 2.
            if (goingDown)
                startRow = rand.nextInt((rowCount - 1 - 2) - initialLength) + 2;
            else
                startRow = rand.nextInt((rowCount - 1 - 2) - initialLength) + initialLength;
            pendingDirections.addElement(new Integer(goingDown ? POSITION_UP : POSITION_DOWN));
        }
        // Cells are laid out head first from the start cell. Example with rowCount 20,
        // initialLength 4 and goingDown false: startRow is nextInt(13)+4, so 4 to 16. At 16 the
        // cells are rows 16, 15, 14 and 13, and the queued move is down, away from them; at 4 they
        // are rows 4 to 1, still clear of row 0.
        synchronized (bodyLock) {
            for (int i = 0; i < initialLength; i++) {
                snakeCells.add(new int[]{startRow, startCol});
                //next position
                if (horizontalStart) {
                    if (goingRight)
                        startCol++;
                    else
                        startCol--;
                } else {
                    if (goingDown)
                        startRow++;
                    else
                        startRow--;
                }
            }
        }
    }

    /**
     * Linear scan of the body for the given cell, done under bodyLock so it never sees a
     * half-updated list.
     */
    public boolean containsCell(int row, int column) {
        synchronized (bodyLock) {
            for (int i = 0; i < snakeCells.size(); i++) {
                int[] cell = snakeCells.elementAt(i);
                if (cell[0] == row && cell[1] == column) return true;
            }
            return false;
        }
    }

    /**
     * Must be set before the first move, since tryAddHead compares every new head with it.
     */
    public void setTarget(int[] targetPosition) {
        this.targetPosition = targetPosition;
    }

    public void grow() {
        growing = true;
    }

    public void draw(Canvas canvas) {
        if (snakeCells == null) return;
        synchronized (bodyLock) {
            for (int i = 0; i < snakeCells.size(); i++) {
                int[] cell = snakeCells.elementAt(i);
                // Cell x and y give the cell's top-left corner on the canvas; each cell is drawn
                // Cell.cellSize wide and high.
                dstRect.left = grid[cell[0]][cell[1]].x;
                dstRect.top = grid[cell[0]][cell[1]].y;
                dstRect.right = dstRect.left + Cell.cellSize;
                dstRect.bottom = dstRect.top + Cell.cellSize;
                // The head bitmap is drawn through the body's source rectangle, so it is cut to
                // the body bitmap's size.
                canvas.drawBitmap(i == 0 ? headBitmap : bodyBitmap, srcRect, dstRect, null);
            }
        }
    }

    /**
     * Replaces the direction queued by reset, but only while exactly one direction is queued;
     * otherwise the call does nothing. It reads the queue without directionLock.
     */
    public void setInitialDirection(int newDirection) {
        SnakeGame.log("New change initial direciton=" + SnakeGame.buttonName(newDirection));
        if (pendingDirections.size() == 1) {
            pendingDirections.setElementAt(new Integer(newDirection), 0);
        }
    }

    /**
     * Adds newCell as the head and returns true unless it matches any current cell, including the
     * tail that trimTail is about to remove. In that case the body is unchanged and false is
     * returned. Also sets reachedTarget when the new head equals targetPosition.
     */
    private boolean tryAddHead(int[] newCell) {
        synchronized (bodyLock) {
            for (int i = 0; i < snakeCells.size(); i++) {
                int[] cell = snakeCells.elementAt(i);
                //can't move in a place that is alreay occupied
                if (cell[0] == newCell[0] && cell[1] == newCell[1])
                    return false;
            }
            snakeCells.add(0, newCell);
        }
        //we reached the food
        if (newCell[0] == targetPosition[0] && newCell[1] == targetPosition[1]) reachedTarget = true;
        return true;
    }
}
