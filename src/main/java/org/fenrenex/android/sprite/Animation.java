package org.fenrenex.android.sprite;

import android.graphics.Canvas;

/**
 * Animations are updated during drawing.
 */
public interface Animation {
	/**
	 * Callback method where the animation has to update the state depending on the time.
	 */
	public void update(Canvas canvas, long now);

	/**
	 * Shall return true if this animation is finished.
	 */
	public boolean isDone(long now);
}
