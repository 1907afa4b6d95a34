/*
 * Serves a live wallpaper whose engine paints one drawable resource, stretched to the surface
 * size, onto the wallpaper surface. When the surface reports new dimensions, the engine decodes
 * the bitmap under a lock and then draws it. Becoming visible triggers a redraw. Destroying the
 * surface drops the bitmap, so the next size report decodes it again. Decoding reads the
 * image bounds first, picks a subsampling factor from them, then decodes and scales to the exact
 * size.
 */
package com.torneto.snakeonscreen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class SnakeWallpaperService extends WallpaperService {

    /**
     * Decodes in two passes so the full-resolution image is never allocated: the first pass only
     * measures, the second decodes already subsampled.
     */
    private static Bitmap decodeScaledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no pixels and only fills outWidth and
        // outHeight, which calculateSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        // Must be reset before the second decode, or it would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap loadScaledBitmap(Resources res, int resId, int w, int h) {
        Bitmap bmp = decodeScaledBitmap(res, resId, w, h);
        // Stretches to exactly w by h, so the image's aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    @Override
    public Engine onCreateEngine() {
        return new SnakeEngine();
    }

    /**
     * Picks the factor from the shorter side's ratio, so that side stays at least about the
     * requested size. Example: a 2000x1000 image with a 500x400 request is wider than tall, so it
     * uses round(1000/400) = round(2.5) = 3. If neither side exceeds the request, it stays 1. The
     * decoder may round the factor down to a power of two.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                sampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                sampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return sampleSize;
    }

    private class SnakeEngine extends Engine {

        /**
         * Shared by loadBackground and drawBackground; both touch it only while holding lock.
         */
        private Bitmap background;
        private int viewWidth;
        private int viewHeight;
        private Object lock = new Object();
        private int pendingDelay;

        public SnakeEngine() {
        }

        private void drawBackground() {

            Canvas c = null;
            SurfaceHolder holder = getSurfaceHolder();
            try {
                // lockCanvas can return null when the surface is not ready; nothing is then drawn
                // and the unlock is skipped.
                c = holder.lockCanvas();
                synchronized (lock) {
                    if (c != null) {
                        if (background != null)
                            c.drawBitmap(background, 0, 0, null);
                    }
                }
            } finally {
                // Done in finally so the canvas is posted and released even if drawing throws.
                if (c != null) holder.unlockCanvasAndPost(c);
            }
        }

        /**
         * Non-positive sizes are ignored, and the superclass is notified in every case.
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (width > 0 && height > 0) {
                // A new size, or no bitmap after the surface was destroyed, decodes the bitmap for
                // this size. The stored size starts at 0x0, so the first valid size always passes.
                if (viewWidth != width || viewHeight != height || background == null) {
                    viewWidth = width;
                    viewHeight = height;
                    loadBackground(pendingDelay);
                }
            }
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Dropping the bitmap lets the next onSurfaceChanged decode it again.
            background = null;
            System.gc();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Only the transition to visible redraws; hiding does nothing.
            if (visible) {
                drawBackground();
            }
        }

        /**
         * Decodes while holding lock so drawBackground cannot paint during the swap. The draw runs
         * after the lock is released.
         */
        private void loadBackground(int delay) {
            synchronized (lock) {
                Resources res = getResources();
                background = loadScaledBitmap(res, R.drawable.wallpaper, viewWidth, viewHeight);
            }
            drawBackground();
        }
    }
}
