/*
 * Holds the sprites of a scene and draws them in depth order each frame. Between frames it runs
 * scheduled animations and queued tasks, and it turns touch events into drag, click and tooltip
 * callbacks. Each scheduled animation or queued task pauses the throttled executor once, and each
 * is matched by one resume when the animation stops or the task runs, so pauses and resumes stay
 * balanced. drawFrame either runs one queued task, only when no animation is active, or advances
 * all animations; it then paints and requests another frame while work remains. Only one sprite is
 * dragged at a time.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.fenrenex.android.card.CardSprite;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.execute.ThrottledExecutor;

public class SpriteManager {

    private final ThrottledExecutor executor;

    /**
     * Re-sorted by ascending depth in every drawFrame.
     */
    private final List<Sprite> sprites;

    private boolean dragEnabled;

    private final EventHelper<SpriteListener> helper;

    private Sprite draggedSprite;

    /**
     * When false, a touch does not start a drag while any animation runs; it starts out true.
     */
    private boolean dragInAnimation;

    /**
     * Non-draggable sprite pressed on ACTION_DOWN; a click fires only if ACTION_UP lands on the
     * same sprite.
     */
    private Sprite clickSprite;

    /**
     * Sprite position minus touch point at drag start, added to each move so the grip point stays
     * under the finger.
     */
    private final Point dragOffset;

    /**
     * Sprites moved along with the dragged one; cleared at each drag start, so links are added
     * after the drag begins, e.g. from dragStarted.
     */
    private final List<Sprite> dragLinkedSprites;

    private final List<ScheduledAnimation> animations;

    private final List<ScheduledAnimation> tempAnims;

    /**
     * Run one per frame in FIFO order, and only while no animation is active.
     */
    private final List<Runnable> pendingTasks;

    /**
     * Set at drag start and cleared once the sprite moves more than LONG_CLICK_DIST from its
     * origin.
     */
    private boolean possibleLongClick;

    /**
     * Milliseconds between down and up after which an unmoved press counts as a long press.
     */
    private static final long LONG_CLICK = 1500;

    private static final int LONG_CLICK_DIST = 10;

    /**
     * A sprite whose tag is this very object gets a line logged to stderr each time it is painted.
     */
    public static Object DEBUG_TAG = new Object();

    /**
     * Ascending depth, so a higher depth paints later and ends up on top.
     */
    private static final Comparator<Sprite> DEPTH_COMPARATOR = new Comparator<Sprite>() {
        public int compare(Sprite o1, Sprite o2) {
            int d1 = o1.getDepth();
            int d2 = o2.getDepth();

            if (d1 < d2) {
                return -1;
            } else if (d1 > d2) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public SpriteManager(ThrottledExecutor executor) {
        this.executor = executor;
        this.sprites = new ArrayList<Sprite>();
        this.animations = new ArrayList<ScheduledAnimation>();
        this.tempAnims = new ArrayList<ScheduledAnimation>();

        this.helper = new EventHelper<SpriteListener>(SpriteListener.class);

        this.dragOffset = new Point();
        this.dragLinkedSprites = new ArrayList<Sprite>();

        this.pendingTasks = new ArrayList<Runnable>();
        this.dragInAnimation = true;
    }

    public Subscription subscribeSpriteListener(SpriteListener spriteListener) {
        return helper.subscribe(spriteListener);
    }

    public void addSprite(Sprite sprite) {
        sprites.add(sprite);
    }

    public void removeSprite(Sprite sprite) {
        sprites.remove(sprite);
    }

    /**
     * startTime 0 means now, values below 60000 are delays in ms from now, and larger values are
     * absolute epoch milliseconds; e.g. 500 starts half a second from now.
     */
    public void scheduleAnimation(Animation animation, Runnable runWhenDone, long startTime) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        } else if (startTime < 60000) {
            startTime += System.currentTimeMillis();
        }

        animations.add(new ScheduledAnimation(animation, runWhenDone, startTime));
        // Balanced by the resume in stopAnimation.
        executor.pause();
        SpriteListener listener = helper.getDelegate();
        // Requests a frame so that drawFrame starts advancing the animation.
        listener.renderRequested();
    }

    /**
     * Matches by identity and stops only the first match, running its runWhenDone immediately.
     */
    public boolean stopAnimation(Animation animation) {
        for (ScheduledAnimation scheduledAnimation : animations) {
            if (scheduledAnimation.getAnimation() == animation) {
                stopAnimation(scheduledAnimation);
                return true;
            }
        }
        return false;
    }

    private void stopAnimation(ScheduledAnimation scheduledAnimation) {
        // The remove check keeps a second stop of the same animation from running its callback or
        // resuming the executor again.
        if (animations.remove(scheduledAnimation)) {
            Runnable runWhenDone = scheduledAnimation.getRunWhenDone();
            if (runWhenDone != null) {
                runWhenDone.run();
            }
            executor.resume();
        }
    }

    public void queueTask(Runnable task) {
        pendingTasks.add(task);
        executor.pause();
        // A frame is requested only for the first task with no animation running; otherwise
        // drawFrame is already requesting frames while work remains.
        if (animations.isEmpty() && pendingTasks.size() == 1) {
            SpriteListener listener = helper.getDelegate();
            listener.renderRequested();
        }
    }

    public void drawFrame(Canvas canvas) {
        long now = System.currentTimeMillis();
        // Tasks wait until every animation has finished, and only one runs per frame.
        if (animations.isEmpty()) {
            if (!pendingTasks.isEmpty()) {
                Runnable r = pendingTasks.remove(0);
                r.run();
                // enable the render thread again *after* the runnable is done since the runnable
                // might be starting new animations...
                executor.resume();
            }
        } else {
            // Animations whose start time is still ahead are skipped; their own timers begin at
            // the first update, so a delayed start shifts the whole animation.
            for (ScheduledAnimation scheduledAnimation : animations) {
                if (now >= scheduledAnimation.getStart()) {
                    scheduledAnimation.getAnimation().update(canvas, now);
                }
            }

            // create a copy for iteration since during iteration a callback might change the list
            tempAnims.clear();
            tempAnims.addAll(animations);
            for (ScheduledAnimation scheduledAnimation : tempAnims) {
                if (scheduledAnimation.getAnimation().isDone(now)) {
                    stopAnimation(scheduledAnimation);
                }
            }
        }
        // Sorting each frame picks up depth changes made by animations or tasks; the sort is
        // stable, so equal depths keep insertion order.
        Collections.sort(sprites, DEPTH_COMPARATOR);

        for (Sprite sprite : sprites) {
            if (sprite.isEnabled()) {
                if (DEBUG_TAG == sprite.getTag()) {
                    System.err.println("Painting sprite " + sprite + "/" + System.identityHashCode(sprite)
                            + " at " + sprite.getPosition());
                }
                sprite.draw(canvas);
            }
        }

        // Keeps the frame loop going while work is left; the frame after the last item requests
        // nothing more.
        if (!animations.isEmpty() || !pendingTasks.isEmpty()) {
            SpriteListener listener = helper.getDelegate();
            listener.renderRequested();
        }
    }

    /**
     * Returns true when the event was taken as a sprite press, drag or click.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            // A draggable sprite starts a drag unless animations block it, yet the event is
            // consumed either way; a non-draggable one becomes the click candidate.
            case MotionEvent.ACTION_DOWN: {
                clickSprite = null;

                Sprite sprite = findTopSprite(x, y);

                if (sprite != null) {
                    if (sprite.isDraggable()) {
                        if (dragInAnimation || !isAnimating()) {
                            possibleLongClick = true;
                            startDrag(sprite, x, y);
                        }
                    } else {
                        clickSprite = sprite;
                    }
                    return true;
                }
            }
                break;

            case MotionEvent.ACTION_MOVE: {
                if (draggedSprite != null) {
                    if (draggedSprite.getOriginDistance() > LONG_CLICK_DIST) {
                        possibleLongClick = false;
                    }
                    // Adding the offset places the sprite relative to the finger rather than
                    // snapping its corner to it.
                    drag(event, x + dragOffset.x, y + dragOffset.y);
                    return true;
                }
            }
                break;

            case MotionEvent.ACTION_UP: {
                if (draggedSprite != null) {
                    // Long press: held over LONG_CLICK ms, never moved beyond LONG_CLICK_DIST, and
                    // the sprite has a tooltip; this aborts the drag and shows the tooltip instead
                    // of finishing the drag.
                    if (event.getEventTime() - event.getDownTime() > LONG_CLICK && possibleLongClick
                            && draggedSprite.getTooltip() != null) {
                        showTooltip();
                    } else {
                        endDrag();
                    }
                    return true;
                } else if (clickSprite != null) {
                    // A different sprite under the release point leaves the event unconsumed;
                    // clickSprite is then cleared on the next ACTION_DOWN.
                    if (findTopNonDraggableSprite(x, y) == clickSprite) {
                        SpriteListener spriteListener = helper.getDelegate();
                        spriteListener.spriteClicked(clickSprite);
                        clickSprite = null;
                        return true;
                    }

                }
            }
                break;

            case MotionEvent.ACTION_CANCEL: {
                clickSprite = null;
                if (draggedSprite != null) {
                    abortDrag();
                    return true;
                }
            }
                break;
        }

        return false;
    }

    /**
     * Picks the highest depth among touch-enabled sprites containing the point, or null. On equal
     * depth the sprite later in the list, painted on top, wins, because the scan runs backwards
     * and only a strictly greater depth replaces it.
     */
    private Sprite findTopSprite(int x, int y) {
        Sprite ret = null;
        int depth = Integer.MIN_VALUE;
        for (int idx = sprites.size() - 1; idx >= 0; --idx) {
            Sprite sprite = sprites.get(idx);
            if (sprite.isTouchEnabled() && sprite.contains(x, y)) {
                if (ret == null || depth < sprite.getDepth()) {
                    ret = sprite;
                    depth = sprite.getDepth();
                }
            }
        }

        return ret;
    }

    /**
     * Skipping draggable sprites lets a click target lying under a draggable one still be found.
     */
    private Sprite findTopNonDraggableSprite(int x, int y) {
        Sprite ret = null;
        int depth = Integer.MIN_VALUE;
        for (int idx = sprites.size() - 1; idx >= 0; --idx) {
            Sprite sprite = sprites.get(idx);
            if (sprite.isTouchEnabled() && !sprite.isDraggable() && sprite.contains(x, y)) {
                if (ret == null || depth < sprite.getDepth()) {
                    ret = sprite;
                    depth = sprite.getDepth();
                }
            }
        }

        return ret;
    }

    private void startDrag(Sprite sprite, int x, int y) {
        draggedSprite = sprite;
        dragLinkedSprites.clear();
        draggedSprite.setDragged(true);
        Point pos = sprite.getPosition();
        // E.g. a sprite at (100, 50) touched at (110, 60) gives offset (-10, -10), so a move to
        // (200, 200) puts it at (190, 190).
        dragOffset.set(pos.x - x, pos.y - y);

        SpriteListener spriteListener = helper.getDelegate();
        spriteListener.dragStarted(sprite);
        spriteListener.renderRequested();
    }

    public void addDragLinkedSprite(Sprite sprite) {
        dragLinkedSprites.add(sprite);
    }

    private void drag(MotionEvent event, int x, int y) {
        draggedSprite.setPosition(x, y);
        Point orig = draggedSprite.getOrigin();
        // Each linked sprite keeps the same displacement from its origin as the dragged one:
        // origin (100, 100) dragged to (130, 120) moves a linked sprite with origin (100, 140) to
        // (130, 160).
        for (int i = 0, n = dragLinkedSprites.size(); i < n; ++i) {
            Sprite sprite = dragLinkedSprites.get(i);
            Point here = sprite.getOrigin();
            sprite.setPosition(here.x - orig.x + x, here.y - orig.y + y);
        }

        SpriteListener spriteListener = helper.getDelegate();
        // Listeners get the raw touch point, not the sprite position.
        spriteListener.dragged(draggedSprite, (int) event.getX(), (int) event.getY());
        spriteListener.renderRequested();
    }

    private void endDrag() {
        draggedSprite.setDragged(false);

        SpriteListener spriteListener = helper.getDelegate();
        spriteListener.dragDone(draggedSprite);
        draggedSprite = null;
        spriteListener.renderRequested();
    }

    /**
     * Reports dragAborted rather than dragDone before showing the tooltip.
     */
    private void showTooltip() {
        Tooltip tooltip = draggedSprite.getTooltip();
        if (tooltip != null) {
            draggedSprite.setDragged(false);
            SpriteListener spriteListener = helper.getDelegate();
            System.err.println("calling dragAborted");
            spriteListener.dragAborted(draggedSprite);
            draggedSprite = null;
            spriteListener.renderRequested();

            spriteListener.showTooltip(tooltip);
        }
    }

    /**
     * Does nothing when no drag is active.
     */
    public void abortDrag() {
        if (draggedSprite != null) {
            draggedSprite.setDragged(false);
            SpriteListener spriteListener = helper.getDelegate();
            spriteListener.dragAborted(draggedSprite);
            draggedSprite = null;
            spriteListener.renderRequested();
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * Turning dragging off cancels a drag in progress.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        if (!dragEnabled && draggedSprite != null) {
            abortDrag();
        }
    }

    /**
     * Wraps removal in a Runnable that can serve as an animation's runWhenDone or as a queued
     * task.
     */
    public Runnable removeSpriteAction(final Sprite sprite) {
        return new Runnable() {
            public void run() {
                removeSprite(sprite);
            }
        };
    }

    /**
     * Resumes the executor once per outstanding animation and task to balance their pauses, then
     * drops them without running any runWhenDone callback.
     */
    public void dispose() {
        for (int i = 0, n = animations.size() + pendingTasks.size(); i < n; i++) {
            executor.resume();
        }
        animations.clear();
        pendingTasks.clear();
    }

    public boolean isAnimating() {
        return !animations.isEmpty();
    }

    public boolean isDragInAnimation() {
        return dragInAnimation;
    }

    public void setDragInAnimation(boolean dragInAnimation) {
        this.dragInAnimation = dragInAnimation;
    }

    public boolean containsSprite(CardSprite sprite) {
        return sprites.contains(sprite);
    }

    /**
     * Pairs an animation with its absolute start time in epoch milliseconds and an optional
     * completion callback.
     */
    private class ScheduledAnimation {

        private final long start;

        private final Animation animation;

        private final Runnable runWhenDone;

        public ScheduledAnimation(Animation animation, Runnable runWhenDone, long start) {
            this.start = start;
            this.animation = animation;
            this.runWhenDone = runWhenDone;
        }

        public Animation getAnimation() {
            return animation;
        }

        public Runnable getRunWhenDone() {
            return runWhenDone;
        }

        public long getStart() {
            return start;
        }
    }
}
