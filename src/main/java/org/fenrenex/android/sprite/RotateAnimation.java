/*
 * Rotates a sprite linearly from one angle to another over a fixed duration, with timing starting
 * at the first update call.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

public class RotateAnimation implements Animation {
    private final PaintableSprite sprite;

    private final float from;

    private final float to;

    private final int duration;

    private long start;

    public RotateAnimation(PaintableSprite sprite, float from, float to, int duration) {
        this.sprite = sprite;
        this.from = from;
        this.to = to;
        this.duration = duration;

        this.start = 0;
    }

    public Sprite getSprite() {
        return this.sprite;
    }

    public void update(Canvas canvas, long time) {
        if (start == 0) {
            start = time;
        }

        int elapsed = (int) (time - start);
        float angle;
        if (elapsed >= duration) {
            angle = to;
        } else {
            // E.g. from 0 to 90 over 1000 ms, 250 ms elapsed gives 22.5; once elapsed reaches
            // duration the angle is exactly to.
            angle = from + (to - from) * elapsed / duration;
        }
        sprite.setRotation(angle);
    }

    public boolean isDone(long time) {
        return start != 0 && time - start >= duration;
    }

}
