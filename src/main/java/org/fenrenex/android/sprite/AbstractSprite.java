/*
 * Holds the state shared by sprites: a current position, a separate origin, depth, enable and
 * touch flags, drag state, a tooltip, a y offset and a lazily created tag map. Subclasses supply
 * size, drawing, hit testing and alpha. move and shift set position and origin together, while
 * setPosition changes only the position. moveToOrigin can therefore return the sprite to where it
 * was last moved, and getOriginDistance measures how far it has strayed.
 */
package org.fenrenex.android.sprite;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

import org.fenrenex.android.util.Tooltip;

/**
 * Base class for sprites.
 */
public abstract class AbstractSprite implements Sprite {

	/** Default tag when no key was specified. */
	public static final String DEFAULT_TAG = "DEF";

	public static final int MAX_TAGS = 8;

	/**
	 * Created on the first setTag; getTag returns null for every key until then.
	 */
	private Map<String, Object> tags;

	private boolean draggable;

	private final Point pos = new Point();
	private final Point origin = new Point();
	private int depth;
	private boolean enabled = true;
	private boolean touchEnabled = true;
	private boolean dragged;
	private int yOffset;

	private Tooltip tooltip;

	/**
	 * Copies only position, origin, depth and enabled; tags, drag and touch flags, tooltip and y
	 * offset keep their own values.
	 */
	protected void set(AbstractSprite other) {
		pos.set(other.pos.x, other.pos.y);
		origin.set(other.origin.x, other.origin.y);
		depth = other.depth;
		enabled = other.enabled;
	}

	@Override
	public int getX() {
		return pos.x;
	}

	@Override
	public int getY() {
		return pos.y;
	}

	@Override
	public Point getPosition() {
		return new Point(pos.x, pos.y);
	}

	@Override
	public Point getOrigin() {
		return new Point(origin.x, origin.y);
	}

	@Override
	public Point getCenter() {
		// Integer halves, so a width of 75 adds 37.
		return new Point(pos.x + getWidth() / 2, pos.y + getHeight() / 2);
	}

	public void moveToOrigin() {
		pos.set(origin.x, origin.y);
	}

	@Override
	public void setPosition(int x, int y) {
		pos.set(x, y);
	}

	@Override
	public void setOrigin(int x, int y) {
		origin.set(x, y);
	}

	@Override
	public void move(int x, int y) {
		setPosition(x, y);
		origin.set(x, y);
	}

	@Override
	public void move(Point pos) {
		move(pos.x, pos.y);
	}

	@Override
	public void shift(int dx, int dy) {
		// Goes through move, so the origin shifts along with the position.
		move(pos.x + dx, pos.y + dy);
	}

	@Override
	public boolean isDraggable() {
		return draggable;
	}

	@Override
	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	@Override
	public void setDragged(boolean dragged) {
		this.dragged = dragged;
	}

	@Override
	public boolean isDragged() {
		return dragged;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isTouchEnabled() {
		// A disabled sprite never takes touches, whatever its own touch flag says.
		return enabled && touchEnabled;
	}

	@Override
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	@Override
	public void setTag(String key, Object tag) {
		if (tags == null) {
			tags = new HashMap<String, Object>();
		}
		tags.put(key, tag);
	}

	@Override
	public Object getTag(String key) {
		return tags == null ? null : tags.get(key);
	}

	@Override
	public void setTag(Object tag) {
		setTag(DEFAULT_TAG, tag);
	}

	@Override
	public Object getTag() {
		return getTag(DEFAULT_TAG);
	}

	@Override
	public String toString() {
		return "AbstractSprite[x=" + pos.x + ",y=" + pos.y + "]";
	}

	public void setTooltip(Tooltip tip) {
		this.tooltip = tip;
	}

	@Override
	public Tooltip getTooltip() {
		return tooltip;
	}

	@Override
	public int getOriginDistance() {
		// Euclidean distance truncated to int: a position 3 across and 4 down from the origin
		// gives 5.
		return (int) PointF.length(pos.x - origin.x, pos.y - origin.y);
	}

	public int getYOffset() {
		return yOffset;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}

}
