/*
 * Draws digit strings from a bitmap holding the glyphs 0 to 9 in one row, left to right. Each
 * glyph is glyphWidths[digit] wide, with spacing pixels between glyphs, measured on the original
 * image and scaled to the loaded bitmap's width. Glyphs are drawn fontSize high with their top at y.
 */
package com.torneto.snakeonscreen.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapFont {
    Bitmap image;
    int[] glyphWidths, glyphStarts;
    int fontSize, spacing;
    float scale;
    Rect srcRect = new Rect(), dstRect = new Rect();

    public BitmapFont(Bitmap image, int[] glyphWidths, int fontSize, int spacing) {
        this.image = image;
        this.glyphWidths = glyphWidths;
        this.fontSize = fontSize;
        this.spacing = spacing;
        glyphStarts = new int[glyphWidths.length];
        int total = 0;
        for (int i = 0; i < glyphWidths.length; i++) {
            glyphStarts[i] = total;
            total += glyphWidths[i] + spacing;
        }
        scale = image.getWidth() / (float) (total - spacing);
    }

    public void draw(Canvas canvas, String text, int x, int y) {
        // Original-image pixels to screen pixels.
        float k = scale * fontSize / image.getHeight();
        for (int i = 0; i < text.length(); i++) {
            int g = text.charAt(i) - '0';
            srcRect.set((int) (glyphStarts[g] * scale), 0, (int) ((glyphStarts[g] + glyphWidths[g]) * scale), image.getHeight());
            dstRect.set(x, y, x + (int) (glyphWidths[g] * k), y + fontSize);
            canvas.drawBitmap(image, srcRect, dstRect, null);
            x += (int) ((glyphWidths[g] + spacing) * k);
        }
    }
}
