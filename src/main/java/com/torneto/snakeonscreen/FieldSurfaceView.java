/*
 * Plays a looping 80-frame snake animation on a translucent surface placed above its window,
 * optionally with looping sound. init resolves the drawable ids once. surfaceCreated applies the
 * start delay and launches RenderThread, which repeatedly locks the canvas, calls drawFrame and
 * caps the loop at about 60 passes per second. drawFrame picks the frame from elapsed time and
 * decodes it only when the frame changes. It then builds a matrix that scales, mirrors or rotates
 * according to pattern, shifts the snake by an accumulated offset and fits it to the surface's
 * orientation. surfaceDestroyed stops and joins the thread, then releases the player.
 */
package com.torneto.snakeonscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FieldSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    MediaPlayer mediaPlayer;
    boolean landscape;
    float snakeSize;
    int startType;
    int startValue;
    private RenderThread renderThread;
    SurfaceHolder holder;
    Context context;
    Resources resources;
    private int[] frameIds;
    private long startTime;
    boolean surfaceReady=false;
    /**
     * Per-frame advance of the snake, with one entry for each of the 80 frames. Each entry is
     * multiplied by scale to build cumulativeLengths; the raw entries sum to 322.
     */
    private static final int[] segmentLengths = {
            4, 4, 4, 4, 4, 4, 3, 3,
            4, 4, 4, 5, 6, 6, 5, 5,
            5, 4, 4, 4, 4, 4, 4, 4,
            4, 4, 4, 4, 4, 4, 4, 3,
            3, 3, 3, 2, 2, 2, 2, 2,
            2, 2, 3, 3, 3, 3, 3, 3,
            3, 3, 5, 5, 5, 5, 6, 6,
            6, 7, 7, 6, 6, 5, 5, 4,
            4, 4, 4, 4, 4, 4, 4, 4,
            4, 4, 4, 4, 4, 4, 4, 4
    };
    public int frameDuration = 34; // duration of one frame in milliseconds
    public float offset = 0;
    public int margin = 0;
    float scale = 0.5f;
    /**
     * Static, so it is shared by every instance. It is rebuilt when it is null or after
     * surfaceChanged sets surfaceReady.
     */
    private static float [] cumulativeLengths = null;
    /**
     * -1 means the current 80-frame cycle has not started. drawFrame sets it on the first visible
     * frame, on each wrap and on each pattern change.
     */
    private long frameStartTime = -1;
    /**
     * Number of completed 80-frame cycles in the current pattern; it multiplies the total scaled
     * length when offset is computed.
     */
    private int loopCount = 0;

    public FieldSurfaceView(Context context) {
        super(context);
        init(context);
    }
    public FieldSurfaceView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }
    private void init(Context context) {
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        resources = context.getResources();
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        matrix = new Matrix();
        frameIds = new int[80];
        String packageName = context.getPackageName();
        // Frame i maps to the drawable named snake_i, so frames 0 to 79 index this array directly.
        for (int i=0; i<=79; i++) {
            frameIds[i] = resources.getIdentifier("snake_" + i, "drawable", packageName);
        }
    }
    /**
     * Only creates the player; playback starts in drawFrame once the start time has passed.
     * MediaPlayer.create can return null, hence the check before setLooping.
     */
    public void setSound(boolean onOff) {
        if (onOff) {
            mediaPlayer = MediaPlayer.create(context, R.raw.snake_sound);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
            }
        }
    }
    /**
     * Example: size 50 gives a snakeSize of 1.5, while size 0 gives 1.0, which skips the size
     * prescale in drawFrame.
     */
    public void setSnakeSize(int size) {
        // converts the size setting into a scale factor
        this.snakeSize = ((float) size/100) + 1;
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Orientation is decided by the surface's shape. surfaceReady makes the next decoded frame
        // rebuild cumulativeLengths.
        landscape = width>height;
        surfaceReady=true;
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // startType 1 delays the first drawing by 10 s and startType 2 by startValue seconds; any
        // other value starts at once.
        startTime = System.currentTimeMillis();
        if (startType==1) startTime = startTime + 10000;
        else if (startType==2) startTime = startTime + startValue*1000;
        // A fresh thread is created on each surface creation, because a finished Thread cannot be
        // restarted.
        renderThread = new RenderThread();
        renderThread.setRunning(true);
        renderThread.start();
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Waits for the render loop to exit before the player is released, so drawFrame does not
        // use it afterwards. An interrupt ends the wait early.
        renderThread.setRunning(false);
        try { renderThread.join(); } catch (InterruptedException e) { }
        if (mediaPlayer != null) {
            try {
                // stop can throw IllegalStateException depending on the player's state; catching
                // it lets release still run.
                mediaPlayer.stop();
            }
            catch (IllegalStateException e) {}
            mediaPlayer.release();
            mediaPlayer = null;
        }
        renderThread = null;
        System.gc();
    }
    public class RenderThread extends Thread {
        private volatile boolean running = false;
        RenderThread() { }
        void setRunning(boolean run) { running=run; }
        @Override
        public void run() {
            // Long.MIN_VALUE marks that no pass has been timed yet, so the first pass never
            // sleeps.
            long lastFrameTime = Long.MIN_VALUE;
            while (running) {
                long now = System.currentTimeMillis();
                Canvas canvas = null;
                try {
                    // lockCanvas returns null when the surface is not available. The frame is then
                    // skipped, but the pacing below still runs.
                    canvas = holder.lockCanvas(null);
                    if (canvas != null) {
                        synchronized (holder) {
                            drawFrame(canvas);
                        }
                    }
                } finally {
                    // Posting in finally releases the canvas lock even if drawFrame throws.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                now = System.currentTimeMillis();
                // limit the frame rate
                final long minDuration = 17; // 60 fps
                // Example: if a pass ends 5 ms after the previous one, the thread sleeps 12 ms to
                // reach the 17 ms minimum.
                if (lastFrameTime == Long.MIN_VALUE) {
                    lastFrameTime = now;
                } else if ((now - lastFrameTime) < minDuration) {
                    try {
                        Thread.sleep(minDuration - (now - lastFrameTime));
                    } catch (InterruptedException ie) { }
                }
                lastFrameTime = System.currentTimeMillis();
            }
        }
    }
    /**
     * Last decoded frame. It is redrawn with the same matrix on passes where the frame number has
     * not changed.
     */
    Bitmap frameBitmap = null;
    Matrix matrix;
    /**
     * -1 never matches a computed frame number, so the first visible pass always decodes a frame.
     */
    int currentFrame = -1;
    /**
     * Selects one of six transforms, 0 to 5, and advances each time a run of the snake finishes.
     */
    private int pattern = 0;
    public void drawFrame(Canvas canvas) {
        // The surface is cleared on every pass, including before startTime, so nothing shows
        // during the delay.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        long presentTime = System.currentTimeMillis();
        if (presentTime<startTime) { return; }
        // Sound starts with the first visible frame and is started again whenever it is not
        // playing.
        if (mediaPlayer!=null&&!mediaPlayer.isPlaying()) mediaPlayer.start();
        if (frameStartTime==-1) frameStartTime = System.currentTimeMillis();
        // Example: with 34 ms frames, 1000 ms elapsed gives frame 29, and all 80 frames span 2720
        // ms.
        int frameNumber = (int)(System.currentTimeMillis()-frameStartTime)/ frameDuration;
        // Past frame 79 the cycle restarts at 0 and loopCount grows, so offset keeps increasing
        // across cycles.
        if (frameNumber>79) {
            frameStartTime = System.currentTimeMillis();
            frameNumber=0;
            loopCount++;
        }
        // Keeps the index valid if the clock moves backwards.
        if (frameNumber<0) frameNumber=0;
        if (frameNumber!=currentFrame) {
            currentFrame = frameNumber;
            frameBitmap = BitmapFactory.decodeResource(resources, frameIds[currentFrame]);
            // Returns before drawing. Because currentFrame is already updated and frameBitmap is
            // null, later passes within the same frame draw nothing.
            if (frameBitmap==null) return;

            float w = getWidth();
            float h = getHeight();
            float fw = frameBitmap.getWidth();
            float fh = frameBitmap.getHeight();

            // running sum of the segment lengths, rebuilt after a surface change
            if (cumulativeLengths==null||surfaceReady) {
                surfaceReady = false;
                // With scale 0.5 the entries run 2, 4, 6 and so on, and the last entry is 322 *
                // 0.5 = 161.
                cumulativeLengths = new float[segmentLengths.length];
                float cumulativeLength = 0f;
                for (int i = 0; i < segmentLengths.length; i++) {
                    cumulativeLength += (float) segmentLengths[i] * scale;
                    cumulativeLengths[i] = cumulativeLength;
                }
            }

            matrix.reset();
            // Scales about the frame's centre. Above 1.05 the margin comes from the excess; for
            // example, snakeSize 1.5 and a 400-pixel frame give (int)(0.45*400)/2 = 90.
            if (snakeSize > 1) {
                matrix.preScale(snakeSize, snakeSize, fw / 2, fh / 2);
                if (snakeSize > 1.05) {
                    margin = (int) ((((double) snakeSize) - 1.05) * fw) / 2;
                }
            }

            // Because each call is pre-applied, points are transformed first by the translation
            // set below, then by the rotation, the mirroring and finally the size scale.
            switch (pattern) {
                case 0:
                    //normal
                    break;
                case 1:
                    matrix.preScale(-1f, 1f, fw / 2, fh / 2);
                    matrix.preRotate(35f, fw / 2f, fh / 2f);
                    break;
                case 2:
                    matrix.preScale(-1f, 1f, fw / 2, fh / 2);
                    break;
                case 3:
                    matrix.preRotate(45, fw / 2, fh / 2);
                    break;
                case 4:
                    matrix.preScale(1f, -1f, fw / 2, fh / 2);
                    matrix.preRotate(22f, fw / 2f, fh / 2f);
                    break;
                case 5:
                    matrix.preScale(-1f, -1f, fw / 2, fh / 2);
                    matrix.preRotate(33f, fw / 2f, fh / 2f);
                    break;
            }
            // offset is the distance travelled: whole cycles times the total length, plus progress
            // in this cycle. For example, loopCount 2 and frame 9 at scale 0.5 give 2*161 + 19 =
            // 341.
            offset = loopCount*cumulativeLengths[cumulativeLengths.length - 1]+cumulativeLengths[currentFrame];
            // Starts the bitmap one frame width to the right and moves it left by offset. Patterns
            // 0 and 2 also shift by -margin.
            matrix.preTranslate(((float) ((pattern==0||pattern==2) ? -margin : 0) - offset)+fw,0);

            // Fits the frame to the surface. For example, on a 1920x1080 surface a 400x300 frame
            // has 400/1080 > 300/1920, so it scales by 1080/300 = 3.6; otherwise the scale is
            // 1920/400.
            if (landscape) {
                float scaleFactor = w / fw;
                if ((fw / h) > (fh / w)) {
                    scaleFactor = h / fh;
                }
                matrix.postScale(scaleFactor, scaleFactor);
            }
            else {
                float scaleFactor = h / fw;
                if ((fw / h) > (fh / w)) {
                    scaleFactor = w / fh;
                }
                matrix.postScale(scaleFactor, scaleFactor);
                // Rotating 90 degrees about the origin moves the content to negative x, and
                // translating by w brings it back onto the surface.
                matrix.postRotate(90f);
                matrix.postTranslate(w, 0f);
            }
            // After two frame widths the run ends. The pattern advances and wraps from 5 to 0,
            // loopCount resets, and the frame clock restarts so the next run begins at frame 0.
            if (offset > 2*fw) {
                offset = margin;
                pattern++;
                if (pattern>5) pattern = 0;
                loopCount=0;
                frameStartTime = System.currentTimeMillis();
            }
        }
        // Also reached when the frame is unchanged, redrawing the cached bitmap with the cached
        // matrix.
        if (frameBitmap!=null) {

            canvas.drawBitmap(frameBitmap,matrix,null);
        }
    }

    /**
     * Takes effect only if called before surfaceCreated, which reads these values to set
     * startTime.
     */
    public void setStart(int type,int value) {
        startType = type;
        startValue = value;
    }

    /**
     * Only signals the loop to end; it does not join the thread or release the player, as
     * surfaceDestroyed does.
     */
    public void stopThread() {
        if (renderThread!=null) {
            renderThread.setRunning(false);
        }
    }
}
