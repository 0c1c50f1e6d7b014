package org.fenrenex.android.sprite;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * An animation consisting of an arbitrary number of parallel animations.
 */
public class ParallelAnimation implements Animation {

    public List<Animation> animations;

    public ParallelAnimation() {
        this.animations = new ArrayList<Animation>();
    }

    /**
     * Adds an animation to the list of animations.
     */
    public void addAnimation(Animation animation) {
        animations.add(animation);
    }

    /**
     * Done only when every child is done; an empty list is done at once. The loop uses &= rather
     * than stopping early, so every child's isDone runs each time.
     */
    public boolean isDone(long time) {
        boolean done = true;
        for (Animation animation : animations) {
            done &= animation.isDone(time);
        }
        return done;
    }

    /**
     * Children are updated in the order they were added, all with the same time.
     */
    public void update(Canvas canvas, long time) {
        for (Animation animation : animations) {
            animation.update(canvas, time);
        }
    }
}
