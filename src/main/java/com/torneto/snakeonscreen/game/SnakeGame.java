/*
 * Runs a snake game inside a TextureView, drawing every frame on its own render thread. When the
 * surface appears, GameLoop starts and keeps calling drawFrame. drawFrame starts a background
 * loader for bitmaps and sounds, builds the board layout once both the resources and the view size
 * are known, advances the game, and then draws. Touch input arrives on the UI thread, which
 * changes the state machine and queues directions on the SnakeController; the render thread reads
 * the same fields. resourcesLoaded and layoutReady gate both threads, and drawFrame and
 * updateSurfaceSize share the view's lock.
 */
package com.torneto.snakeonscreen.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.torneto.snakeonscreen.MainActivity;
import com.torneto.snakeonscreen.Prefs;
import com.torneto.snakeonscreen.R;

import java.util.Random;

public class SnakeGame extends TextureView
        implements TextureView.SurfaceTextureListener
{
    /**
     * Fractions of the board's width and height, applied in recomputeLayout: entries 0 and 1 give
     * the inset of the cell grid from the board's top-left, and entries 2 and 3 give the size of
     * the grid area.
     */
    private static final float layoutRatios[] =
                {
                  0.07242694f, // BOARD_X_RATIO
                  0.15034483f, // BOARD_Y_RATIO
                  0.85387546f, // BOARD_W_RATIO
                  0.75724137f  // BOARD_H_RATIO
                };
    
    // Glyphs's width of the original font,
    private final static int glyphWidths[] =
              {19, 39, 38, 41, 38, 43, 41, 41, 42, 42}; // from 0 to 9
    
    // GAME STATES
    public static final int GAME_STATE_WAITING_FOR_START = 0,
                            GAME_STATE_PLAYING           = 1,
                            GAME_STATE_DEATH             = 2, // after death until the dialog shows
                            GAME_STATE_DIALOG_SCORE      = 3,
                            GAME_STATE_PAUSED            = 4;

    
    /**
     * LEFT to DOWN double as indexes into buttonPressed and as the direction values passed to the
     * engine; TOUCH_NONE is -1, so it must be checked before any indexing.
     */
    protected static final int TOUCH_NONE = -1,
                             LEFT		  = 0,
                             RIGHT		  = 1,
                             UP			  = 2,
                             DOWN		  = 3;
    
    /**
     * Indexes into soundIds, which loadSounds fills in this order.
     */
    private static final int   SND_EAT       = 0,
                               SND_DEATH     = 1,
                               SND_NEWSCORE  = 2;
    

	
	/**
	 * One flag per direction, set and cleared by touch on the UI thread and read by drawGame to
	 * pick the pressed bitmap.
	 */
	boolean[]        buttonPressed = new boolean[4];
	/**
	 * Holds one of the GAME_STATE_* values. The UI thread (touch, pause) and the render thread
	 * (updateGame) both write it.
	 */
	int              state = GAME_STATE_WAITING_FOR_START;
	/**
	 * Minimum spacing between snake moves. restart sets it back to 160 and each food eaten adds
	 * difficultyStep.
	 */
	float            tickInterval = 160;   // milliseconds beteen frames
	/**
	 * Long.MIN_VALUE marks that no move has happened yet, so the first PLAYING frame moves at
	 * once.
	 */
	long             lastTick = Long.MIN_VALUE;

	Context          context;
	Resources        resources;
	MainActivity     activity;
    ScoreListener    listener;
    
	Random           random;
	
	/**
	 * 22 columns by 18 rows, indexed [x][y]. placeFood, drawCells and recomputeLayout repeat these
	 * counts, so all of them must change together.
	 */
	Cell[][]         cells = new Cell[22][18];
	
    int              backgroundColor;
    
    /**
     * Set by the loader thread after every resource is assigned, and cleared when GameLoop ends so
     * that the next surface reloads.
     */
    boolean		     resourcesLoaded = false;
    /**
     * Set only at the end of recomputeLayout. drawFrame and onTouchEvent do nothing game-related
     * until it is true, because the rects and the engine are null before then.
     */
    boolean		     layoutReady     = false;
    
    /**
     * Long.MIN_VALUE-style sentinel: recomputeLayout returns early while either dimension still
     * holds Integer.MIN_VALUE.
     */
    int              viewWidth = Integer.MIN_VALUE, viewHeight = Integer.MIN_VALUE;
	
	Bitmap           boardBackground, snakeBody, snakeHead, buttonUp, buttonUpPressed, buttonDown,
			          buttonDownPressed, buttonLeft, buttonLeftPressed, 
			          buttonRight, buttonRightPressed, food, textImage;
	/**
	 * The source rects span whole bitmaps. The button rects and boardRect are in view pixels.
	 */
	Rect	         buttonSourceRect, boardSourceRect, 
	                 upButtonRect, downButtonRect, leftButtonRect, rightButtonRect, boardRect;

    /**
     * foodDestRect is allocated once and rewritten on every frame.
     */
    Rect		     foodSourceRect, foodDestRect;
    float            difficultyStep;
	/**
	 * A new engine is created on every recomputeLayout, so a size change throws away the running
	 * snake.
	 */
	SnakeController  engine;
    
    int		         fontSize;
    BitmapFont       textRenderer;
    
    /**
     * snakeVisible flips during the death blink. gameOver sets newHighScore, and showScoreDialog
     * reads it.
     */
    boolean          snakeVisible = true, newHighScore;
    /**
     * Food cell as {column, row}, always a cell the snake did not occupy when it was chosen.
     */
    int              foodPosition[] = new int[2];
    /**
     * The text x offsets are relative to the board's left edge, because the scores are drawn while
     * the canvas is translated to the board.
     */
    int              score = 0, scoreX, highScoreX;
    /**
     * Set when the snake dies. updateGame measures the blink and the dialog delay from it.
     */
    long             lastStateChangeTime;
    
    
    /**
     * Kept as strings so that drawing does not rebuild text on every frame.
     */
    String           scoreText = "0", highScoreText = "0";
    
    /**
     * Null until loadSounds runs and again after release. Every play call checks for null.
     */
    SoundPool        soundPool   = null;
    private int      soundIds[];
    /**
     * Non-null from the moment a loader starts until GameLoop ends, which stops drawFrame from
     * starting a second loader on every frame.
     */
    private Thread   loadingThread = null;


	/**
	 * Used when inflated from XML; both constructors share init.
	 */
	public SnakeGame (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		init (context);
	}
	
	
	public SnakeGame (Context context)
	{
		super (context);
		init (context);
    }



	/**
	 * Render thread: locks the canvas, draws one frame and posts it, over and over with no sleep.
	 * Game speed comes only from the tickInterval check in updateGame.
	 */
	public class GameLoop extends Thread
    {
        private boolean running = false;

        public GameLoop()
        {
            running = true;
        }

        public void setRunning(boolean run)
        {
            running = run;
        }

        @Override
        public void run()
        {
        	log ("GameLoop created");
            Canvas c;
            // Loops until stopGameLoop calls setRunning(false).
            while (running)
            {
                c = null;
                try
                {
                    // lockCanvas returns null when the surface cannot be drawn on, and that frame
                    // is then skipped.
                    c = SnakeGame.this.lockCanvas (null);
                    if (c != null)
                        synchronized (c)
                        {
                            drawFrame (c);
                        }
                }
                finally
                {
                    // The finally block posts the canvas even if drawFrame throws, so a locked
                    // canvas is always released.
                    if (c != null)
                        SnakeGame.this.unlockCanvasAndPost (c);
                }
            }
            // Clearing these makes the next loop reload resources and rebuild the layout from
            // scratch. A null loadingThread lets loadResources start a new loader.
            resourcesLoaded = false;
            layoutReady     = false;
            loadingThread   = null;
            log ("GameLoop ended");
        }
    }
    /**
     * At most one loop per surface. onSurfaceTextureAvailable creates it and stopGameLoop clears
     * it.
     */
    private GameLoop  loop = null;
	
	
	/**
	 * Registers the view as its own surface listener, so that surface callbacks start and stop the
	 * loop. It also shows the stored top score before any game is played.
	 */
	private void init (Context context)
	{
	    this.context  = context;
		this.setSurfaceTextureListener (this);
		this.resources = this.context.getResources ();
		this.backgroundColor = this.resources.getColor (R.color.mainmenu_back);
		
		this.random = new Random ();
		this.difficultyStep = 0.30690536f;
		
		this.setHighScore (Prefs.getTopScore (this.context));
	}
	

	/**
	 * Called from drawFrame on every frame until loading finishes. The loader decodes all bitmaps
	 * and sounds off the render thread, sets resourcesLoaded, and then calls the activity, so
	 * setActivity must have been called before it finishes.
	 */
	private void loadResources ()
	{
		if (loadingThread == null)
		{
			log ("loadResources()");
		    loadingThread = new Thread (new Runnable() 
		                                                  {
                                                             @Override
						                                     public void run()
						                                     {
                                                                 // BOARD
                                                                 boardBackground = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_board_bck)).getBitmap ();
                                                                 // The board bitmap's aspect ratio later decides the
                                                                 // board height on screen.
                                                                 boardSourceRect = new Rect (0, 0, boardBackground.getWidth (), boardBackground.getHeight ());
                                                                 
                                                                 // SNAKE
                                                                 snakeBody = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_snakeelement)).getBitmap ();
                                                                 snakeHead = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_snakelementfirst)).getBitmap ();
                                                                 
                                                                 // FOOD
                                                                 food = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_snakefood)).getBitmap ();
                                                                 foodSourceRect = new Rect (0, 0, food.getWidth (), food.getHeight ());
                                                                 foodDestRect = new Rect ();
                                                                 
                                                                 // BUTTONS
                                                                 buttonDown          = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_button_down)).getBitmap ();
                                                                 buttonUp            = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_button_up)).getBitmap ();
                                                                 buttonLeft          = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_button_left)).getBitmap ();
                                                                 buttonRight         = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_button_right)).getBitmap ();
                                                                 buttonDownPressed   = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_button_down_pressed)).getBitmap ();
                                                                 buttonUpPressed     = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_button_up_pressed)).getBitmap ();
                                                                 buttonLeftPressed   = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_button_left_pressed)).getBitmap ();
                                                                 buttonRightPressed  = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_button_right_pressed)).getBitmap ();
                                                                 // The right button's size serves as the source rect
                                                                 // for all eight button bitmaps.
                                                                 buttonSourceRect    = new Rect (0, 0, buttonRight.getWidth (), buttonRight.getHeight ());
                                                                 
                                                                 // TEXT 
                                                                 textImage = ((BitmapDrawable) SnakeGame.this.resources.getDrawable (R.drawable.snakegame_font)).getBitmap ();
                                                                 
                                                                 loadSounds ();
                                                                 
                                                                 // We finished and we will inform people
                                                                 resourcesLoaded = true;

                                                                 SnakeGame.this.activity.hideGameLoadingText ();
						                                     }
		                                                  });
		    loadingThread.start ();
		}
	}
	
	
	/**
	 * Lollipop and later use SoundPool.Builder, while older devices use the deprecated
	 * constructor, hence the warning suppression. Both allow two sounds at once.
	 */
	@SuppressWarnings ("deprecation")
    private void loadSounds ()
	{
		// A reload after the surface came back replaces the pool, so the old one is released.
		if (soundPool != null)
			soundPool.release ();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			soundPool = new SoundPool.Builder ().setMaxStreams (2).build ();
		}
		else
		{
			soundPool = new SoundPool (2, AudioManager.STREAM_MUSIC, 1);
		}
		
		// SoundPool.load is asynchronous, so a play call issued before a sound finishes loading
		// may be silent.
		soundIds = new int [3];
		
		soundIds [SND_EAT]      = soundPool.load (context, R.raw.pick_food, 1);
		soundIds [SND_DEATH]    = soundPool.load (context, R.raw.snake_end, 1);
		soundIds [SND_NEWSCORE] = soundPool.load (context, R.raw.snake_newscore, 1);
	}
	
	
	
	/**
	 * Picks random cells until one is not part of the snake. It needs at least one free cell on
	 * the 22x18 board, otherwise the loop never ends.
	 */
	private void placeFood ()
	{
		do
		{
            foodPosition [0] = random.nextInt (22);
            foodPosition [1] = random.nextInt (18);
        
		} 
		while (engine.containsCell (foodPosition [0], foodPosition [1]));
		
		// updateGame checks engine.reachedTarget after each move to find out whether this cell was
		// reached.
		engine.setTarget (foodPosition);
	}
		
	
	/**
	 * Needs both the loaded resources and a known view size. It builds the board rect, the cell
	 * grid, a new engine, the button cross and the text positions, then restarts the game and
	 * finally sets layoutReady. drawFrame and updateSurfaceSize call it under the same lock.
	 */
	private void recomputeLayout ()
	{
	    log ("recomputeViewElements()");
	    if (!resourcesLoaded || viewWidth == Integer.MIN_VALUE || viewHeight == Integer.MIN_VALUE)
	        return;

        // The board spans the view's width minus a 3% margin on each side, and its height follows
        // the bitmap's ratio. Example: viewWidth 1080 gives a margin of 32 and a width of 1016.
        int marginOnEachSide = (int) (viewWidth * 0.03f);
        int width  = viewWidth - (marginOnEachSide) * 2;
        float whRatio = boardSourceRect.height ()/(float) boardSourceRect.width ();
        
        int height = (int) (width * whRatio);
        
        boardRect = new Rect (marginOnEachSide, marginOnEachSide, marginOnEachSide + width, marginOnEachSide + height);
        
        log ("Board posiiton=" + boardRect.toShortString ());
        
        //-----------------------------------------------------------------
        // BUILD CELLS
        //-----------------------------------------------------------------
        int nCellsX = 22;
        int nCellsY = 18;
        
        // Worked example with width 1016: border_x = 73 and areaWidth = 867. The loop below trims
        // 867 to 858 (22*39), start_x becomes 73 + 4 = 77, and cellSize is 39.
        int border_x = (int) (width  * layoutRatios [0]);
        int border_y = (int) (height * layoutRatios [1]);

        int areaWidth  = (int) (width  * layoutRatios [2]);
        int areaHeight = (int) (height * layoutRatios [3]);
        
        // Shrink the grid area until it divides evenly into cells
        int squareWidth  = areaWidth;
        while (squareWidth % nCellsX != 0) --squareWidth;
        
        int squareHeight = areaHeight;
        while (squareHeight % nCellsY != 0) --squareHeight;
        
        // Half the pixels trimmed from the area go on each side, which centres the grid inside the
        // area.
        int start_x = border_x + (int) ((areaWidth  - squareWidth)  / 2);
        int start_y = border_y + (int) ((areaHeight - squareHeight) / 2);
        
        // cellSize comes from the width alone and also spaces the rows, so squareHeight only
        // shifts start_y.
        Cell.cellSize = squareWidth / nCellsX;
        
        // Cell positions are relative to the board's top-left, because drawGame translates the
        // canvas to boardRect before drawing the cells and the food.
        for (int x = 0; x < nCellsX; ++x)
        {
            int start_y_aux = start_y;
            
            for (int y = 0; y < nCellsY; ++y)
            {
            	cells [x][y] = new Cell ();
            	cells [x][y].x = start_x;
            	cells [x][y].y = start_y_aux;
            	
            	start_y_aux += Cell.cellSize;
            }
            
            start_x += Cell.cellSize;
        }

        //-----------------------------------------------------------------
        // CREATE ENGINE
        //-----------------------------------------------------------------
        engine = new SnakeController (snakeBody, snakeHead, 5, cells);
        
        //-----------------------------------------------------------------
        // BUILD BUTTONS
        //-----------------------------------------------------------------
        int xCenter = viewWidth / 2;
        // Example: viewHeight 1920 with a board at top 32 and height 762 leaves 1126 pixels below
        // it. Trimming 5% top and bottom (56 each) gives 1014, so buttonSize starts at 507.
        int heightLeftSpace = viewHeight - boardRect.height () - boardRect.top;
        int leftSpaceTop = boardRect.height () + boardRect.top;
        int leftSpaceHeight = heightLeftSpace - (int) (heightLeftSpace * 0.05f) * 2;
        int buttonSize = leftSpaceHeight / 2;
        
        log (" leftSpaceTop=" + leftSpaceTop + " leftSpaceH=" + leftSpaceHeight);
        
        // The cross is three buttons wide (left, the up/down column, right) and must be narrower
        // than the board. 507 shrinks to 338, because 338*3 = 1014 < 1016.
        while (buttonSize * 3 >= width)
        {
            --buttonSize;
        }
        
        log (" leftSpaceTop=" + leftSpaceTop + " leftSpaceH=" + leftSpaceHeight);
        
        // Centres the two-button-tall cross vertically below the board: 794 + (1920 - 794 - 676) /
        // 2 = 1019.
        leftSpaceTop = leftSpaceTop + (viewHeight - leftSpaceTop - buttonSize * 2) / 2;
        
        
        log (" leftSpaceTop=" + leftSpaceTop + " leftSpaceH=" + buttonSize * 2);
        
        // Up is centred on xCenter and down sits directly under it. Left and right flank that
        // column at its vertical middle, which is leftSpaceTop + buttonSize - buttonSize/2.
        upButtonRect    = new Rect (xCenter - buttonSize / 2, leftSpaceTop,    xCenter - buttonSize / 2 + buttonSize, leftSpaceTop + buttonSize);
        downButtonRect  = new Rect (upButtonRect.left, upButtonRect.bottom,    upButtonRect.right, upButtonRect.bottom + buttonSize); 
        rightButtonRect = new Rect (upButtonRect.right, leftSpaceTop + (buttonSize * 2) / 2 - buttonSize / 2, upButtonRect.right + buttonSize, (leftSpaceTop + (buttonSize * 2) / 2 - buttonSize / 2) + buttonSize);
        leftButtonRect  = new Rect (upButtonRect.left - buttonSize, rightButtonRect.top, upButtonRect.left, rightButtonRect.bottom);
        
        //-----------------------------------------------------------------
        // BUILD TEXTS
        //-----------------------------------------------------------------
        fontSize  = (int) (boardRect.height () * (18.0f / 290.0f));
        log ("_fontSize=" + fontSize + " _boardBckDestRect.height()=" + boardRect.height ());
        
        // Both score positions are fractions of the board width, measured from the board's left
        // edge.
        scoreX = (int) (boardRect.width () * 0.299f);
        textRenderer = new BitmapFont (textImage, glyphWidths, fontSize, 5);
        highScoreX   = (int) (boardRect.width () * 0.744599764f);
        
        // Resets the game onto the new engine and places the first food before layoutReady lets
        // frames update it.
        restart ();
        // Finished building layout
        layoutReady = true;
	}


	/**
	 * Runs on the UI thread. Returning false on ACTION_DOWN (in the pause and start cases) means
	 * Android sends no further events of that gesture to this view.
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event)   
	{
		int action = event.getAction ();
		int x      = (int) event.getX ();
		int y      = (int) event.getY ();
		// Returns before getButtonAt, because the button rects do not exist until the layout is
		// built.
		if (!resourcesLoaded || !layoutReady)
		    return false;
		
		int touchOnButton = getButtonAt (x, y);
		log ("Button pressed=" + buttonName (touchOnButton));
		
		// A tap anywhere resumes the game, and it does not change the direction.
		if (state == GAME_STATE_PAUSED && action == MotionEvent.ACTION_DOWN)
		{
            state = GAME_STATE_PLAYING;
            log ("State=" + stateName (state));
            return false;
		}

		// The first tap starts play. If the tap lands on a button it also sets the starting
		// direction, but the button is not marked pressed.
		if (state == GAME_STATE_WAITING_FOR_START && action == MotionEvent.ACTION_DOWN)
	    {
			if (touchOnButton != TOUCH_NONE)
				engine.setInitialDirection (touchOnButton);
			
			state = GAME_STATE_PLAYING;
            log ("State=" + stateName (state));
	        return false;
	    }
		
		switch (action)
	    {
	        // Clears only the button under the finger at lift-off. A button left by moving off it
	        // is cleared in ACTION_MOVE instead.
	        case MotionEvent.ACTION_UP:
	        {
                if (touchOnButton != TOUCH_NONE)
                    buttonPressed [touchOnButton] = false;
                
                return true;
	        }
	        
	        case MotionEvent.ACTION_DOWN:
	        {
                // A DOWN on a button that is already pressed is ignored, so one press queues one
                // direction. Only PLAYING queues a direction; in DEATH or DIALOG_SCORE the button
                // only lights up.
                if (touchOnButton != TOUCH_NONE && !buttonPressed [touchOnButton])
                {
                    buttonPressed [touchOnButton] = true;
                    
                    if (state == GAME_STATE_PLAYING)
                    {
                        engine.queueDirection (touchOnButton);
                    }
                }
                
                return true;
	        }
	        
	        // Moving off every button releases all of them. Sliding from one button onto another
	        // presses nothing new.
	        case MotionEvent.ACTION_MOVE:
	        {
	            if (touchOnButton == TOUCH_NONE)
	            {
                    buttonPressed [LEFT] = buttonPressed [RIGHT] = buttonPressed [UP] = buttonPressed [DOWN] = false;
	            }
	            
                return true;
	        }
	    }

		// Any other action, such as a cancel, is not handled.
		return false;
	}
	
	
    /**
     * Only PLAYING can pause. lastTick is left alone, so the first frame after resuming moves the
     * snake at once.
     */
    public void pause ()
    {
        if (state == GAME_STATE_PLAYING)
        {
            state = GAME_STATE_PAUSED;
            log ("State=" + stateName (state));
        }
    }
	

	/**
	 * When no engine exists yet, it clears both flags instead, so that drawFrame loads and lays
	 * out, and recomputeLayout then calls restart again with an engine.
	 */
	public void restart ()
	{
		state = GAME_STATE_WAITING_FOR_START;
        log ("State=" + stateName (state));
        snakeVisible = true;
        
        if (engine != null)
        {
        	engine.reset ();
            setScore (0);
            tickInterval = 160;
        	placeFood ();
        }
        else
        {
            resourcesLoaded = false;
            layoutReady = false;
        }
	}
	
	
	/**
	 * Clears reachedTarget before placeFood, so the new target starts unreached. Each food adds 10
	 * points and adds difficultyStep to tickInterval; after three foods the interval is about
	 * 160.92 ms.
	 */
	private void onFoodEaten ()
	{
        if (soundPool != null)
        	soundPool.play (soundIds [SND_EAT], 1, 1, 1, 0, 1);
       
        engine.reachedTarget = false;
        engine.grow ();
        
        tickInterval   += difficultyStep;
        
        placeFood ();
        setScore (score + 10);
	}


	/**
	 * Clears the button highlights, reports the score to the listener and then compares it with
	 * the stored top score. A tie is not a new high score. Death starts the timed blink phase in
	 * updateGame.
	 */
	private void gameOver ()
	{
		// The loop body is empty; the update expression clears each of the four flags in turn.
		for (int i = 0; i < buttonPressed.length; buttonPressed [i++] = false);
		
        newHighScore = false;
        if (listener != null)
            listener.onFinalScore (score);
        
        if (Prefs.getTopScore (context) < score)
        {
        	Prefs.setTopScore (context, score);
        	setHighScore (score);
        	
        	newHighScore = true;
        }
        
        state = GAME_STATE_DEATH;
        log ("State=" + stateName (state));
        lastStateChangeTime = System.currentTimeMillis ();
        
        if (soundPool != null)
            soundPool.play (soundIds [SND_DEATH], 1, 1, 1, 0, 1);
	}
	
	
	/**
	 * Called on the render thread. The state changes first, so the next frame's updateGame does
	 * not call it again. The dialog goes through runOnUiThread because dialogs must be shown on
	 * the UI thread.
	 */
	private void showScoreDialog ()
	{
		state = SnakeGame.GAME_STATE_DIALOG_SCORE;
        log ("State=" + stateName (state));
        
        if (newHighScore)
        {
        	if (soundPool != null)
                soundPool.play (soundIds [SND_NEWSCORE], 1, 1, 1, 0, 1);
        }
		activity.runOnUiThread (new Runnable()
		{
		    @Override 
            public void run() 
		    { 
                // score dialog
                activity.showDialog (6); 
		    }
		});
	}
	
	
	/**
	 * Moves the snake at most once per frame and does not catch up on missed ticks. advance
	 * returning false means the snake died.
	 */
	private void updateGame (long time)
	{
		if (state == GAME_STATE_PLAYING)
		{
			// The comparison is strict: with an interval of 160, a frame 160 ms after the last
			// move waits, and one at 161 ms moves.
			if (lastTick == Long.MIN_VALUE || time - lastTick > tickInterval)
			{
				lastTick = time;
				
				if (!engine.advance ())
				{
					gameOver ();
				}
				else
				{
					if (engine.reachedTarget)
			        {
						onFoodEaten ();
			        }
				}
			}
		}
		else if (state == GAME_STATE_DEATH)
		{
			// After more than 901 ms of death, the score dialog opens, and only once, because
			// showScoreDialog changes the state.
			if (time - lastStateChangeTime > 901)
			{
				showScoreDialog ();
			}
			else
			{
			    // Alternates every 150 ms, visible when elapsed/150 is odd. Elapsed 0 to 149 is
			    // hidden, 150 to 299 is shown, and elapsed 320 gives 2, which is hidden.
			    snakeVisible = ((time - lastStateChangeTime) / 150) % 2 == 1;
			}
		}
	}
	
	
	/**
	 * The background colour is drawn before the readiness check, so frames show a plain colour
	 * while loading. Board content is drawn in board coordinates, and the buttons are drawn after
	 * the canvas is translated back to view coordinates.
	 */
	private void drawGame (Canvas canvas, long time)
	{
		canvas.drawColor (backgroundColor);
		
		if (!resourcesLoaded || !layoutReady)
			return;
		
		//-----------------------------------------------------------------
		// DRAW BOARD
		//-----------------------------------------------------------------
		canvas.drawBitmap (boardBackground, boardSourceRect, boardRect, null);
		canvas.translate (boardRect.left, boardRect.top);
		
		drawCells (canvas);
		
		//-----------------------------------------------------------------
		// DRAW ENGINE
		//-----------------------------------------------------------------
		if (snakeVisible)
		    engine.draw (canvas);
		
		//-----------------------------------------------------------------
		// DRAW FOOD
		//-----------------------------------------------------------------
		Cell cell = cells [foodPosition [0]][foodPosition [1]];
		// Built from the food cell's board-relative position and Cell.cellSize, reusing the same
		// rect on every frame.
		foodDestRect.left   = cell.x;
		foodDestRect.top    = cell.y;
		foodDestRect.right  = foodDestRect.left + Cell.cellSize;
		foodDestRect.bottom = foodDestRect.top + Cell.cellSize;
		canvas.drawBitmap (food, foodSourceRect, foodDestRect, null);
		
		//-----------------------------------------------------------------
        // DRAW SCORES
        //-----------------------------------------------------------------
		textRenderer.draw (canvas, scoreText, scoreX, 0);
		// Both scores are drawn at y 0, the top edge of the board.
		textRenderer.draw (canvas, highScoreText, highScoreX, 0);
		
		//-----------------------------------------------------------------
		// DRAW BUTTONS
		//-----------------------------------------------------------------
		canvas.translate (-boardRect.left, -boardRect.top);
		
		// up button
		canvas.drawBitmap (buttonPressed [UP] ? buttonUpPressed : buttonUp, buttonSourceRect, upButtonRect, null);
		// down button
		canvas.drawBitmap (buttonPressed [DOWN] ? buttonDownPressed : buttonDown, buttonSourceRect, downButtonRect, null);
		// left button
		canvas.drawBitmap (buttonPressed [LEFT] ? buttonLeftPressed : buttonLeft, buttonSourceRect, leftButtonRect, null);
		// right button
		canvas.drawBitmap (buttonPressed [RIGHT] ? buttonRightPressed : buttonRight, buttonSourceRect, rightButtonRect, null);
	}
	
	
	/**
	 * Draws every one of the 22x18 cells on every frame, underneath the snake and the food.
	 */
	private void drawCells (Canvas canvas)
	{
		for (int x = 0; x < 22; ++x)
		    for (int y = 0; y < 18; ++ y)
		        cells [x][y].draw (canvas);
	}


	/**
	 * Checks left, right, down and then up. Rect.contains excludes the right and bottom edges, so
	 * a shared edge belongs to only one button.
	 */
	private int getButtonAt (int x, int y)
	{
		if (leftButtonRect.contains (x, y))
			return LEFT;
		if (rightButtonRect.contains (x, y))
			return RIGHT;
		if (downButtonRect.contains (x, y))
			return DOWN;
		if (upButtonRect.contains (x, y))
			return UP;
		return TOUCH_NONE;
	}

	
	/**
	 * Holds the view's lock, the same one updateSurfaceSize holds, so a layout rebuild never runs
	 * during a frame. Each frame reads the clock once and then loads, lays out, updates and draws,
	 * in that order.
	 */
	private synchronized void drawFrame (Canvas canvas)
	{
		long time = System.currentTimeMillis ();
		
		if (!resourcesLoaded)
			loadResources ();
		
		if (resourcesLoaded && !layoutReady)
		    recomputeLayout ();
		
		if (layoutReady)
		    updateGame (time);
		
		drawGame (canvas, time);
	}
	
	
	/**
	 * Keeps scoreText in step with score so drawing never formats numbers.
	 */
	private void setScore (int score)
	{
		this.score = score;
	    scoreText = "" + this.score;
	}
	
	
	/**
	 * Changes only the displayed text; gameOver stores the value through Prefs separately.
	 */
	public void setHighScore (int highScore)
	{
	    highScoreText = "" + highScore;
	}
	
	
	public int getScore ()
	{
		return score;
	}
	
	
	/**
	 * Frees the sounds and stops the render thread. Later play calls are skipped by their null
	 * checks.
	 */
	public void release ()
	{
		if (soundPool != null)
		{
		    soundPool.release ();
		    soundPool = null;
		}
		
		stopGameLoop ();
	}
	
	
	/**
	 * Waits at most 1.5 seconds for the loop to finish, drops the reference even if it is still
	 * running, and ignores an interrupt.
	 */
	private void stopGameLoop ()
	{
        if (loop != null)
        {
            loop.setRunning (false);
            try
            {
                loop.join (1500);
            }
            catch (InterruptedException e)
            {
            }
        }
        loop = null;
        System.gc ();
	}
	
	
	
    /**
     * True while waiting, playing or paused, and false during the death blink and the score
     * dialog.
     */
    public boolean isInGame ()
    {
        return state == GAME_STATE_PLAYING || state == GAME_STATE_PAUSED || state == GAME_STATE_WAITING_FOR_START;
    }


    public void setActivity (MainActivity activity)
    {
        this.activity = activity;
    }
    
	
    public void setScoreListener (ScoreListener listener)
    {
        this.listener  = listener;
    }
    
    

    // Debug output is disabled: the message is built and discarded.
	public static void log (String msg)
	{
        String line = "[Game] " + msg;
	}
	
	
	/**
	 * Any value other than the four directions, including TOUCH_NONE, is named "TOUCH_NONE".
	 */
	public static String buttonName (int button)
    {
        switch (button)
        {
            case LEFT:  return "LEFT";
            case RIGHT: return "RIGHT";
            case UP:    return "UP";
            case DOWN:  return "DOWN";
        }
        return "TOUCH_NONE";
    }


    /**
     * Used only to build log messages.
     */
    public String stateName (int state)
    {
        switch (state)
        {
            case GAME_STATE_WAITING_FOR_START: return "GAME_STATE_WAITING_FOR_START";
            case GAME_STATE_PLAYING:           return "GAME_STATE_PLAYING";
            case GAME_STATE_DEATH:             return "GAME_STATE_DEATH";
            case GAME_STATE_DIALOG_SCORE:      return "GAME_STATE_DIALOG_SCORE";
            case GAME_STATE_PAUSED:            return "GAME_STATE_PAUSED";
        }
        
        return "state not recognized";
    }
    

	/**
	 * Starts the loop before recording the size. Early frames then wait in recomputeLayout's size
	 * check. If the size equals the previous one, updateSurfaceSize skips the rebuild, and
	 * drawFrame rebuilds instead because the ended loop cleared layoutReady.
	 */
	@Override
	public void onSurfaceTextureAvailable (SurfaceTexture surfaceTexture, int width, int height)
	{
        log ("onSurfaceTextureAvailable() width=" + width + " height=" + height);

        loop = new GameLoop ();
        loop.start ();

        updateSurfaceSize (width, height);
	}


	/**
	 * Stops and joins the loop before returning true, which lets TextureView release the
	 * SurfaceTexture.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed (SurfaceTexture arg0)
	{
	    log ("onSurfaceTextureDestroyed()");
		stopGameLoop ();
		return true;
	}


	/**
	 * A real size change rebuilds the layout, and the rebuild restarts the game.
	 */
	@Override
	public void onSurfaceTextureSizeChanged (SurfaceTexture arg0, int width, int height)
	{
	    log ("onSurfaceTextureSizeChanged() width=" + width + " height=" + height);
		updateSurfaceSize (width, height);
	}


	/**
	 * Called for every posted frame; nothing needs doing here.
	 */
	@Override
	public void onSurfaceTextureUpdated (SurfaceTexture arg0)
	{
	}
	
	
	private synchronized void updateSurfaceSize (int width, int height)
	{
        // Only a real size change rebuilds the layout. A repeated callback with the same size
        // leaves the current game alone. The view's lock, also held by drawFrame, keeps the new
        // size and the layout built from it apart from a frame on the render thread.
        if (viewWidth != width || viewHeight != height)
        {
            log ("surfaceSizeChanged new values width=" + width + " height=" + height);
            
            viewWidth  = width;
            viewHeight = height;
            
            recomputeLayout ();
        }
	}
}
