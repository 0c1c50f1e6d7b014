/*
 * Connects the Spite game engine to the Android SpiteTable. The engine pushes state through the
 * set* methods and requests animations through movePlayCard and animateHandFill, while moves the
 * user makes on the table come back through movePlayCard(from, to) to the engine-side delegate.
 * The viewer keeps a copy of each of the three center stacks as last shown, refreshed after every
 * play and every setCenterTop. That copy lets the cards a stack held still be animated when a play
 * leaves it empty. Table work that has to wait is queued on the throttled executor.
 */
package org.fenrenex.android.games.spite;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.card.CardGameViewer;
import org.fenrenex.android.card.CardTable;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.SpiteRules;
import org.fenrenex.games.card.spite.human.SpiteViewer;
import org.fenrenex.games.card.spite.model.SpiteModel;

public class AndroidSpiteViewer extends CardGameViewer<SpiteTable> implements SpiteViewer, SpiteTable.Delegate {

	private SpiteViewer.Delegate delegate;
	private final SpiteModel model;
	/**
	 * Snapshot of each center stack as last shown, one per center index 0..2, so a CardPos center
	 * index must stay in that range.
	 */
	private final Cards[] prevCenterStacks;

	public AndroidSpiteViewer(FenreNexActivity appl, GamePreferences preferences, ThrottledExecutor executor, SpiteModel model) {
		super(appl, executor, new SpiteTable(appl, executor));
		getTable().setDelegate(this);
		this.model = model;
        this.prevCenterStacks = new Cards[3];
        for (int i=0; i<prevCenterStacks.length; i++)
        	this.prevCenterStacks[i] = new Cards();
	}

	SpiteModel getModel() {
		return model;
	}
	
	@Override
	public void setDelegate(SpiteViewer.Delegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void setPlayerInfo(int seat, PlayerInfo playerInfo) {
		CardTable table = getTable();
		
		// Seat 0 shows the player's own name, or "-" when playerInfo is null. Every other seat
		// shows the translated robot name for that seat and ignores playerInfo.
		if (seat == 0)
			table.setPlayerName(seat, playerInfo == null ? "-" : playerInfo.getName(), false);
		else
			table.setPlayerName(seat, getActivity().getGameApplication().getTranslatedRobotName(seat), true);
	}

	@Override
	protected void postEndGameDialog() {
		// setDelegate must have been called; continuing is left entirely to the delegate.
		delegate.continueGame();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public MoveResult movePlayCard(CardPos from, CardPos to) {
		return delegate.playCard(from, to);
	}

	@Override
	public void startMove() {
	    // Runs through the executor like the other deferred table updates here, rather than
	    // inline.
	    getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				doStartMove();						
			}			
		});
	}

	private void doStartMove() {
		System.err.println("startMove, model: " + model);
		getTable().startMove();		
	}

	@Override
	public MoveResult movePlayCard(int seat, Card hypotheticalCard, CardPos fromPos, CardPos toPos) {
		SpiteTable table = getTable();
		Card card;
		
		// A wildcard played on a center stack is shown as the card it stands for
		if (SpiteRules.isWildcard(hypotheticalCard) && toPos.isCenter()) {
			// Reads the target stack's top from the model. If the stack is empty (null), the
			// wildcard is shown as the Queen of its own suit.
			Card topCard = model.getCenterStackTop(toPos.getIndex());
			card = (topCard == null) ? Card.getCard(Face.QUEEN, hypotheticalCard.getSuit()) : topCard;
		} else
			card = hypotheticalCard;

		// The table receives both the card actually played and the card to display.
		table.animatePlayCard(seat, hypotheticalCard, card, fromPos, toPos);
		
		if (toPos.isCenter()) {
			final int index = toPos.getIndex();
			final Cards centerStack = model.getCenterStack(index);
			// Copied because prevCenterStacks[index] is cleared and refilled below, before the
			// queued runnable runs. Without the copy, animateShuffleCenter would see the new
			// contents.
			final Cards prevStack = new Cards(prevCenterStacks[index]);

			// When the model's stack is empty after the play, the previously shown cards are
			// handed to animateShuffleCenter and the stock size is refreshed.
			if (centerStack.isEmpty()) {
				getExecutor().execute(new Runnable() {					
					@Override
					public void run() {
						table.animateShuffleCenter(prevStack, index);							
						table.setStockSize(model.getStockSize());

					}
				});
				card = Card.PLACEHOLDER;
			}

			// Brings the snapshot back in step with the model for the next play on this stack.
			prevCenterStacks[index].clear();
            prevCenterStacks[index].addAll(model.getCenterStack(index));
		}
		
		// Playing from the pay-off pile exposes the next card, which is turned up only if one
		// remains; the size is updated either way. For example, 1 left turns that card up, while 0
		// left just shows size 0.
		if (fromPos.isPayOff()) {
			if (model.getPayOffSize(seat) >= 1)
				table.animateTurnPayOff(seat, model.getPayOffTop(seat));
			table.setPayOffSize(seat, model.getPayOffSize(seat));
		}
		return null;
	}

	@Override
	public void animateHandFill(int seat, final Cards cards, final int max, boolean takePile) {
		SpiteTable table = getTable();
		Cards hand = table.getHand(seat).getCards();
		// Animates only when the table shows fewer cards than the new hand, for example 3 shown
		// and 5 given. A hand already at that size leaves the table untouched, and so does the
		// sweep. The sweep is started directly, not through the executor.
		if (hand.size() < cards.size()) {
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
			        getTable().animateHandFill(seat, cards, max);					
				}
			});
			if (takePile)
				animateSweep(seat);
		}
	}
	
	private void animateSweep(int seat) {
		SpiteTable table = getTable();
		table.animateSweep(seat);
	}
	
	@Override
	public void setSideStack(int seat, int handSize, Cards payOff) {
		getTable().setSideStack(seat, handSize, payOff);
	}
	
	@Override
	public void setCenterTop(int index, Card card) {
		// Keeps the snapshot in step when the top is set directly, so a later emptying animates
		// the right cards.
		prevCenterStacks[index].clear();
        prevCenterStacks[index].addAll(model.getCenterStack(index));

		getTable().setCenterTop(index, card);
	}
	
	@Override
	public void setPayOffTop(int seat, Card card) {
		getTable().setPayOffTop(seat, card);
	}

	@Override
	public void setHand(int seat, Cards hand) {
        getTable().setHandCards(seat, hand);
	}

	@Override
	public void setStockSize(int size) {
		getTable().setStockSize(size);
	}

	@Override
	public void setPayOffSize(int seat, int size) {
        getTable().setPayOffSize(seat, size);
	}

	@Override
	public void suspended() {
	}

	
}
