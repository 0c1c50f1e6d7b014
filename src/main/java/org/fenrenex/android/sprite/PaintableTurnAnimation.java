/*
 * Turns a sprite over about its Y axis. The angle rises from 0 to a right angle over the first
 * half of the duration, the new paintable is swapped in once past the midpoint, and the angle
 * falls back to 0. Timing starts at the first update call.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

import org.fenrenex.android.paintable.Paintable;

public class PaintableTurnAnimation implements Animation {
    private final PaintableSprite sprite;

    private final Paintable newPaintable;

    private final int duration;

    private final int halfDuration;

    /**
     * Set at the midpoint swap so the paintable is replaced only once.
     */
    private boolean flipped;

    private long start;

    private static final float HALF_PI = 0.5f * (float) Math.PI;

    public PaintableTurnAnimation(PaintableSprite sprite, Paintable newPaintable, int duration) {
        this.sprite = sprite;
        this.newPaintable = newPaintable;
        this.duration = duration;
        this.halfDuration = duration / 2;

        this.flipped = false;
        this.start = 0;
    }

    public boolean isDone(long time) {
        // Also forces the end state, because the last update may land before the full duration.
        if (start > 0 && time - start >= duration) {
            sprite.setYAxisAngle(0);
            sprite.setPaintable(newPaintable);
            return true;
        } else {
            return false;
        }
    }

    public void update(Canvas canvas, long time) {
        if (start == 0) {
            start = time;
        }

        float fraction = time - start;
        float angle;
        if (fraction > halfDuration) {
            angle = fraction - halfDuration;

            if (!flipped) {
                flipped = true;
                sprite.setPaintable(newPaintable);
            }

            // E.g. duration 400: at 300 ms the angle is π/2 − 100/200·π/2 = π/4, and past 400 ms
            // it clamps at 0.
            angle = Math.max(0, HALF_PI - angle / halfDuration * HALF_PI);
        } else {
            angle = fraction / halfDuration * HALF_PI;
        }
        sprite.setYAxisAngle(angle);
    }

}
