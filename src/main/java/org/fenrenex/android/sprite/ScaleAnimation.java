/*
 * Scales a text sprite linearly between two factors over a fixed duration, timing from its first
 * update call; isDone stays false until update has run once.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

public class ScaleAnimation implements Animation {
    private final TextSprite sprite;

    private final float startScale;

    private final float endScale;

    private final int duration;

    /**
     * Zero means not started yet.
     */
    private long start;

    public ScaleAnimation(TextSprite sprite, float startScale, float endScale, int duration) {
        this.sprite = sprite;
        this.startScale = startScale;
        this.endScale = endScale;
        this.duration = duration;

        this.start = 0;
    }

    public boolean isDone(long time) {
        return start != 0 && time - start >= duration;
    }

    public void update(Canvas canvas, long time) {
        if (start == 0) {
            start = time;
        }

        int elapsed = (int) (time - start);
        float scale;
        if (elapsed >= duration) {
            scale = endScale;
        } else {
            // E.g. from 1 to 2 over 500 ms, 100 ms elapsed gives 1.2.
            scale = startScale + (endScale - startScale) * elapsed / duration;
        }
        sprite.setScale(scale);
    }
}
