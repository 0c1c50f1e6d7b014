/*
 * Draws a face-down stock as two card sprites placed at the same position, both holding
 * Card.UNKNOWN, with the top one one depth step above the bottom. setDeck creates and registers
 * both sprites, so it must come before layout, setDepth, contains, the dragging methods and
 * setEnabled. layout then centres a deck-sized card in the given bounds and re-centres the
 * optional label. The label is built lazily by getLabelSprite from the background passed to
 * initializeLabel and is drawn over the pile. Only the top sprite (offset 0) is exposed for hit
 * tests, dragging and getSprite.
 */
package org.fenrenex.android.card;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.fenrenex.android.sprite.LabelSprite;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardCollectionId;
import org.fenrenex.card.CardSpot;

/**
 * A stock pile is two exactly overlapping card sprites, both showing an unknown card.
 * 
 */
public class StockPile implements CardContainer {

	private final SpriteManager spriteManager;

	private final CardCollectionId collectionId;

	private final Rect bounds;

	private CardSprite topSprite;

	private CardSprite bottomSprite;

	private Deck deck;

	private LabelSprite label;

	private Drawable labelBackground;

	/**
	 * Only stored and reported by isAdaptiveDepth; no code in this class reads it to change
	 * depths.
	 */
	private boolean adaptiveDepth;

	/**
	 * Shared by every StockPile: setDeck places the top sprite at depth + 1 and the bottom at
	 * depth, and getDepth reports from it, so all piles built after the same reset share those two
	 * depths.
	 */
	static int depth = 0;

	/**
	 * Reset the shared depth to 0.
	 */
	public static void resetDepth() {
		StockPile.depth = 0;
	}

	public StockPile(CardCollectionId collectionId, SpriteManager spriteManager) {
		this.collectionId = collectionId;
		this.spriteManager = spriteManager;
		this.bounds = new Rect();
	}

	/**
	 * Marks whether the depth of this pile's cards is managed adaptively.
	 */
	public void setAdaptiveDepth(boolean adaptiveDepth) {
		this.adaptiveDepth = adaptiveDepth;
	}

	public boolean isAdaptiveDepth() {
		return adaptiveDepth;
	}

	/**
	 * Moves both existing sprites to the given base while keeping the top one a step above the
	 * bottom one.
	 */
	public void setDepth(int depth) {
		topSprite.setDepth(depth + 1);
		bottomSprite.setDepth(depth);
	}

	/**
	 * Each call creates and registers two new sprites. Their tags carry index 0 for the top and 1
	 * for the bottom, matching the offsets used by getCard and getDepth.
	 */
	public void setDeck(Deck deck) {
		this.deck = deck;
		this.topSprite = new CardSprite(deck, null);

		CardSpriteTag tag1 = new CardSpriteTag(this, 0);
		topSprite.setTag(tag1);
		topSprite.setDepth(depth + 1);
		topSprite.setCard(Card.UNKNOWN);
		spriteManager.addSprite(topSprite);

		this.bottomSprite = new CardSprite(deck, null);
		CardSpriteTag tag2 = new CardSpriteTag(this, 1);
		bottomSprite.setTag(tag2);
		bottomSprite.setDepth(depth);
		bottomSprite.setCard(Card.UNKNOWN);
		spriteManager.addSprite(bottomSprite);
	}

	/**
	 * Example: bounds 100..300 with deck width 80 give dx = (300 - 100 - 80) / 2 = 60, so both
	 * sprites go to x = 160. If the area is smaller than a card, dx turns negative and the card
	 * overhangs equally on both sides.
	 */
	public void layout(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
		int width = deck.getWidth();
		int height = deck.getHeight();
		int dx = (right - left - width) / 2;
		int dy = (bottom - top - height) / 2;

		left += dx;
		top += dy;

		topSprite.move(left, top);
		bottomSprite.move(left, top);
		layoutLabel();
	}

	public void layoutLabel() {
		if (label != null) {
			label.calculateSize();
			Point offset = calcLabelPosition();
			label.move(offset.x, offset.y);
		}
	}

	/**
	 * Centres the label in the bounds but keeps x at least 2. For example, bounds 0..100 with a
	 * 120-wide label give (0 + 100 - 120) / 2 = -10, which is clamped to 2. y is centred
	 * vertically with no clamp.
	 */
	private Point calcLabelPosition() {
		int labelWidth = label.getWidth();
		int x = Math.max((bounds.left + bounds.right - labelWidth) / 2, 2);
		int y = bounds.top + (bounds.bottom - bounds.top - label.getHeight()) / 2;
		return new Point(x, y);
	}

	/**
	 * Only stores the background. getLabelSprite uses it when it first builds the label, so this
	 * must be called before that to take effect.
	 */
	public void initializeLabel(Drawable labelBackground) {
		this.labelBackground = labelBackground;
	}

	/**
	 * The label must already exist, created through getLabelSprite. It is laid out again because
	 * new details can change its size.
	 */
	public void setLabelDetails(String details) {
		label.setDetails(details);
		layoutLabel();
	}

	/**
	 * Built once on the first call and registered with the sprite manager. Its depth of 1000 sits
	 * well above the depth and depth + 1 used by the pile's sprites.
	 */
	public LabelSprite getLabelSprite() {
		if (label == null) {
			label = new LabelSprite(labelBackground);
			label.setDepth(1000);
			spriteManager.addSprite(label);
		}
		return label;
	}

	/**
	 * Hit-tests only the top sprite; after layout both sprites share one position, so this covers
	 * the whole pile.
	 */
	public boolean contains(Point point) {
		return topSprite.contains(point.x, point.y);
	}

	/**
	 * Only offset 0 maps to a sprite; the bottom sprite is never handed out here.
	 */
	@Override
	public CardSprite getSprite(int offset) {
		if (offset == 0)
			return topSprite;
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
	 * Both stacked cards report UNKNOWN; any other index yields null.
	 */
	@Override
	public Card getCard(int index) {
		if (index == 0 || index == 1)
			return Card.UNKNOWN;
		else
			return null;
	}

	/**
	 * Throws for any offset other than 0 or 1.
	 */
	@Override
	public int getDepth(int offset) {
		if (offset == 0)
			return depth + 1;
		else if (offset == 1)
			return depth;
		else
			throw new IllegalArgumentException(String.valueOf(offset));
	}

	@Override
	public Rect getBounds() {
		return bounds;
	}

	@Override
	public CardSprite getTopSprite() {
		return topSprite;
	}

	/**
	 * Centre of the laid-out area, which equals the card's centre because layout centres the card
	 * in that area.
	 */
	public Point getCenter() {
		Rect rect = getBounds();
		return new Point(rect.centerX(), rect.centerY());
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.bottomSprite.setEnabled(enabled);
		this.topSprite.setEnabled(enabled);
	}
}
