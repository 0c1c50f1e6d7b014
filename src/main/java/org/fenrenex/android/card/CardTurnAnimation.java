/*
 * Flips a card sprite over in two halves of its duration. The angle grows from 0 to π/2, the
 * sprite switches to newCard when edge-on, and the angle then shrinks back to 0. Timing starts at
 * the first update call, so any scheduling delay is not counted, and isDone stays false until
 * update has run.
 */
package org.fenrenex.android.card;

import android.graphics.Canvas;

import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.sprite.Animation;
import org.fenrenex.card.Card;

public class CardTurnAnimation implements Animation
{

    private final CardSprite cardSprite;

    private final int duration;

    private final int halfDuration;

    private final Card newCard;

    /**
     * Ensures the card swap in update happens only once.
     */
    private boolean flipped;

    /**
     * Zero means update has not run yet.
     */
    private long start;

    private static final float HALF_PI = (float) (Math.PI / 2f);

    public CardTurnAnimation(CardSprite cardSprite, Card newCard, int duration)
    {
        this.cardSprite = cardSprite;
        this.newCard = newCard;
        this.duration = duration;
        this.halfDuration = duration / 2;
        flipped = false;
        start = 0;
    }

    @Override
    public boolean isDone(long currentTime)
    {
        if (start > 0)
        {
            long delta = currentTime - start;

            // Snaps the sprite flat with the new card, in case the last frame came before the
            // midpoint.
            if (delta >= duration)
            {
                cardSprite.setAngle(0);
                cardSprite.setCard(newCard);
                return true;
            }
        }

        return false;
    }

    @Override
    public void update(Canvas canvas, long currentTime)
    {
        if (start == 0)
        {
            start = currentTime;
        }

        float angle;

        float delta = currentTime - start;

        if (delta > halfDuration)
        {
            // second half: turn the new card back to flat
            delta -= halfDuration;

            if (!flipped)
            {
                flipped = true;
                cardSprite.setCard(newCard);
            }

            // Example: with duration 400, delta 300 becomes 100 into the second half, giving angle
            // π/4. Overshooting frames are clamped at 0.
            angle = HALF_PI - (delta / (float) halfDuration) * HALF_PI;

            angle = Math.max(0, angle);
        }
        else
        {
            angle = (delta / halfDuration) * HALF_PI;
        }

        cardSprite.setAngle(angle);

    }

    public static final int getDefaultDuration(GamePreferences preferences)
    {
        return preferences.getAnimationDuration(200, 1000);
    }

}
