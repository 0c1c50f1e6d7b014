/*
 * Animation that cross-fades one card face into another on a single sprite. The constructor adds a
 * temporary copy showing the old card just above the real sprite, then switches the real sprite to
 * the new card. Each update keeps the copy on top of the real sprite and fades it out, and isDone
 * removes the copy once the duration has passed.
 */
package org.fenrenex.android.card;

import android.graphics.Canvas;

import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.sprite.Animation;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.card.Card;

public class CardMorphAnimation implements Animation {

    public static final int getDefaultDuration(GamePreferences prefs) {
        return prefs.getAnimationDuration(200, 1000);
    }

    private final SpriteManager spriteManager;

    private final CardSprite cardSprite;

    private final CardSprite tmpSprite;

    private final int duration;

    private long start;

    public CardMorphAnimation(SpriteManager spriteManager, CardSprite cardSprite, Card from, Card to, int duration) {
        super();
        this.spriteManager = spriteManager;
        this.cardSprite = cardSprite;
        // The copy sits one depth level above the original so the old face covers the new one
        // until it fades.
        this.tmpSprite = (CardSprite) cardSprite.clone();
        tmpSprite.setCard(from);
        tmpSprite.setDepth(cardSprite.getDepth() + 1);
        tmpSprite.setAlpha(255);
        tmpSprite.setEnabled(true);
        spriteManager.addSprite(tmpSprite);
        cardSprite.setCard(to);
        this.duration = duration;
        this.start = 0;
    }

    public boolean isDone(long time) {
        // start stays 0 until the first update, so before any frame is drawn this always returns
        // false.
        if (start > 0 && time - start >= duration) {
            spriteManager.removeSprite(tmpSprite);
            return true;
        } else {
            return false;
        }
    }

    public void update(Canvas canvas, long time) {
        // The timer starts at the first frame drawn, not at construction.
        if (start == 0) {
            start = time;
        }
        tmpSprite.move(cardSprite.getX(), cardSprite.getY());
        // Only the elapsed time is cast, then integer math runs; for example duration 200 and 100
        // ms elapsed gives 255 - 25500/200 = 255 - 127 = 128, and the result is clamped to 0 once
        // elapsed time reaches the duration.
        int alpha = 255 - Math.min(255, (int) (time - start) * 255 / duration);
        tmpSprite.setAlpha(alpha);
    }

}
