/*
 * Shows a card pile with two stacked sprites: the top card, and the card under it at one depth
 * lower, so the card below is visible while the top one is animated in. The Cards held here are
 * the pile's model, and updateSprites maps its last two entries onto the sprites. setDeck creates
 * the sprites, so it must run before layout, depth, dragging or animation calls. The static depth
 * is the base depth for every pile.
 */
package org.fenrenex.android.card;

import android.graphics.Point;
import android.graphics.Rect;

import org.fenrenex.android.sprite.MoveAnimation;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardCollectionId;
import org.fenrenex.card.CardSpot;
import org.fenrenex.card.Cards;

public class DiscardPile implements CardContainer {
 
	/**
	 * Resets the base depth for all piles at once.
	 */
	public static void resetDepth() {
		depth = 0;
	}

	/**
	 * Base depth of the bottom sprite; the top sprite sits at depth + 1.
	 */
	static int depth;

	private final CardCollectionId collectionId;

	private final SpriteManager spriteManager;

	private CardSprite topSprite;

	private CardSprite bottomSprite;

	private final Rect bounds;

	private boolean adaptiveDepth;

	private Deck deck;

	private final Cards pile;

	public DiscardPile(final CardCollectionId collectionId, final SpriteManager spriteManager) {
		this.collectionId = collectionId;
		this.spriteManager = spriteManager;
		bounds = new Rect();
		pile = new Cards();
	}

	public void setAdaptiveDepth(final boolean useAdaptiveDepths) {
		adaptiveDepth = useAdaptiveDepths;
	}

	public boolean isAdaptiveDepth() {
		return adaptiveDepth;
	}

	/**
	 * Moves the sprites only. The static depth, which getDepth reports, stays unchanged.
	 */
	public void setDepth(final int depth) {
		topSprite.setDepth(depth + 1);
		bottomSprite.setDepth(depth);
	}

	public void setDeck(final Deck deck) {
		this.deck = deck;
		topSprite = new CardSprite(deck, null);
		// Tag index 0 marks the top sprite and 1 the bottom one, matching getCard and getDepth.
		topSprite.setTag(new CardSpriteTag(this, 0));
		topSprite.setDepth(depth + 1);
		spriteManager.addSprite(topSprite);
		bottomSprite = new CardSprite(deck, null);
		bottomSprite.setTag(new CardSpriteTag(this, 1));
		bottomSprite.setDepth(depth);
		spriteManager.addSprite(bottomSprite);
	}

	public void layout(final int left, final int top, final int right, final int bottom) {
		bounds.set(left, top, right, bottom);
		// Centres the card: bounds 100 wide with cards 67 wide give dx = 16. The value is negative
		// when the bounds are narrower than a card.
		final int dx = (right - left - deck.getWidth()) / 2;
		final int dy = (bottom - top - deck.getHeight()) / 2;
		final int x = left + dx;
		final int y = top + dy;
		topSprite.move(x, y);
		bottomSprite.move(x, y);
	}

	public boolean contains(final Point point) {
		// Only the top sprite is hit-tested.
		return topSprite.contains(point.x, point.y);
	}

	@Override
	public CardSprite getSprite(final int index) {
		// Only the top sprite is exposed here, although getCard also answers for index 1.
		if (index == 0)
			return topSprite;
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
		topSprite.setDraggable(true);
	}

	public void disableDragging() {
		topSprite.setDraggable(false);
	}

	/**
	 * Removes a card through Cards.dealCard, then shows the remaining pile again.
	 */
	public void removeTop() {
		pile.dealCard();
		updateSprites();
	}

	public void setPile(final Cards newPile) {
		this.pile.setCards(newPile);
		updateSprites();
	}

	public void updateSprites() {
		// The last element is the top card: with one card the top shows get(0) and the bottom is
		// empty, and with none both sprites are empty.
		final int size = pile.size();
		if (size > 0) {
			topSprite.setCard(pile.get(size - 1));
		} else {
			topSprite.setCard(null);
		}
		if (size > 1) {
			bottomSprite.setCard(pile.get(size - 2));
		} else {
			bottomSprite.setCard(null);
		}
	}

	@Override
	public Card getCard(final int index) {
		if (index == 0)
			return topSprite.getCard();
		else if (index == 1)
			return bottomSprite.getCard();
		else
			return null;
	}

	@Override
	public int getDepth(final int index) {
		switch (index) {
		case 0:
			return depth + 1;
		case 1:
			return depth;
		default:
			throw new IllegalArgumentException(String.valueOf(index));
		}
	}

	@Override
	public Rect getBounds() {
		return bounds;
	}

	@Override
	public CardSprite getTopSprite() {
		return topSprite;
	}

	public Cards getPile() {
		return pile;
	}

	/**
	 * Return the center point of this pile
	 * 
	 * @return The center point.
	 */
	public Point getCenter() {
		final Rect r = getBounds();
		System.err.println("BOUNDS: " + r);
		return new Point(r.centerX(), r.centerY());
	}

	/**
	 * Puts the old top card on the bottom sprite and starts the top sprite at the anchor point at
	 * depth 1000, above the other sprites. It then moves the sprite to its origin and restores its
	 * normal depth when the move ends. The pile gets topCard at once, before any animation
	 * finishes.
	 */
	public void animateDiscardCard(final Card startCard, final Card topCard, final Point ankerPoint,
	final int time, final int deltaTime) {
		final Card previousTop = topSprite.getCard();
		bottomSprite.setCard(previousTop);
		topSprite.setCard(startCard);
		topSprite.setPosition(ankerPoint.x, ankerPoint.y);
		topSprite.setDepth(1000);

		// Copied into a final local so the completion Runnable can use it.
		final CardSprite top = topSprite;
		MoveAnimation anim0 = new MoveAnimation(topSprite, ankerPoint, topSprite.getOrigin(), time);
		spriteManager.scheduleAnimation(anim0, new Runnable() {
			@Override
			public void run() {
				top.setDepth(getDepth(0));
			}
		}, 0);

		// A differing start card, such as a face-down one, is turned halfway through the move:
		// with time 400 and deltaTime 0, the turn starts at 100 and lasts 200. startCard must not
		// be null.
		if (!startCard.equals(topCard)) {
			final CardTurnAnimation anim1 = new CardTurnAnimation(topSprite, topCard, time / 2);
			spriteManager.scheduleAnimation(anim1, null, deltaTime + time / 4);
		}
		pile.add(topCard);
	}

	@Override
	public void setEnabled(final boolean b) {
		bottomSprite.setEnabled(b);
		topSprite.setEnabled(b);
	}
}
