/*
 * Fades a sprite's alpha linearly from the start value to the end value over duration
 * milliseconds, timed from its first update.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

/**
 * Animation for alpha fading.
 */
public class FadeAnimation implements Animation {

	private long start;
	private final Sprite sprite;
	private final int startAlpha, endAlpha;
	private final int duration;

	public FadeAnimation(Sprite sprite, int startAlpha, int endAlpha, int duration) {
		this.sprite = sprite;
		this.startAlpha = startAlpha;
		this.endAlpha = endAlpha;
		this.duration = duration;
		this.start = 0;
	}

	@Override
	public boolean isDone(long now) {
		return start != 0 && now - start >= duration;
	}

	@Override
	public void update(Canvas canvas, long now) {
		if (start == 0) {
			start = now;
		}
		int delta = (int) (now - start);

		// Fading 255 to 0 over 500 ms gives 255 + (-255 * 250) / 500 = 128 at 250 ms, and exactly
		// endAlpha from 500 ms on.
		int alpha = (delta >= duration) ? endAlpha : startAlpha + (endAlpha - startAlpha) * delta
				/ duration;

		sprite.setAlpha(alpha);
	}

}
