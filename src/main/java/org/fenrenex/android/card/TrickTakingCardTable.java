/*
 * Card table for trick-taking games that adds four table slots where played cards land, and
 * animates playing cards and collecting tricks. The constructor subscribes a sprite listener that
 * turns sprite drag events into the table's dragStarted, dragDone and dragAborted calls, turns
 * render requests into invalidate and passes tooltips on. Clicks and in-progress drags are
 * ignored. animatePlayCard moves a card from a seat's hand to that seat's slot, and
 * animateTakeTrick later gathers the other slots' cards onto the taker's slot and fades the result
 * away.
 */
package org.fenrenex.android.card;

import android.graphics.Point;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.sprite.FadeAnimation;
import org.fenrenex.android.sprite.MoveAnimation;
import org.fenrenex.android.sprite.Sprite;
import org.fenrenex.android.sprite.SpriteListener;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardCollectionId;
import org.fenrenex.card.CardSpot;
import org.fenrenex.execute.ThrottledExecutor;

public class TrickTakingCardTable extends CardTable {

	private final Slot[] slots;

	public TrickTakingCardTable(FenreNexActivity activity, ThrottledExecutor executor, int seatCount) {
		super(activity, executor, seatCount);

		SpriteManager spriteManager = getSpriteManager();
		// The cast in each handler requires every sprite that raises these events to carry a
		// CardSpriteTag. The tag's container and index tell the table which pile and position the
		// drag came from.
		spriteManager.subscribeSpriteListener(new SpriteListener() {

			@Override
			public void dragAborted(Sprite sprite) {
				CardSpriteTag tag = (CardSpriteTag) sprite.getTag();
				System.err.println("dragAborted: " + tag);
				TrickTakingCardTable.this.dragAborted(tag.getContainer(), tag.getIndex(), sprite.getPosition());
			}

			@Override
			public void dragDone(Sprite sprite) {
				CardSpriteTag tag = (CardSpriteTag) sprite.getTag();
				TrickTakingCardTable.this.dragDone(tag.getContainer(), tag.getIndex(), sprite.getPosition());
			}

			@Override
			public void dragged(Sprite sprite, int x, int y) {
			}

			@Override
			public void dragStarted(Sprite sprite) {
				CardSpriteTag tag = (CardSpriteTag) sprite.getTag();
				TrickTakingCardTable.this.dragStarted(tag.getContainer(), tag.getIndex());
			}

			@Override
			public void renderRequested() {
				TrickTakingCardTable.this.invalidate();
			}

			@Override
			public void showTooltip(Tooltip tooltip) {
				TrickTakingCardTable.this.showTooltip(tooltip);
			}

			@Override
			public void spriteClicked(Sprite sprite) {
			}
		});
		Deck deck = getDeck();

		// Always four slots, independent of seatCount. Slot i is keyed as collection "slot" with
		// index i and receives the cards played by seat i.
		slots = new Slot[4];
		for (int i = 0; i < 4; i++) {
			slots[i] = new Slot(new CardCollectionId("slot", i), spriteManager);
			slots[i].setAdaptiveDepth(true);
			slots[i].setDeck(deck);
			addContainer(slots[i]);
		}
	}

	/**
	 * An index outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	public Point getSlotCenter(int index) {
		return slots[index].getSprite(0).getCenter();
	}

	public Slot getTableSlot(int index) {
		return slots[index];
	}

	public void setTableCard(int index, Card card) {
		setCard(slots[index].getSpot(), card);
	}

	/**
	 * seatId selects both the hand and the slot, so seat 2's card goes to slot 2. The vacated hand
	 * spot at cardIndex is then passed to animateDeleteSlot.
	 */
	public void animatePlayCard(Card card, int seatId, int cardIndex) {
		CardSpot fromSpot = getHand(seatId).getSpot(cardIndex);
		CardSpot toSpot = slots[seatId].getSpot();
		animateCardMove(card, fromSpot, toSpot);
		animateDeleteSlot(fromSpot);
	}

	/**
	 * Subclasses can override this to change the timing used by animateTakeTrick.
	 */
	protected int takeTrickAnimationDuration() {
		return getPreferences().getAnimationDuration(60, 1500);
	}

	/**
	 * Works on clones so the real slot sprites can be emptied at once. Each clone is made before
	 * setCard(null), because cloning afterwards would copy an empty card. For taker 2, slots 0, 1
	 * and 3 send their clones from their own position to slot 2's position, and each clone is
	 * removed when its move ends. The taker's clone, at depth 10, fades from alpha 255 to 0 and is
	 * then removed.
	 */
	public void animateTakeTrick(int taker) {
		SpriteManager spriteManager = getSpriteManager();

		CardSprite baseCard = getTableSlot(taker).getSprite(0);

		CardSprite trick = (CardSprite) baseCard.clone();
		trick.setDepth(10);
		spriteManager.addSprite(trick);

		baseCard.setCard(null);

		int animationDuration = takeTrickAnimationDuration();

		for (int i = 0; i < slots.length; i++) {
			if (i != taker) {
				CardSprite slotCard = getTableSlot(i).getSprite(0);
				CardSprite tempCard = (CardSprite) slotCard.clone();
				slotCard.setCard(null);
				spriteManager.addSprite(tempCard);

				spriteManager.scheduleAnimation(new MoveAnimation(tempCard, slotCard.getPosition(), baseCard.getPosition(),
						animationDuration), spriteManager.removeSpriteAction(tempCard), 0L);
			}
		}

		spriteManager.scheduleAnimation(new FadeAnimation(trick, 255, 0, animationDuration),
				spriteManager.removeSpriteAction(trick), animationDuration);

		// Called only after every slot sprite has been emptied and all animations are scheduled.
		Slot.resetDepth();
	}
}
