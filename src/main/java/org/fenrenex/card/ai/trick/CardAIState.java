/*
 * Tracks what the AI knows about unseen cards: for each seat, a bitmask of the cards that seat
 * could still hold, plus the tricks left, the trick's leader and the seat to play. From these it
 * works out how many cards each seat must still hold. Distributors read this to deal hidden cards
 * consistently, and verify rejects a state where some seat has too few candidate cards.
 */
package org.fenrenex.card.ai.trick;

import org.fenrenex.card.Cards;
import org.fenrenex.card.ai.CardNormalizer;

public class CardAIState {

	private final CardNormalizer normalizer;

	private final int seatCount;

	/**
	 * One bitmask per seat, indexed 0 to seatCount-1, in which each set bit is one card the seat
	 * may hold.
	 */
	private final long[] possibleCards;

	private int tricksLeft;

	private int curPlayer;

	private int trickStarter;

	public CardAIState(CardNormalizer normalizer, int seatCount) {
		this.normalizer = normalizer;
		this.seatCount = seatCount;
		this.possibleCards = new long[seatCount];
	}

	public int getSeatCount() {
		return seatCount;
	}

	public long getPossibleCards(int seat) {
		return possibleCards[seat];
	}

	public void setPossibleCards(int seat, long possibleCards) {
		this.possibleCards[seat] = possibleCards;
	}

	public int getTricksLeft() {
		return tricksLeft;
	}

	public void setTricksLeft(int tricksLeft) {
		this.tricksLeft = tricksLeft;
	}

	/**
	 * Takes the lowest bit off each round, so cards are added in ascending bit order; an empty set
	 * gives an empty Cards.
	 */
	public static Cards getSetCards(long set, CardNormalizer normalizer) {
		Cards result = new Cards();
		while (set != 0L) {
			long card = getNextCard(set);
			set &= ~card;
			result.add(normalizer.getCardFromMask(card));
		}
		return result;
	}

	/**
	 * In two's complement, set & -set keeps only the lowest set bit, e.g. 0b1100 gives 0b0100; an
	 * empty set gives 0.
	 */
	public static long getNextCard(long set) {
		return (set & -set);
	}

	public int getTrickStarter() {
		return trickStarter;
	}

	public void setTrickStarter(int trickStarter) {
		this.trickStarter = trickStarter;
	}

	public int getCurPlayer() {
		return curPlayer;
	}

	public void setCurPlayer(int curPlayer) {
		this.curPlayer = curPlayer;
	}

	/**
	 * Seats that play before curPlayer in this trick have already played a card. Example with 4
	 * seats, starter 2, current 0, 5 tricks left: seat 3 has offset 1, below 2, so it holds 4
	 * cards; seat 1 has offset 3, so it holds 5. Adding seatCount keeps each difference
	 * non-negative before the modulo.
	 */
	public int getCardCount(int player) {
		int offset1 = (player - trickStarter + seatCount) % seatCount;
		int offset2 = (curPlayer - trickStarter + seatCount) % seatCount;
		if (offset1 < offset2) {
			return tricksLeft - 1;
		} else {
			return tricksLeft;
		}
	}

	/**
	 * Throws as soon as a seat has fewer candidate cards than it must hold, since no deal could
	 * then exist.
	 */
	public void verify() {
		for (int i = 0; i < seatCount; i++) {
			int bitCount = Long.bitCount(possibleCards[i]);
			int cardCount = getCardCount(i);
			if (bitCount < cardCount) {
				throw new RuntimeException("impossible card count: " + bitCount
						+ " < " + cardCount);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("CardAIState[tricksLeft=")
				.append(tricksLeft).append(",starter=").append(trickStarter)
				.append(",cur=").append(curPlayer).append(",pos=");
		for (int i = 0; i < seatCount; i++) {
			if (i > 0) {
				result.append('/');
			}
			result.append(getSetCards(possibleCards[i], normalizer));
		}
		return result.append("]").toString();
	}

}
