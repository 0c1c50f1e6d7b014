/*
 * Defines what the sprite manager needs of a drawable object: a position and an origin it can be
 * measured from, a depth used for paint order and hit priority, hit testing, alpha, touch and drag
 * flags, plain and named tags, and an optional tooltip.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.util.Tooltip;

public interface Sprite {

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    public void move(Point delta);

    public void move(int dx, int dy);

    public void setPosition(int x, int y);

    public int getX();

    public int getY();

    public void setDepth(int depth);

    public int getDepth();

    public void setOrigin(int x, int y);

    public Point getOrigin();

    /**
     * SpriteManager compares this with a ten-pixel limit to tell a drag from a long press.
     */
    public int getOriginDistance();

    public Point getPosition();

    public Point getCenter();

    public void shift(int dx, int dy);

    public void draw(Canvas canvas);

    public boolean contains(int x, int y);

    public int getWidth();

    public int getHeight();

    public int getAlpha();

    public void setAlpha(int alpha);

    public boolean isTouchEnabled();

    public void setTouchEnabled(boolean touchEnabled);

    public boolean isDraggable();

    public void setDraggable(boolean draggable);

    public boolean isDragged();

    public void setDragged(boolean dragged);

    public void setTag(Object tag);

    public void setTag(String name, Object tag);

    public Object getTag();

    public Object getTag(String name);

    public Tooltip getTooltip();

}
