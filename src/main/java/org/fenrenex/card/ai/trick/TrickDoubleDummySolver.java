/*
 * Exhaustive search of card play with every hand known. findBestCard resets counters and calls
 * findBest, which tries each legal card from the lowest bit up, copies the position into that
 * depth's slot of stateStack and plays the card there. playCard updates the trick winner and
 * removes the card. It then either passes the turn or, at the end of a trick, lets the winner lead
 * or calls evaluate. Each player picks the move that maximises its own entry of the per-seat score
 * array. Subclasses define card ranking and scoring, and may override legality and trick
 * bookkeeping.
 */
package org.fenrenex.card.ai.trick;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.ai.CardNormalizer;
import org.fenrenex.card.ai.TrumpCardNormalizer;

public abstract class TrickDoubleDummySolver {

	private static final boolean DEBUG = false;

	private static final int MAX_SEATS = 4;

	private static final int MAX_TRICKS = 13;

	/**
	 * One state per card played, 13 tricks of 4 seats, plus 4 spare slots.
	 */
	private static final int MAX_PLIES = MAX_TRICKS * MAX_SEATS + 4;

	private final CardNormalizer normalizer;

	private final int seatCount;

	/**
	 * Preallocated positions; slot depth is overwritten by copyFrom for each card tried at that
	 * depth, so siblings reuse one object.
	 */
	private final TrickDoubleDummyState[] stateStack;

	private final int[] bestValues;

	private long steps;

	private int evaluations;

	private long bestCard;

	private int bestValue;

	private int maxTricks;

	/**
	 * Root scores indexed by card number from TrumpCardNormalizer; Integer.MIN_VALUE marks cards
	 * not tried at the root.
	 */
	private final int[] values = new int[52];

	public TrickDoubleDummySolver(CardNormalizer normalizer, int seatCount) {
		this.normalizer = normalizer;
		this.seatCount = seatCount;
		stateStack = new TrickDoubleDummyState[MAX_PLIES];
		for (int i = 0; i < MAX_PLIES; i++) {
			stateStack[i] = newState(seatCount);
		}
		bestValues = new int[seatCount];
	}

	protected CardNormalizer getNormalizer() {
		return normalizer;
	}

	protected TrickDoubleDummyState newState(int seatCount) {
		return new TrickDoubleDummyState(seatCount);
	}

	/**
	 * Replays the current trick's cards from the leader up to, but not including, the current
	 * player through isBetterCard to find the winner so far; e.g. with 4 seats, leader 1 and
	 * current 3, seat 1's card starts as the winner and seat 2's card is compared. With null hands
	 * the hands stay at their initial values.
	 */
	public TrickDoubleDummyState createDoubleDummyState(CardAIState state,
			Cards[] hands, Cards trickCards) {
		int trickStarter = state.getTrickStarter();
		int curPlayer = state.getCurPlayer();
		TrickDoubleDummyState result = newState(seatCount);
		result.setLeader(trickStarter);
		result.setCurPlayer(curPlayer);
		if (hands != null) {
			for (int seat = 0; seat < seatCount; seat++) {
				result.setHand(seat, getCardSet(hands[seat]));
			}
		}
		if (curPlayer != trickStarter) {
			result.setTrickWinningCard(normalizer.getCardMask(trickCards.get(trickStarter)));
			result.setTrickWinningPlayer(trickStarter);
			int seat = (trickStarter + 1) % seatCount;
			while (seat != curPlayer) {
				long card = normalizer.getCardMask(trickCards.get(seat));
				if (isBetterCard(card, result.getTrickWinningCard())) {
					result.setTrickWinningCard(card);
					result.setTrickWinningPlayer(seat);
				}
				seat = (seat + 1) % seatCount;
			}
		}
		return result;
	}

	public long getCardSet(Cards cards) {
		long result = 0L;
		for (Card card : cards) {
			result |= normalizer.getCardMask(card);
		}
		return result;
	}

	public Cards getSetCards(long set) {
		return CardAIState.getSetCards(set, normalizer);
	}

	public int getSeatCount() {
		return seatCount;
	}

	public int[] findBestCard(TrickDoubleDummyState state, int maxTricks) {
		steps = 0L;
		evaluations = 0;
		this.maxTricks = maxTricks;
		System.currentTimeMillis();
		for (int i = 0; i < seatCount; i++) {
			bestValues[i] = Integer.MIN_VALUE;
		}
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.MIN_VALUE;
		}
		int[] result = findBest(0, state);
		System.currentTimeMillis();
		return result;
	}

	private int[] findBest(int depth, TrickDoubleDummyState state) {
		++steps;
		long legalCards = getLegalCards(state);
		int curPlayer = state.getCurPlayer();
		// Only a strictly higher value replaces the best, so ties keep the lower-bit card; with no
		// legal cards the loop does not run and null is returned.
		int bestValue = Integer.MIN_VALUE;
		int[] bestResult = null;
		while (legalCards != 0L) {
			long card = getNextCard(legalCards);
			legalCards &= ~card;
			TrickDoubleDummyState newState = stateStack[depth];
			newState.copyFrom(state);
			int[] result = playCard(depth, newState, card);
			// At the root, the root score, best card and best value are recorded for the getters.
			if (depth == 0) {
				int number = TrumpCardNormalizer.getNumberFromMask(card);
				values[number] = result[curPlayer];
			}
			int value = result[curPlayer];
			if (value > bestValue) {
				if (depth == 0) {
					bestCard = card;
					this.bestValue = value;
				}
				bestResult = result;
				bestValue = value;
			}
		}
		return bestResult;
	}

	protected int[] playCard(int depth, TrickDoubleDummyState state, long card) {
		int curPlayer = state.getCurPlayer();
		// The leader's card always becomes the winning card; later cards replace it only if
		// isBetterCard says so.
		if (state.getLeader() == state.getCurPlayer() || isBetterCard(card, state.getTrickWinningCard())) {
			state.setTrickWinningPlayer(curPlayer);
			state.setTrickWinningCard(card);
		}
		long notCard = ~card;
		// remove card from hand
		state.setHand(curPlayer, state.getHand(curPlayer) & notCard);

		state.setCardsLeft(state.getCardsLeft() & notCard);
		int nextPlayer = curPlayer + 1;
		nextPlayer %= seatCount;
		// The trick ends when the turn would come back to the leader.
		if (nextPlayer == state.getLeader()) {
			// end of trick
			trickFinished(state);
			int winner = state.getTrickWinningPlayer();
			// Play goes on only while the winner still holds cards and fewer than maxTricks tricks
			// are done, so maxTricks bounds the search and evaluate scores the position at that
			// horizon.
			if (state.getHand(winner) != 0L && state.getTrick() < maxTricks) {
				state.setLeader(winner);
				state.setCurPlayer(winner);
				// Cleared for the new trick; the leader check in playCard makes its first card win
				// anyway.
				state.setTrickWinningCard(0L);
				return findBest(depth + 1, state);
			} else {
				int[] result = evaluate(state);
				++evaluations;
				return result;
			}
		} else {
			// next card
			state.setCurPlayer(nextPlayer);
			// Prints the position to standard error when the next player has no cards.
			if (state.getHand(nextPlayer) == 0L) {
				System.err.println("state: " + toString(state));
			}
			return findBest(depth + 1, state);
		}
	}

	protected void trickFinished(TrickDoubleDummyState state) {
		state.setTrick(state.getTrick() + 1);
	}

	/**
	 * By default any card in the hand may be played.
	 */
	protected long getLegalCards(TrickDoubleDummyState state) {
		return state.getHand(state.getCurPlayer());
	}

	protected abstract boolean isBetterCard(long card, long winningCard);

	protected abstract int[] evaluate(TrickDoubleDummyState state);

	protected long getNextCard(long cards) {
		return (cards & -cards);
	}

	public int getBestValue() {
		return bestValue;
	}

	public Card getBestCard() {
		return normalizer.getCardFromMask(bestCard);
	}

	public long getSteps() {
		return steps;
	}

	public int getEvaluations() {
		return evaluations;
	}

	public int getValue(int index) {
		return values[index];
	}

	public String toString(TrickDoubleDummyState state) {
		StringBuilder result = new StringBuilder("hands=");
		for (int seat = 0; seat < seatCount; seat++) {
			result.append(getSetCards(state.getHand(seat))).append(",");
		}
		result.append(" leader=").append(state.getLeader())
				.append(", cur=").append(state.getCurPlayer())
				.append(", winner=").append(state.getTrickWinningPlayer())
				.append(", winCard=").append(normalizer.getCardFromMask(state.getTrickWinningCard()))
				.append(", trick=").append(state.getTrick())
				.append(", left=").append(getSetCards(state.getCardsLeft()))
				.append(", maxTricks=").append(maxTricks);
		return result.toString();
	}

}
