/*
 * Lays out and animates the card sprites of one card collection as a row, a column or a single
 * stack. It keeps three lists aligned by slot index: the Cards, a CardSprite for each card, and a
 * CardSpriteTag for each sprite. Every layout goes through calcLocations, which picks the
 * calculator for the current orientation, records the area the cards cover, and reorders the
 * positions through a CardMapping so that a comparator can change display order without changing
 * slot order. Animated operations first change the card list, then schedule animations on the
 * shared SpriteManager, and their callbacks snap sprites to final positions and depths. An
 * optional label and an action text sprite are placed relative to the same bounds. The deck must
 * be set before any layout, since every size is read from it.
 */
package org.fenrenex.android.card;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.sprite.FadeAnimation;
import org.fenrenex.android.sprite.LabelSprite;
import org.fenrenex.android.sprite.MoveAnimation;
import org.fenrenex.android.sprite.ParallelAnimation;
import org.fenrenex.android.sprite.ScaleAnimation;
import org.fenrenex.android.sprite.Sprite;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardCollectionId;
import org.fenrenex.card.CardMapping;
import org.fenrenex.card.CardSpot;
import org.fenrenex.card.Cards;

/**
 * Implements CardContainer, so other code can reach this hand's slots, sprites, depths and bounds.
 * A slot number indexes cards, sprites and tags alike.
 */
public class Hand implements CardContainer {

	/**
	 * STACK gives every card the same top-left point. The other two orientations spread the cards
	 * along one axis.
	 */
	public enum Orientation {
		HORIZONTAL, VERTICAL, STACK
	}

	/**
	 * Depth of the label and of a card in flight during moveCard and insertCard animations. At the
	 * default base depth of 100 this draws above resting cards until a hand holds 900 cards.
	 */
	public static final int LABEL_DEPTH = 1000;

	/**
	 * Shared by every Hand because it is static. The horizontal and vertical layouts overwrite it
	 * and the stacked layout does not, so each hand copies its own area into `area` after laying
	 * out.
	 */
	private static final Rect rect = new Rect();

	/**
	 * The area covered by this hand's cards, tested by `contains`.
	 */
	private final Rect area = new Rect();

	/**
	 * Passed to each CardSpot built by getSpot and reported through getCollectionId.
	 */
	private final CardCollectionId collectionId;

	/**
	 * Supplies card width and height for every layout and is passed to each new CardSprite.
	 * Methods that lay out or size the label use it directly, so it must be set first.
	 */
	private Deck deck;

	private Orientation orientation;

	/**
	 * Parallel to cards but may be longer. Sprites past the card count are kept and disabled
	 * rather than dropped.
	 */
	private final List<CardSprite> sprites;

	private final Cards cards;

	private final SpriteManager spriteManager;

	/**
	 * Maps a slot to its display position. calcLocations refreshes it from cards, and it sets both
	 * the order of locations and the depth of each slot.
	 */
	private final CardMapping mapping;

	/**
	 * Base depth. A slot's depth is this plus its mapped position, so cards later in display order
	 * draw over earlier ones.
	 */
	private int depth;

	/**
	 * One tag per sprite, created with that sprite's index. Each layout reassigns tags by slot.
	 */
	private final List<CardSpriteTag> tags;

	/**
	 * Shows short text over the hand at maximum depth. It is registered once and stays disabled
	 * until animateAction.
	 */
	private final TextSprite action;

	/**
	 * The area given by the last layout call. Every layout calculation centres within it.
	 */
	private final Rect bounds = new Rect();

	private LabelSprite label;

	private final Drawable labelBackground;

	/**
	 * Size of the whole view, used to keep the label and the action text on screen.
	 */
	private int viewWidth;
	private int viewHeight;

	private int labelGravity;

	/**
	 * Lowest y the label may take; layoutAction also keeps the action text's centre at or below
	 * this plus half the text height.
	 */
	private int minLabelY;

	private boolean leftMiddleLabelLayout;

	private Tooltip tooltip;

	public Hand(CardCollectionId id, Resources resources,
			SpriteManager spriteManager, Drawable labelBackground,
			Orientation orientation) {
		this.collectionId = id;
		this.spriteManager = spriteManager;
		this.labelBackground = labelBackground;
		this.orientation = orientation;

		cards = new Cards();
		sprites = new ArrayList<CardSprite>();
		tags = new ArrayList<CardSpriteTag>();
		mapping = new CardMapping();

		depth = 100;
		labelGravity = Gravity.BOTTOM;

		// Created and registered in the constructor, so the hand owns exactly one action sprite
		// for its lifetime.
		action = new TextSprite(resources.getDisplayMetrics().densityDpi,
				Paint.Align.CENTER);
		action.setDepth(Integer.MAX_VALUE);
		action.setEnabled(false);
		spriteManager.addSprite(action);
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setTooltip(Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	public Tooltip getTooltip() {
		return tooltip;
	}

	/**
	 * Set the base depth for cards in that hand. This affects how cards stack
	 * from different hands.
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setLabelDetails(String details) {
		// The label is created lazily, so this ensures it exists before details are set.
		getLabelSprite();
		label.setDetails(details);
		layoutLabel();
	}

	/**
	 * Call with Gravity.CENTER, Gravity.TOP or Gravity.BOTTOM (default) to set
	 * the position of the label next to the deck.
	 */
	public void setLabelGravity(int labelGravity) {
		this.labelGravity = labelGravity;
	}

	public LabelSprite getLabelSprite() {
		// Creates and registers the label on first call only. Later calls return the same sprite.
		if (label == null) {
			label = new LabelSprite(labelBackground);
			label.setDepth(LABEL_DEPTH);
			spriteManager.addSprite(label);
		}
		
		return label;
	}

	public boolean containsSprite(Sprite aSprite) {
		return sprites.contains(aSprite);
	}

	public void setDeck(Deck deck) {
		this.deck = deck;
	}

	public void layout(int left, int top, int right, int bottom, int vw, int vh) {
		this.viewWidth = vw;
		this.viewHeight = vh;
		// Text size is the smaller of a tenth of view height and a twentieth of view width. For an
		// 800x480 view that is min(48, 40) = 40.
		action.setTextSize(Math.min(vh / 10, vw / 20));
		bounds.set(left, top, right, bottom);
		layoutCards();
	}

	/**
	 * Moves each existing sprite from its origin to its new location over a fixed 1000 ms and
	 * returns that duration so the caller can wait. It does not allocate sprites, so each card
	 * must already have one.
	 */
	public int animateLayout(int left, int top, int right, int bottom, int vw,
			int vh) {
		this.viewWidth = vw;
		this.viewHeight = vh;
		bounds.set(left, top, right, bottom);

		List<Point> locations = calcLocations();
		int count = locations.size();
		for (int c = 0; c < count; c++) {
			CardSprite sprite = sprites.get(c);
			MoveAnimation animation = new MoveAnimation(sprite,
					sprite.getOrigin(), locations.get(c), 1000);
			animation.setUpdateOrigin(true);
			spriteManager.scheduleAnimation(animation, null, 0);
		}

		if (label != null) {
			Point labelPosition = calcLabelPosition();
			MoveAnimation animation = new MoveAnimation(label, label.getOrigin(),
					labelPosition, 1000);
			spriteManager.scheduleAnimation(animation, null, 0);
		}

		return 1000;
	}

	public void animateOrderCards(Cards newSequence, int fullDuration) {
		// Rebuilds sprites and cards in the new order by matching each card to a sprite showing
		// the same object (==), so sprites keep their current image and position. A card with no
		// matching sprite is skipped. Sprites left unmatched drop out of the list.
		final List<CardSprite> oldSprites = new ArrayList<CardSprite>(sprites);

		sprites.clear();
		cards.clear();

		for (Card card : newSequence) {
			int size = oldSprites.size();
			for (int i = 0; i < size; i++) {
				CardSprite s = oldSprites.get(i);
				if (s.getCard() == card) {
					// cards.size() before the add is the slot this sprite is about to fill, so it
					// gets that slot's tag.
					s.setTag(tags.get(cards.size()));
					// Removing the match stops two equal entries in newSequence from claiming the
					// same sprite.
					oldSprites.remove(i);
					sprites.add(s);
					cards.add(card);
					break;
				}
			}
		}

		// Locations are computed after reordering, so each sprite slides from where it is now to
		// its new slot. The callback applies the final depth only on arrival.
		List<Point> locations = calcLocations();
		int size = locations.size();
		for (int i = 0; i < size; i++) {
			final CardSprite sprite = sprites.get(i);
			MoveAnimation animation = new MoveAnimation(sprite,
					sprite.getPosition(), locations.get(i), fullDuration);
			animation.setUpdateOrigin(true);
			final int slot = i;
			spriteManager.scheduleAnimation(animation, new Runnable() {
				@Override
				public void run() {
					sprite.setDepth(getDepth(slot));
					sprite.setDropShadowAlpha(0);
				}
			}, 0);
		}
	}

	@Override
	public Rect getBounds() {
		return bounds;
	}

	public void layoutCards() {
		// Sprites must exist for every card before locations are applied. The label and action are
		// placed last because they are positioned from bounds after the cards.
		allocSprites();

		List<Point> locations = calcLocations();
		moveSprites(locations);
		layoutLabel();
		layoutAction();
	}

	public void layoutLabel() {
		if (label != null) {
			// this will lead to recomputation of size
			label.calculateSize();

			Point location = calcLabelPosition();
			label.move(location.x, location.y);
		}
	}

	/**
	 * In left-middle mode, the label's right edge sits 2 px left of a deck-width card centred in
	 * bounds. For bounds 0..400, a label 100 wide and cards 60 wide: 200-100-30-2 = 68, so the
	 * label ends at 168 and the card starts at 170.
	 */
	private Point calcLabelPosition() {
		int labelWidth = label.getWidth();
		int labelHeight = label.getHeight();

		int labelX;

		if (this.leftMiddleLabelLayout) {
			labelX = (bounds.left + bounds.right) / 2 - labelWidth
					- deck.getWidth() / 2 - 2;
		} else {
			// Otherwise the label is centred and clamped to 2 px from the left edge, then to 2 px
			// from the right edge of the view. The right clamp runs last, so it wins when the
			// label is wider than the view.
			labelX = Math.max((bounds.left + bounds.right - labelWidth) / 2, 2);
			if (labelX + labelWidth > viewWidth - 2) {
				labelX = viewWidth - labelWidth - 2;
			}
		}

		int labelY;

		// Bottom places the label one sixteenth of a card height above the bottom of bounds. Top
		// places it that far below the top, which is first clamped to 0. Any other gravity centres
		// it vertically.
		if (labelGravity == Gravity.BOTTOM) {
			labelY = bounds.bottom - labelHeight - (deck.getHeight() / 16);
		} else if (labelGravity == Gravity.TOP) {
			labelY = Math.max(0, bounds.top) + (deck.getHeight() / 16);
		} else {
			labelY = bounds.top + (bounds.bottom - bounds.top - labelHeight)
					/ 2;
		}

		// minLabelY is applied after gravity, so it overrides every gravity.
		labelY = Math.max(minLabelY, labelY);

		return new Point(labelX, labelY);
	}

	public void layoutAction() {
		// Centres the text on bounds, then clamps it so the text box stays inside the view. The
		// view clamps run after the minLabelY rule, so they win. For w=100, viewWidth=480 and a
		// bounds centre at x=20, x becomes 50.
		int w = action.getMaxTextWidth();
		int h = action.getMaxTextHeight();

		int x = bounds.left + bounds.width()/2;
		int y = bounds.top + bounds.height()/2;

		y = Math.max(minLabelY + h / 2, y);

		x = Math.max(w / 2, x);
		x = Math.min(viewWidth - w / 2, x);

		y = Math.max(h / 2, y);
		y = Math.min(viewHeight - h / 2, y);

		action.move(x, y);
	}

	/**
	 * Places sprites instantly. For each location it also sets card, tag, enabled and depth, so it
	 * can repair a sprite after any animation.
	 */
	void moveSprites(List<Point> locations) {
		for (int i = 0; i < locations.size(); i++) {
			CardSprite s = sprites.get(i);
			s.setCard(cards.getCard(i));
			s.setTag(tags.get(i));
			s.setEnabled(true);
			s.setDepth(depth + mapping.getPosition(i));
			Point location = locations.get(i);
			s.move(location.x, location.y);
		}

		// Sprites beyond the card count stay allocated but hidden.
		for (int i = locations.size(); i < sprites.size(); i++) {
			sprites.get(i).setEnabled(false);
		}
	}

	@Override
	public int getDepth(int slot) {
		// Reads the mapping as last refreshed by calcLocations. After the cards change, call it
		// only once locations have been recomputed.
		return depth + mapping.getPosition(slot);
	}

	private void animateMoveSprites(final List<Point> locations, int duration,
			int delay, final Runnable runAfter) {
		// All moves go into one ParallelAnimation, so the single callback runs once after every
		// sprite arrives. Sprites already at their target get no move.
		ParallelAnimation animation = new ParallelAnimation();

		int locationCount = locations.size();
		for (int i = 0; i < locationCount; i++) {
			CardSprite s = sprites.get(i);
			s.setCard(cards.getCard(i));
			s.setTag(tags.get(i));
			s.setEnabled(true);

			Point currentPosition = s.getPosition();
			Point newPosition = locations.get(i);

			if (!newPosition.equals(currentPosition)) {
				MoveAnimation moveAnimation = new MoveAnimation(s,
						currentPosition, newPosition, duration);
				animation.addAnimation(moveAnimation);
			}
		}

		for (int i = locationCount; i < sprites.size(); i++) {
			sprites.get(i).setEnabled(false);
		}

		spriteManager.scheduleAnimation(animation, new Runnable() {
			@Override
			public void run() {
				// The final snap also sets depth, which the loop above does not.
				moveSprites(locations);
				if (runAfter != null) {
					runAfter.run();
				}
			}
		}, delay);
	}

	private List<Point> calcLocations() {
		// Besides returning positions, this refreshes area and mapping. Callers rely on both side
		// effects.
		Point[] r = null;
		switch (orientation) {
		case HORIZONTAL:
			r = calcHorizontalLocations();
			// rect is shared by every hand, so it is copied right away, before another hand's
			// layout overwrites it.
			area.set(rect);
			break;
		case VERTICAL:
			r = calcVerticalLocations();
			area.set(rect);
			break;
		case STACK:
			r = calcStackedLocations();
			Point stackLocation = calcStackedLocation();
			// A stack covers exactly one card at the stack point.
			area.set(stackLocation.x, stackLocation.y, stackLocation.x
					+ deck.getWidth(), stackLocation.y + deck.getHeight());
			break;
		default:
			throw new RuntimeException(String.valueOf(orientation));
		}

		List<Point> answer = new ArrayList<Point>(r.length);
		// r is indexed by display position, so slot i takes the location of its mapped position.
		// If slot 0 maps to position 2, its card gets the third location from the left.
		mapping.updateMapping(cards);
		for (int i = 0; i < r.length; i++) {
			answer.add(r[mapping.getPosition(i)]);
		}

		return answer;
	}

	private Point[] calcHorizontalLocations() {
		// Uses the overridable maxCardSpacing. The vertical layout has no such hook.
		return calcHorizontalLocations(deck, cards, bounds,
				maxCardSpacing(deck.getWidth()));
	}

	/**
	 * Calculates the locations for each card in a row, centered in the given
	 * bounds.
	 * 
	 * @param deck
	 *            Deck for sizes
	 * @param bounds
	 *            area to use
	 * @param maxCardSpacing
	 *            number of horizontal pixels max. between two cards
	 * @return array of card locations
	 */
	public synchronized static Point[] calcHorizontalLocations(Deck deck,
			Cards cards, Rect bounds, int maxCardSpacing) {
		// Static and synchronized, so concurrent callers take turns on the class while writing the
		// shared rect.
		int nCards = cards.size();
		Point[] result = new Point[nCards];
		int cardWidth = deck.getWidth();
		int cardHeight = deck.getHeight();
		int availableWidth = bounds.right - bounds.left;
		int availableHeight = bounds.bottom - bounds.top;

		int cardSpace;
		int totalWidth;

		if (nCards == 0) {
			totalWidth = 0;
			cardSpace = 0;
		} else if (nCards == 1) {
			cardSpace = 0;
			totalWidth = cardWidth;
		} else {
			// cardSpace is the step between left edges. With bounds 400 wide, cards 60 wide and 5
			// cards: (400-60)/4 = 85. The gap of 25 exceeds 60/5 = 12, so the step becomes 72, the
			// total width is 60+4*72 = 348, and the row starts 26 px in.
			cardSpace = (availableWidth - cardWidth) / (nCards - 1);
			int overlap = cardSpace - cardWidth;
			if (overlap > maxCardSpacing) {
				cardSpace = cardWidth + maxCardSpacing;
			}
			totalWidth = cardWidth + (nCards - 1) * cardSpace;
		}
		// Cards are centred vertically in bounds and the row horizontally.
		int y = bounds.top + (availableHeight - cardHeight) / 2;
		int x = bounds.left + (availableWidth - totalWidth) / 2;
		for (int i = 0; i < nCards; i++) {
			result[i] = new Point(x + i * cardSpace, y);
		}

		// Records the covered area for calcLocations to copy.
		rect.set(x, y, x + totalWidth, y + cardHeight);

		return result;
	}

	/**
	 * Return the maximum number of pixels space between cards. To be overridden by subclasses.
	 */
	protected int maxCardSpacing(int deckWidth) {
		// Default gap limit is a fifth of the card width, for example 12 px for 60 px cards.
		return deckWidth / 5;
	}

	private Point[] calcVerticalLocations() {
		int nCards = cards.size();
		Point[] result = new Point[nCards];
		int w = deck.getWidth();
		int h = deck.getHeight();
		int availableWidth = bounds.right - bounds.left;
		int availableHeight = bounds.bottom - bounds.top;

		int cardSpace;
		int totalHeight;

		if (nCards == 0) {
			totalHeight = 0;
			cardSpace = 0;
		} else if (nCards == 1) {
			cardSpace = 0;
			totalHeight = h;
		} else {
			// Same scheme as the horizontal row, along y, with the gap fixed at a fifth of card
			// height. For h=80, 3 cards and 400 px: (400-80)/2 = 160, capped to 80+16 = 96, total
			// 272.
			cardSpace = (availableHeight - h) / (nCards - 1);
			int maxCardSpace = h / 5;
			if (cardSpace - h > maxCardSpace) {
				cardSpace = h + maxCardSpace;
			}
			totalHeight = h + (nCards - 1) * cardSpace;
		}
		int x = bounds.left + (availableWidth - w) / 2;
		int y = bounds.top + (availableHeight - totalHeight) / 2;
		for (int i = 0; i < nCards; i++) {
			result[i] = new Point(x, y + i * cardSpace);
		}

		rect.set(x, y, x + w, y + totalHeight);

		return result;
	}
	
	/**
	 * Top-left of one card centred in bounds. It is used for stacks and as the gather point in
	 * animateDispose.
	 */
	private Point calcStackedLocation() {
		int w = deck.getWidth();
		int h = deck.getHeight();
		int availableWidth = bounds.right - bounds.left;
		int availableHeight = bounds.bottom - bounds.top;
		int x = bounds.left + (availableWidth - w) / 2;
		int y = bounds.top + (availableHeight - h) / 2;
		
		return new Point(x, y);
	}

	private Point[] calcStackedLocations() {
		Point location = calcStackedLocation();
		int nCards = cards.size();
		Point[] result = new Point[nCards];
		for (int i = 0; i < nCards; i++) {
			// Each slot gets its own Point copy, so changing one location leaves the others alone.
			result[i] = new Point(location);
		}

		return result;
	}

	/**
	 * Allocate more sprites if necessary.
	 */
	private void allocSprites() {
		int nCards = cards.size();
		while (sprites.size() < nCards) {
			final int i = sprites.size();
			// A new sprite starts as an unknown card. Its tooltip is read from the hand on each
			// call, so a later setTooltip also reaches existing sprites.
			CardSprite sprite = new CardSprite(deck, Card.newUnknown()) {

				@Override
				public Tooltip getTooltip() {
					return Hand.this.getTooltip();
				}
			};
			spriteManager.addSprite(sprite);
			sprites.add(sprite);
			// The tag index matches the sprite's index in the list.
			tags.add(new CardSpriteTag(this, i));
		}

		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).setEnabled(i < nCards);
			// Restores full opacity on every sprite, which undoes the fade left by animateDispose.
			sprites.get(i).setAlpha(255);
		}
	}

	public void setCards(Card... cards) {
		// Replaces the cards and lays out immediately.
		this.cards.setCards(cards);
		layoutCards();
	}

	/**
	 * Set the cards (orderings etc) according to the given data structure.
	 * Note: to change only one slot, use {@link #setCard(int, Card)}
	 */
	public void setCards(Cards cards) {
		this.cards.setCards(cards);
		layoutCards();
	}

	public void setCard(int index, Card card) {
		// Changes only the card list. Sprites show the old card until the next layout.
		this.cards.setCard(index, card);
	}

	public Cards getCards() {
		return cards;
	}

	@Override
	public Card getCard(int index) {
		// Returns null for an out-of-range index instead of throwing, unlike getSprite(int).
		if (index >= 0 && index < cards.size()) {
			return cards.getCard(index);
		} else {
			return null;
		}
	}

	public void enableDragging() {
		if (orientation == Orientation.STACK) {
			// In a stack only the top card's sprite can be dragged. This fails on a hand
			// with no cards.
			sprites.get(cards.size() - 1).setDraggable(true);
		} else {
			for (CardSprite s : sprites) {
				s.setDraggable(true);
			}
		}
	}

	public void disableDragging() {
		for (CardSprite s : sprites) {
			s.setDraggable(false);
		}
	}

	public boolean contains(int x, int y) {
		// Tests the area recorded by the last calcLocations. Before any layout the area is empty,
		// so this returns false.
		return area.contains(x, y);
	}

	/**
	 * Set all cards to inverted state.
	 */
	public void invertAll(boolean inverted) {
		for (CardSprite sprite : sprites) {
			sprite.setInverted(inverted);
		}
	}

	/**
	 * Find slot at given coordinates.
	 * 
	 * @return the topmost slot containing the coordinates, or -1 if none
	 */
	public int getSlot(int x, int y) {
		// Among visible slots whose origin holds the point, picks the one with the highest depth,
		// so overlapping cards resolve to the one drawn on top. It tests origins, not current
		// animated positions.
		int maxDepth = Integer.MIN_VALUE;
		int answer = -1;

		for (int i = 0; i < cards.size(); i++) {
			CardSprite sprite = sprites.get(i);
			int spriteDepth = getDepth(i);
			if (sprite.originContains(x, y) && spriteDepth > maxDepth) {
				answer = i;
				maxDepth = spriteDepth;
			}
		}

		return answer;
	}

	@Override
	public CardSprite getSprite(int slot) {
		return sprites.get(slot);
	}

	public int getSlot(CardSprite sprite) {
		// Returns -1 for a sprite that is not in this hand.
		return sprites.indexOf(sprite);
	}

	@Override
	public CardCollectionId getCollectionId() {
		return collectionId;
	}

	/**
	 * Define natural target spot for card at given index.
	 */
	public CardSpot getSpot(int slot) {
		return new CardSpot(collectionId, slot);
	}

	/**
	 * @param toCards
	 *            cards shown at the start of the animation
	 * @param fromLocations
	 *            source locations of the inserted cards
	 * @param fromCards
	 *            cards added to the hand
	 */
	public void animateInsertCards(final Cards toCards,
			final List<Point> fromLocations, final Cards fromCards,
			final int duration, final int delay) {
		animateInsertCards(toCards, fromLocations, fromCards, duration, null,
				delay);
	}

	/**
	 * @param toCards
	 *            cards shown at the start of the animation
	 * @param fromLocations
	 *            source locations of the inserted cards
	 * @param fromCards
	 *            cards added to the hand
	 * @param runAfter
	 *            run after the last card has arrived
	 */
	public void animateInsertCards(final Cards toCards,
			final List<Point> fromLocations, final Cards fromCards,
			final int duration, final Runnable runAfter, int delay) {

		// New cards are appended, so slots from nBegin on are newcomers. Their index minus nBegin
		// selects their entry in toCards, fromLocations and fromCards.
		final int nBegin = cards.size();
		cards.addAll(fromCards);

		allocSprites();

		List<Point> locations = calcLocations();

		final int nEnd = cards.size();
		for (int i = 0; i < nEnd; i++) {
			Point topPos = locations.get(i);
			final CardSprite sprite = sprites.get(i);
			boolean isNewComer = i >= nBegin;
			Point bottomPos;

			if (isNewComer) {
				int slot = i - nBegin;
				// A newcomer starts at its source point showing its toCards entry, with full
				// shadow. If that differs from its fromCards entry, a turn to the fromCards card
				// runs during the middle half of the move. With duration 400 and delay 100, the
				// turn runs from 200 to 400.
				Card fromCard = toCards.get(slot);
				bottomPos = fromLocations.get(slot);
				Card toCard = fromCards.get(slot);
				sprite.setCard(toCards.get(slot));
				sprite.setDropShadowAlpha(255);
				sprite.setPosition(bottomPos.x, bottomPos.y);

				if (!fromCard.equals(toCard)) {
					CardTurnAnimation ca = new CardTurnAnimation(sprite,
							toCard, duration / 2);
					spriteManager.scheduleAnimation(ca, null, delay + duration
							/ 4);
				}
			} else {
				// Existing cards slide from wherever they are now to their new place in the wider
				// layout.
				bottomPos = sprite.getPosition();
				sprite.setCard(this.cards.get(i));
			}

			sprite.setTag(tags.get(i));
			sprite.setDepth(this.depth + mapping.getPosition(i));
			// Only the last slot's callback runs runAfter. Every move shares the same delay and
			// duration.
			final boolean needsCallback = (i == nEnd - 1) && (runAfter != null);
			MoveAnimation animation = new MoveAnimation(sprite, bottomPos,
					topPos, duration);
			spriteManager.scheduleAnimation(animation, new Runnable() {

				@Override
				public void run() {
					sprite.move(topPos);
					sprite.setDropShadowAlpha(0);

					if (needsCallback) {
						runAfter.run();
					}
				}
			}, delay);
		}
	}

	public void animateMoveCard(final Card card, final int fromSlot,
			int toSlot, int duration) {
		// Sprites stay in their slots while cards shift. Each slot takes the card that now
		// occupies it and starts from where that card was shown, so the moved card appears to
		// travel. Moving slot 0 to 2 in ABCD gives BCAD: slot 0 starts at old location 1, slot 1
		// at location 2, slot 2 at A's current position, and slot 3 stays put.
		CardSprite toSprite = sprites.get(toSlot);
		final CardSprite fromSprite = sprites.get(fromSlot);
		// Target positions are computed before the cards change.
		List<Point> newLocations = calcLocations();
		List<Point> oldLocations = new ArrayList<Point>();
		oldLocations.addAll(newLocations);

		// move locations up and down
		newLocations.remove(fromSlot);
		newLocations.add(toSlot, new Point(fromSprite.getPosition()));

		cards.remove(fromSlot);
		cards.add(toSlot, card);

		int n = cards.size();
		for (int i = 0; i < n; i++) {
			final Point topPos = oldLocations.get(i);
			final CardSprite sprite = sprites.get(i);
			Point bottomPos = newLocations.get(i);

			sprite.setCard(cards.get(i));
			// The sprite receiving the moved card flies above the rest with a shadow. Its callback
			// lowers it back to slot depth.
			if (sprite == toSprite) {
				sprite.setDepth(Hand.LABEL_DEPTH);
				sprite.setDropShadowAlpha(255);
			} else {
				sprite.setDepth(getDepth(i));
				sprite.setDropShadowAlpha(0);
			}

			MoveAnimation animation = new MoveAnimation(sprite, bottomPos,
					topPos, duration);
			final int slot = i;
			spriteManager.scheduleAnimation(animation, new Runnable() {

				@Override
				public void run() {
					sprite.move(topPos);
					sprite.setDropShadowAlpha(0);
					sprite.setDepth(getDepth(slot));
				}
			}, 0);
		}
	}

	/**
	 * Insert a card at given slot with animation, turning it from fromCard to
	 * turnTo if they differ.
	 */
	public void animateInsertCard(final int atSlot, final Card turnTo,
			final Point fromScreenLocation, final Card fromCard,
			int duration, final int delay) {
		// Start points are the current locations with the source point inserted at atSlot, so each
		// later slot starts where its card was shown, one slot earlier.
		List<Point> fromLocations = calcLocations();
		fromLocations.add(atSlot, fromScreenLocation);
		cards.add(atSlot, fromCard);
		allocSprites();

		List<Point> toLocations = calcLocations();
		int n = cards.size();
		for (int i = 0; i < n; i++) {
			Point toLocation = toLocations.get(i);
			// Read after the second calcLocations, so this is the depth after insertion, which the
			// callback restores.
			final int depth = getDepth(i);

			final CardSprite sprite = sprites.get(i);
			if (i == atSlot) {
				sprite.setDropShadowAlpha(255);
				sprite.setDepth(Hand.LABEL_DEPTH);
				// The inserted sprite first shows turnTo. When it differs, a turn toward fromCard
				// runs during the middle half of the move. The card list holds fromCard.
				sprite.setCard(turnTo);
				if (!turnTo.equals(fromCard)) {
					CardTurnAnimation ca = new CardTurnAnimation(sprite,
							fromCard, duration / 2);
					spriteManager.scheduleAnimation(ca, null, delay + duration
							/ 4);
				}
			} else {
				sprite.setDepth(depth);
				sprite.setCard(cards.get(i));
			}

			Point fromLocation = fromLocations.get(i);
			sprite.setTag(tags.get(i));
			MoveAnimation animation = new MoveAnimation(sprite, fromLocation,
					toLocation, duration);

			final Point destinationLocation = toLocation;
			spriteManager.scheduleAnimation(animation, new Runnable() {

				@Override
				public void run() {
					sprite.move(destinationLocation);
					sprite.setDropShadowAlpha(0);
					sprite.setDepth(depth);
				}
			}, delay);
		}
	}

	public void animateInsertCard(Card turnTo, Card fromCard,
			Point fromScreenLocation, int aDuration, int delay) {
		// Passes null as runAfter.
		animateInsertCard(turnTo, fromCard, fromScreenLocation, aDuration,
				delay, null);
	}

	public void animateInsertCard(Card turnTo, Card fromCard,
			Point fromScreenLocation, int duration, int delay,
			final Runnable runAfter) {
		// The new card is appended, so the newcomer is always the last slot.
		cards.addCard(fromCard);
		allocSprites();

		List<Point> toLocations = calcLocations();
		final int n = cards.size();
		for (int i = 0; i < n; i++) {
			Point toLocation;
			final CardSprite sprite = sprites.get(i);
			Point topPos;
			final boolean needsCallback = (i == n - 1)
					&& (runAfter != null);
	
			toLocation = toLocations.get(i);
			boolean isNewComer = i == n - 1;

			if (isNewComer) {
				topPos = fromScreenLocation;
				sprite.setCard(turnTo);
				sprite.setDropShadowAlpha(255);
				sprite.setPosition(fromScreenLocation.x, fromScreenLocation.y);
				// The origin is set to the destination while the position starts at the source
				// point, so hit testing by origin already finds the card in its final slot.
				sprite.setOrigin(toLocation.x, toLocation.y);

				if (!turnTo.equals(fromCard)) {
					CardTurnAnimation ca = new CardTurnAnimation(sprite,
							fromCard, duration / 2);
					spriteManager.scheduleAnimation(ca, null, delay + duration
							/ 4);
				}
			} else {
				// Existing cards move from their current positions to the new layout.
				topPos = sprite.getPosition();
				sprite.setCard(cards.get(i));
			}

			sprite.setTag(tags.get(i));
			sprite.setDepth(this.depth + mapping.getPosition(i));
			MoveAnimation animation = new MoveAnimation(sprite, topPos,
					toLocation, duration);

			final Point destinationLocation = toLocation;
			final boolean atEnd = needsCallback;
			spriteManager.scheduleAnimation(animation, new Runnable() {

				@Override
				public void run() {
					sprite.move(destinationLocation);
					sprite.setDropShadowAlpha(0);
					if (atEnd) {
						runAfter.run();
					}
				}
			}, delay);
		}
	}

	/**
	 * Schedule animation to delete the given card slot.
	 */
	public void animateDeleteSlot(int slot, int aDuration,
			int delay) {
		// Passes null as runAfter.
		animateDeleteSlot(slot, aDuration, delay, null);
	}

	/**
	 * Schedule removal of a slot with a callback at the end.
	 */
	public void animateDeleteSlot(int slot, int duration,
			int delay, Runnable runAfter) {
		// end holds the old locations minus the removed slot, which is where the remaining cards
		// are now shown. After removal, start is the new layout. With 4 cards and slot 1 deleted,
		// sprite 1 now shows old card 2, snaps to old location 2, then slides to new location 1.
		List<Point> end = calcLocations();
		end.remove(slot);
		cards.removeCardAt(slot);
		List<Point> start = calcLocations();
	
		int n = cards.size();
		for (int i = 0; i < n; i++) {
			CardSprite sprite = sprites.get(i);
			sprite.move(end.get(i));
			sprite.setCard(cards.get(i));
			sprite.setTag(tags.get(i));
			// Uses the mapping refreshed by the second calcLocations.
			sprite.setDepth(this.depth + mapping.getPosition(i));
		}
	
		animateMoveSprites(start, duration, delay, runAfter);
	}

	public void animateDeleteSlots(List<Integer> slot, int duration,
			int delay) {
		animateDeleteSlots(slot, duration, delay, null);
	}

	public void animateDeleteSlots(List<Integer> slot, int duration,
			int delay, Runnable runnable) {
		List<Point> end = calcLocations();
		// Works on a copy, so the caller's list is left as it was. Removing in descending order
		// keeps lower indices valid: [1, 3] removes 3, then 1. A repeated index removes two cards,
		// because the second removal hits the card that shifted into that place.
		List<Integer> toRemove = new ArrayList<Integer>(slot);
		Collections.sort(toRemove);
		Collections.reverse(toRemove);
		for (int s : toRemove) {
			end.remove(s);
			cards.removeCardAt(s);
		}

		List<Point> start = calcLocations();

		int n = cards.size();
		for (int i = 0; i < n; i++) {
			CardSprite sprite = sprites.get(i);
			sprite.move(end.get(i));
			sprite.setCard(cards.get(i));
			sprite.setTag(tags.get(i));
			sprite.setDepth(this.depth + mapping.getPosition(i));
		}

		animateMoveSprites(start, duration, delay, runnable);
	}

	@SuppressWarnings("unused")
	void printCardLocations(Cards cards, List<Point> locations) {
		for (int i = 0; i < locations.size(); i++) {
			Card card = cards.get(i);
			Point p = locations.get(i);
			System.err.println(card.toString() + " at " + p);
		}
	}

	public void deleteSlot(int slot) {
		// Instant removal: relays out the cards and hides the sprite that became spare.
		cards.removeCardAt(slot);
		List<Point> locations = calcLocations();
		int n = cards.size();
		for (int i = 0; i < n; i++) {
			CardSprite sprite = sprites.get(i);
			sprite.move(locations.get(i));
			sprite.setCard(cards.get(i));
			sprite.setTag(tags.get(i));
			sprite.setDepth(this.depth + mapping.getPosition(i));
		}

		sprites.get(n).setEnabled(false);
	}

	public void deleteSlotKeepLocations(int slot) {
		// Closes the gap without relayout. Each later sprite takes the card and position of the
		// next one, so the remaining cards stay where they were shown. Tags and depths are left as
		// they were.
		cards.removeCardAt(slot);
		int n = cards.size();
		for (int i = slot; i < n; i++) {
			CardSprite sprite = sprites.get(i);
			// Sprite i+1 is read before the loop reaches it, so it still holds its old card.
			sprite.setCard(sprites.get(i + 1).getCard());
			sprite.move(sprites.get(i + 1).getPosition());
		}

		sprites.get(n).setEnabled(false);
	}

	/**
	 * Define an order like suit-rank to resort cards in hand.
	 */
	public void setCardComparator(Comparator<Card> comparator) {
		// Takes effect at the next calcLocations.
		mapping.setComparator(comparator);
	}

	/**
	 * Change card comparator and animate the change.
	 */
	public void animateChangeCardComparator(Comparator<Card> cardComparator,
			int duration) {
		mapping.setComparator(cardComparator);
		// Sprites slide from where they are to their sorted locations. Depths are applied on
		// arrival, so overlap order changes only when each card lands.
		List<Point> locations = calcLocations();
		int n = cards.size();
		for (int i = 0; i < n; i++) {
			final Point destination = locations.get(i);
			final CardSprite sprite = sprites.get(i);
			Point origin = sprite.getPosition();

			MoveAnimation animation = new MoveAnimation(sprite, origin,
					destination, duration);
			final int depth = getDepth(i);
			spriteManager.scheduleAnimation(animation, new Runnable() {

				@Override
				public void run() {
					sprite.move(destination);
					sprite.setDepth(depth);
				}
			}, 0);
		}

	}

	public Point getCenter() {
		Rect bounds = getBounds();
		// Centre of bounds, not of the area the cards cover.
		return new Point(bounds.centerX(), bounds.centerY());
	}

	@Override
	public CardSprite getTopSprite() {
		// Sprite of the last slot, which in a stack is the only draggable one.
		return sprites.get(cards.size() - 1);
	}

	@Override
	public String toString() {
		return "Hand[id=" + collectionId + ",cards=" + cards + ",bounds="
				+ bounds + ",vw=" + viewWidth + ",vh=" + viewHeight + "]";
	}

	/**
	 * Enables or disables all cards in this collection.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only sprites that hold cards are changed. Spare sprites stay disabled.
		for (int slot = 0; slot < cards.size(); slot++) {
			sprites.get(slot).setEnabled(enabled);
		}
	}

	/**
	 * This triggers the disposal of the hand objects. All sprites move to the
	 * center of the hand and fade out during the second half of the move.
	 */
	public void animateDispose() {
		// Cards gather at the stack point over 1000 ms. The fade starts at 500 ms, so it ends
		// together with the move. Cards and sprites stay in the hand, and the next allocSprites
		// restores opacity.
		int duration = 1000;
		int fadeDuration = 500;
		Point target = calcStackedLocation();

		for (int c = 0; c < cards.size(); c++) {
			CardSprite sprite = sprites.get(c);
			MoveAnimation animation = new MoveAnimation(sprite,
					sprite.getOrigin(), target, duration);
			animation.setUpdateOrigin(true);

			spriteManager.scheduleAnimation(animation, null, 0);

			FadeAnimation fadeAnimation = new FadeAnimation(sprite, 255, 0,
					fadeDuration);
			spriteManager.scheduleAnimation(fadeAnimation, null, duration - fadeDuration);
		}
	}

	public void setLeftMiddleLabelLayout(boolean leftMiddleLabelLayout) {
		this.leftMiddleLabelLayout = leftMiddleLabelLayout;
	}

	public void setMinLabelY(int minLabelY) {
		this.minLabelY = minLabelY;
	}

	public CardSprite getSprite(Card card) {
		// indexOf returns the first match, so a repeated card resolves to its first slot.
		int idx = cards.indexOf(card);
		if (idx >= 0) {
			return sprites.get(idx);
		} else {
			return null;
		}
	}

	public int getSlot(Card card) {
		return cards.indexOf(card);
	}

	/**
	 * Animates the given string (e.g. "5") at {@link #action}.
	 * 
	 * @return the duration of the animation
	 */
	public int animateAction(String text, int color, int duration) {
		return animateAction(text, color, duration, true);
	}

	public int animateAction(String text, int color, int duration,
			boolean disableAfter) {
		return animateAction(text, color, duration, disableAfter, 1f);
	}

	public int animateAction(String text, int color, int duration,
			boolean disableAfter, float scale) {
		// The duration is passed through GamePreferences.getAnimationDuration with the arguments
		// 500 and 3000 before use.
		return animateAction(text, color, disableAfter, scale,
				GamePreferences.getAnimationDuration(duration, 500, 3000));
	}

	/**
	 * @param disableAfter
	 *            if true, then action is disabled after fade completes,
	 *            otherwise fade is not run
	 */
	public int animateAction(String text, int color, boolean disableAfter,
			float scale, int duration) {
		// Timeline: the text zooms from 0 to scale over the first third of duration. The fade
		// starts at duration plus the zoom time and lasts half of duration. The return value is
		// when the fade ends. For 900: zoom 300, fade 1200 to 1650, returns 1650.
		action.setText(text);
		action.setTextColor(color);
		action.setAlpha(255);
		// Scale starts at 0, so the new text does not show until the zoom begins.
		action.setScale(0);
		action.setEnabled(true);
		// Re-centres the action sprite after its text changes.
		layoutAction();
	
		int zoomDuration = duration / 3;
		ScaleAnimation zoom = new ScaleAnimation(action, 0, scale, zoomDuration);
	
		int fadeDuration = duration / 2;
		FadeAnimation fade = new FadeAnimation(action, 255, 0, fadeDuration);
		spriteManager.scheduleAnimation(zoom, null, 0);
		if (disableAfter) {
			spriteManager.scheduleAnimation(fade, new Runnable() {
	
				@Override
				public void run() {
					action.setEnabled(false);
				}
			}, duration + zoomDuration);
		}
	
		if (disableAfter) {
			return duration + fadeDuration + zoomDuration;
		} else {
			// Without the fade, the text stays shown and only the zoom time is returned.
			return zoomDuration;
		}
	}

	public void clearAction() {
		action.setEnabled(false);
	}

	public boolean isActionEnabled() {
		return action.isEnabled();
	}

	/**
	 * Removes all card yOffsets.
	 */
	public void clearYOffsets() {
		// Covers every sprite, spare ones included.
		for (CardSprite sprite: sprites) {
			sprite.setYOffset(0);
		}
	}

	/**
	 * @return Returns the current number of cards in this hand
	 */
	public int getCardCount() {
		return cards.size();
	}

}
