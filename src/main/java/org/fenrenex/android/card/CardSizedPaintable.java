/*
 * Wrapper that fits another paintable inside the deck's card size, less minBorder. The inner
 * paintable keeps its intrinsic size when it fits and is shrunk with its aspect ratio kept when it
 * does not. Every size query and paint first rechecks the deck size, so the fit follows deck
 * resizes.
 */
package org.fenrenex.android.card;

import android.graphics.Canvas;

import org.fenrenex.android.paintable.AbstractPaintable;
import org.fenrenex.android.paintable.Paintable;

public class CardSizedPaintable extends AbstractPaintable {

    private final Deck deck;

    private final Paintable paintable;

    private final int minBorder;

    private int dWidth;

    private int dHeight;

    private int width;

    private int height;

    public CardSizedPaintable(Deck deck, Paintable paintable, int minBorder) {
        super();
        this.deck = deck;
        this.paintable = paintable;
        this.minBorder = minBorder;
        updateSize();
    }

    private void updateSize() {
        // dWidth and dHeight cache the last deck size and start at 0, so a 0x0 deck never triggers
        // a calculation and the size stays 0x0.
        if (deck.getWidth() != dWidth || deck.getHeight() != dHeight) {
            dWidth = deck.getWidth();
            dHeight = deck.getHeight();
            // minBorder is taken once from each dimension, not once per side.
            int maxWidth = dWidth - minBorder;
            int maxHeight = dHeight - minBorder;
            int intWidth = paintable.getIntrinsicWidth();
            int intHeight = paintable.getIntrinsicHeight();
            if (maxWidth >= paintable.getIntrinsicWidth() && maxHeight >= paintable.getIntrinsicHeight()) {
                width = intWidth;
                height = intHeight;
                paintable.resetSize();
            } else {
                // For example a deck of 100x150 with border 10 allows 90x140; a 120x60 paintable
                // scales by min(0.75, 2.33) = 0.75 to 90x45.
                float xScale = Math.min(maxWidth / (float) intWidth, maxHeight / (float) intHeight);
                width = (int) (xScale * intWidth);
                height = (int) (xScale * intHeight);
                paintable.setSize(width, height);
            }
        }
        // This runs even when the cached size still holds, so this wrapper's own size always
        // matches the computed fit.
        setSize(width, height);
    }

    @Override
    public int getIntrinsicHeight() {
        updateSize();
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        updateSize();
        return width;
    }

    @Override
    public void paint(Canvas canvas, int x, int y, int alpha) {
        updateSize();
        paintable.paint(canvas, x, y, alpha);
    }
}
