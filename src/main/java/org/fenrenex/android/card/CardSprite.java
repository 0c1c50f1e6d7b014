/*
 * Sprite that draws one card through its deck, with its own angle, alpha, drop-shadow alpha and
 * colour shade. The deck supplies every sprite's width and height, so all cards share one size.
 * draw builds the colour filter from the shade, scales the shadow by the card's alpha, and hands
 * the final position to the deck. A null card draws nothing.
 */
package org.fenrenex.android.card;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;

import org.fenrenex.android.sprite.AbstractSprite;
import org.fenrenex.card.Card;

public class CardSprite extends AbstractSprite implements Cloneable {

    /**
     * LightingColorFilter multiplies each channel by this colour and adds nothing.
     */
    private static final ColorFilter INVERTED_FILTER = new LightingColorFilter(0xffcccccc, 0);

    private static final boolean DEPTH_DEBUG = false;

    private final Deck deck;

    private Card card;

    private int alpha;

    private int dropShadowAlpha;

    private float angle;

    private final Paint paint;

    private int shade;

    public CardSprite(Deck deck, Card card) {
        this.deck = deck;
        this.card = card;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(14);
        alpha = 255;
        shade = 0xffffffff;
    }

    protected Deck getDeck() {
        return deck;
    }

    public Object clone() {
        // A new sprite gets fresh defaults for paint, alpha and shade. Only the angle is copied
        // here, and the inherited state comes from set.
        CardSprite clone = new CardSprite(deck, card);
        clone.angle = angle;
        clone.set(this);
        return clone;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public Card getCard() {
        return card;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public boolean contains(int x, int y) {
        Point pos = getPosition();
        int dx = x - pos.x;
        int dy = y - pos.y;
        // Hit test on the half-open box from the current position to position plus card width and
        // height, so the right and bottom edges miss.
        return dx >= 0 && dy >= 0 && dx < getWidth() && dy < getHeight();
    }

    /**
     * Same hit test as contains, but measured from getOrigin instead of the current position.
     */
    public boolean originContains(int x, int y) {
        Point pos = getOrigin();
        int dx = x - pos.x;
        int dy = y - pos.y;
        return dx >= 0 && dy >= 0 && dx < getWidth() && dy < getHeight();
    }

    public void setInverted(boolean status) {
        if (status)
            paint.setColorFilter(INVERTED_FILTER);
        else
            paint.setColorFilter(null);
    }

    public void setDropShadowAlpha(int alpha) {
        this.dropShadowAlpha = alpha;
    }

    @Override
    public void draw(Canvas canvas) {
        if (card == null)
            return;
        Point pos = getPosition();
        // The shadow fades with the card; for example drop-shadow alpha 128 at card alpha 128
        // gives 16384/255 = 64.
        int shadowAlpha = dropShadowAlpha * alpha / 255;
        // An all-ones shade is the no-shade marker and clears the filter. Any other shade builds a
        // new multiplying filter on each draw.
        if (shade == 0xffffffff) {
            paint.setColorFilter(null);
        } else {
            paint.setColorFilter(new LightingColorFilter(shade, 0));
        }
        // getYOffset shifts only the drawn y, not the position used by contains.
        deck.drawCard(canvas, card, pos.x, pos.y + getYOffset(), paint, angle, alpha, shadowAlpha);
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getHeight() {
        return deck.getHeight();
    }

    public int getWidth() {
        return deck.getWidth();
    }

    public void setShade(int shade) {
        this.shade = shade;
    }

    /**
     * This restores the no-shade marker that draw checks for.
     */
    public void clearShade() {
        shade = 0xffffffff;
    }

    public String toString() {
        Point pos = getPosition();
        Point orig = getOrigin();
        return "CardSprite[" + "card=" + card + ","
                + "pos=" + pos.x + "," + pos.y + ","
                + "orig=" + orig.x + "," + orig.y + ","
                + "w=" + getWidth() + ","
                + "h=" + getHeight() + ","
                + "depth=" + getDepth() + ","
                + "alpha=" + alpha + "]";
    }
}
