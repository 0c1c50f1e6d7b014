/*
 * Moves a card like its base class while fading the card's drop shadow in with distance from the
 * nearer of its origin and target, then clears the shadow once the move is done.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.card.CardSprite;

/**
 * Card move animation that fades the drop shadow in and out while the card moves.
 */
public class CardMoveAnimation extends MoveAnimation {

	public CardMoveAnimation(CardSprite card, Point from, Point to, int duration) {
		super(card, from, to, duration);
	}

	@Override
	public void update(Canvas canvas, long now) {
		super.update(canvas, now);
		CardSprite card = (CardSprite) getSprite();
		Point origin = card.getOrigin();
		Point to = getTo();

		Point pos = card.getPosition();
		int distance = Math.min(
				Math.abs(pos.x - origin.x) + Math.abs(pos.y - origin.y),
				Math.abs(pos.x - to.x) + Math.abs(pos.y - to.y));

		// Full opacity comes at a twentieth of width plus height: on an 800 by 480 canvas that is
		// 64, so a Manhattan distance of 32 gives 127.
		int alpha = 255 * distance / ((canvas.getWidth() + canvas.getHeight()) / 20);

		card.setDropShadowAlpha(Math.min(255, alpha));
	}

	@Override
	public boolean isDone(long now) {
		boolean result = super.isDone(now);
		if (result) {
			CardSprite card = (CardSprite) getSprite();
			card.setDropShadowAlpha(0);
		}
		return result;
	}
}
