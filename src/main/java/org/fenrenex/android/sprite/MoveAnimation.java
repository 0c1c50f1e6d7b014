/*
 * Moves a sprite in a straight line from one point to another over duration milliseconds, timed
 * from its first update. It leaves the sprite's origin alone unless updateOrigin is set, in which
 * case the origin moves along. calcDuration turns a speed into that duration.
 */
package org.fenrenex.android.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

public class MoveAnimation implements Animation {
    private long start;
    private final Sprite sprite;
    private final Point from;
    private final Point to;
    private final int duration;
    private boolean updateOrigin;

    /**
     * Calculates the duration of an animation for the given speed, scaled relative to a screen
     * width of 480 pixels.
     */
    public static int calcDuration(Context context, Point from, Point to, int pixelPerSecond) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int dx = from.x - to.x;
        int dy = from.y - to.y;
        // The distance is truncated before scaling: from (0,0) to (300,400) at 1000 pixels per
        // second gives 500 ms, and a 960-pixel-wide screen then halves that to 250.
        int result = (int) Math.sqrt(dx * dx + dy * dy) * 1000 / pixelPerSecond;
        return result * 480 / width;
    }

    public static MoveAnimation moveAnimationBySpeed(Context context, Sprite sprite, Point from,
            Point to, int pixelsPerSecond) {
        int duration = calcDuration(context, from, to, pixelsPerSecond);
        return new MoveAnimation(sprite, from, to, duration);
    }

    public MoveAnimation(Sprite sprite, Point from, Point to, int duration) {
        this.sprite = sprite;
        // Copies both points, so later changes to the caller's points do not alter the path.
        this.from = new Point(from);
        this.to = new Point(to);
        this.duration = duration;
        this.start = 0;
    }

    public void setUpdateOrigin(boolean updateOrigin) {
        this.updateOrigin = updateOrigin;
    }

    public Sprite getSprite() {
        return sprite;
    }

    protected Point getFrom() {
        return from;
    }

    protected Point getTo() {
        return to;
    }

    @Override
    public void update(Canvas canvas, long now) {
        if (start == 0) {
            start = now;
        }
        int delta = (int) (now - start);

        // From the duration on, the sprite sits exactly on the target; a duration of 0 jumps there
        // on the first update.
        int xpos = (delta >= duration) ? to.x : from.x + (to.x - from.x) * delta / duration;

        int ypos = (delta >= duration) ? to.y : from.y + (to.y - from.y) * delta / duration;

        if (updateOrigin) {
            sprite.move(xpos, ypos);
        } else {
            sprite.setPosition(xpos, ypos);
        }
    }

    @Override
    public boolean isDone(long now) {
        return start != 0 && now - start >= duration;
    }

}
