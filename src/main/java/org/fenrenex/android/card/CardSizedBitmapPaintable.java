/*
 * Paintable whose natural size is the deck's card size. It draws a bitmap scaled by the factor
 * that fits a card into the current size, centred in that area. Bitmaps bigger or smaller than a
 * card therefore keep their size relative to the card.
 */
package org.fenrenex.android.card;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.fenrenex.android.paintable.AbstractPaintable;

public class CardSizedBitmapPaintable extends AbstractPaintable {

    private final Deck deck;

    private final Bitmap bitmap;

    private final Paint paint;

    private final Rect dstRect;

    private final Rect srcRect;

    public CardSizedBitmapPaintable(Deck deck, Bitmap bitmap) {
        super();
        this.deck = deck;
        this.bitmap = bitmap;
        this.paint = new Paint();
        this.srcRect = new Rect();
        this.dstRect = new Rect();
    }

    public int getIntrinsicHeight() {
        return deck.getHeight();
    }

    public int getIntrinsicWidth() {
        return deck.getWidth();
    }

    public void paint(Canvas canvas, int x, int y, int alpha) {
        int width = getWidth();
        int height = getHeight();
        // The factor is the smaller of the width and height ratios; for example deck 100x150, size
        // 50x100 gives 0.5, so an 80x40 bitmap draws as 40x20 at x+5, y+40.
        float xScale = Math.min((float) width / deck.getWidth(), (float) height / deck.getHeight());
        int w = (int) (xScale * bitmap.getWidth());
        int h = (int) (xScale * bitmap.getHeight());
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int left = x + (width - w) / 2;
        int top = y + (height - h) / 2;
        dstRect.set(left, top, left + w, top + h);
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }
}
