package org.fenrenex.android.sprite;

/**
 * Interface of a drag listener for sprites.
 */
public interface DragListener {
	/**
	 * Called when a sprite is dropped.
	 */
	public void dropped(Sprite sprite);
}
