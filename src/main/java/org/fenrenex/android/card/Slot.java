/*
 * Keeps one card sprite centred in a layout cell. Its depth changes whenever a card is set: with
 * no card it sinks to −100, and otherwise it takes the shared Slot.depth, which is raised first in
 * adaptive mode so the card placed last lies on top. setDeck creates the sprite and must run
 * before the other calls.
 */
package org.fenrenex.android.card;

import android.graphics.Point;
import android.graphics.Rect;

import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardCollectionId;
import org.fenrenex.card.CardSpot;

public class Slot implements CardContainer {

	/**
	 * Resets the counter shared by every slot.
	 */
	public static void resetDepth() {
		depth = 0;
	}

	/**
	 * Shared by all slots, so adaptive slots raise one common counter.
	 */
	static int depth;

	private final CardCollectionId collectionId;

	private final SpriteManager spriteManager;

	private CardSprite cardSprite;

	private boolean adaptiveDepth;

	private Deck deck;

	private final Rect bounds;

	public Slot(final CardCollectionId collectionId, final SpriteManager spriteManager) {
		this.collectionId = collectionId;
		this.spriteManager = spriteManager;
		bounds = new Rect();
	}

	public void setAdaptiveDepth(final boolean adaptiveDepths) {
		adaptiveDepth = adaptiveDepths;
	}

	public boolean isAdaptiveDepth() {
		return adaptiveDepth;
	}

	public void setDepth(final int depth) {
		cardSprite.setDepth(depth);
	}

	public void setDeck(final Deck deck) {
		this.deck = deck;
		// Depth is kept with setCard here, so every card change also updates the sprite's place in
		// the stack.
		cardSprite = new CardSprite(deck, null) {
			@Override
			public void setCard(final Card card) {
				super.setCard(card);
				if (card == null) {
					// −100 puts an empty slot below the cards.
					setDepth(-100);
				} else {
					if (Slot.this.isAdaptiveDepth()) {
						// Example: with depth 3, an adaptive slot given a card gets depth 4, and
						// the next one gets 5.
						Slot.depth++;
					}
					setDepth(Slot.depth);
				}
			}
		};
		cardSprite.setTag(this);
		// Starting depth before any card has been set.
		cardSprite.setDepth(-1);
		spriteManager.addSprite(cardSprite);
	}

	public void layout(final int left, final int top, final int right, final int bottom) {
		// Centres the card like DiscardPile: bounds 100 wide with cards 67 wide give an offset of
		// 16.
		final int dx = (right - left - deck.getWidth()) / 2;
		final int dy = (bottom - top - deck.getHeight()) / 2;
		bounds.set(left, top, right, bottom);
		cardSprite.move(left + dx, top + dy);
	}

	public boolean contains(final Point point) {
		return cardSprite.contains(point.x, point.y);
	}

	@Override
	public CardSprite getSprite(final int index) {
		if (index == 0)
			return cardSprite;
		else
			return null;
	}

	@Override
	public CardCollectionId getCollectionId() {
		return collectionId;
	}

	public CardSpot getSpot() {
		return new CardSpot(collectionId, 0);
	}

	public void enableDragging() {
		cardSprite.setDraggable(true);
	}

	public void disableDragging() {
		cardSprite.setDraggable(false);
	}

	@Override
	public Card getCard(final int index) {
		if (index == 0)
			return cardSprite.getCard();
		else
			return null;
	}

	@Override
	public int getDepth(final int index) {
		// Reports the sprite's real depth, which the overridden setCard may have changed.
		if (index == 0)
			return cardSprite.getDepth();
		else
			throw new IllegalArgumentException(String.valueOf(index));
	}

	@Override
	public Rect getBounds() {
		return bounds;
	}

	@Override
	public CardSprite getTopSprite() {
		return cardSprite;
	}

	@Override
	public void setEnabled(final boolean b) {
		cardSprite.setEnabled(b);
	}

}
