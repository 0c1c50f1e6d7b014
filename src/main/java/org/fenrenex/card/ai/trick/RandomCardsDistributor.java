/*
 * Draws random deals instead of listing them all. It first takes the cards of seats whose
 * candidates exactly match their need out of the other seats' candidates. Each attempt resets
 * per-seat needs and candidates. findRandomDistribution then deals one random candidate card at a
 * time, going round the seats from a random start. Each successful attempt goes to the processor
 * and counts toward maxDistCount. The arrays are sized for four seats and reused, so the array
 * passed to the processor is overwritten by the next attempt.
 */
package org.fenrenex.card.ai.trick;

import org.fenrenex.card.Cards;
import org.fenrenex.card.ai.CardNormalizer;
import org.fenrenex.util.RandomGenerator;

public class RandomCardsDistributor implements CardsDistributor {

	private static final int MAX_SEAT_COUNT = 4;

	private final long[] assignedCards;

	private final long[] requiredCards;

	private final long[] possibleCards;

	private final int[] possibleCardCount;

	private final RandomGenerator rand;

	private final CardNormalizer normalizer;

	private int distCount;

	/**
	 * Starts at 0, so without setMaxDistCount isDone is true at once and no deal is produced.
	 */
	private int maxDistCount;

	private int seatCount;

	public RandomCardsDistributor(CardNormalizer normalizer, long seed) {
		this.normalizer = normalizer;
		this.rand = new RandomGenerator(seed);

		assignedCards = new long[MAX_SEAT_COUNT];
		requiredCards = new long[MAX_SEAT_COUNT];
		possibleCards = new long[MAX_SEAT_COUNT];
		possibleCardCount = new int[MAX_SEAT_COUNT];
	}

	public void setMaxDistCount(int maxDistCount) {
		this.maxDistCount = maxDistCount;
	}

	protected boolean isDone() {
		return distCount >= maxDistCount;
	}

	public void forEachDistribution(CardAIState state,
			CardsDistributionProcessor processor) {
		state.verify();

		seatCount = state.getSeatCount();
		long[] posCards = new long[seatCount];
		for (int i = 0; i < seatCount; i++) {
			posCards[i] = state.getPossibleCards(i);
		}
		long allPossibleCards = 0L;
		for (int i = 0; i < seatCount; i++) {
			long posCard = posCards[i];
			// A seat whose candidates equal its need keeps them, while every other seat loses
			// them.
			if (Long.bitCount(posCard) == state.getCardCount(i)) {
				for (int j = 0; j < seatCount; j++) {
					if (j != i) {
						posCards[j] &= ~posCard;
					}
				}
			}
			allPossibleCards |= posCards[i];
		}

		distCount = 0;
		while (!isDone()) {
			int cardsLeft = 0;
			for (int i = 0; i < seatCount; i++) {
				assignedCards[i] = 0L;
				long requiredCount = state.getCardCount(i);
				requiredCards[i] = requiredCount;
				long possibleCard = posCards[i] & ~assignedCards[i];
				possibleCards[i] = possibleCard;
				possibleCardCount[i] = Long.bitCount(possibleCard);
				cardsLeft += requiredCount;
			}

			// Gives up, with a warning, when the combined candidates cannot cover the total need.
			if (Long.bitCount(allPossibleCards) < cardsLeft) {
				System.err.println("WARNING: cannot fulfill any distributions");
				return;
			}

			// Failed attempts are not counted, so the loop retries until enough deals have
			// succeeded.
			if (findRandomDistribution()) {
				processor.processCardDistribution(assignedCards);
				++distCount;
			}
		}
	}

	private boolean findRandomDistribution() {
		// The random start seat keeps any one seat from always drawing first; the method reports
		// success once iterCount reaches seatCount, and failure when a seat that still needs cards
		// has no candidates left.
		int startIndex = rand.nextInt(seatCount);
		int index = startIndex;
		// counts skipped seats that need no more cards
		int iterCount = 0;
		while (true) {
			if (requiredCards[index] == 0 || iterCount == seatCount) {
				if (iterCount == seatCount) {
					// possible distribution found
					return true;
				}
				++index;
				index %= seatCount;
				++iterCount;
				continue;
			}
			// assign card at index
			if (possibleCards[index] == 0) {
				// no more cards available, invalid distribution
				return false;
			}
			// Picks uniformly among the seat's remaining candidates; possibleCardCount is kept
			// equal to the bit count of possibleCards.
			int cardIndex = rand.nextInt(possibleCardCount[index]);
			long assignedCard = getCardAt(possibleCards[index], cardIndex);
			assignedCards[index] |= assignedCard;
			requiredCards[index]--;
			// Takes the dealt card out of every seat's candidates, the receiver's included, and
			// lowers each affected count so the two stay in step.
			for (int i = 0; i < seatCount; i++) {
				if ((possibleCards[i] & assignedCard) != 0L) {
					possibleCards[i] &= ~assignedCard;
					possibleCardCount[i]--;
				}
			}

			++index;
			index %= seatCount;
		}
	}

	/**
	 * Also checks that each cached count matches its candidate set, and throws on a mismatch.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("RandomCardDistributor[assigned=");
		for (int i = 0; i < seatCount; i++) {
			if (i != 0) {
				result.append('/');
			}
			result.append(CardAIState.getSetCards(assignedCards[i], normalizer));
			result.append(" of ").append(this.requiredCards[i]);
		}
		result.append(",possible=");
		for (int i = 0; i < seatCount; i++) {
			if (i != 0) {
				result.append('/');
			}
			Cards cards = CardAIState.getSetCards(possibleCards[i], normalizer);
			result.append(cards);
			if (this.possibleCardCount[i] != cards.size()) {
				throw new RuntimeException("count mismatch: "
						+ this.possibleCardCount[i] + " != " + cards.size());
			}
		}
		return result.toString();
	}

	/**
	 * Clears the lowest bit index times, then isolates the lowest remaining bit; e.g. cards
	 * 0b10110, index 1: 0b10100, which returns 0b00100.
	 */
	private long getCardAt(long cards, int index) {
		for (int i = 0; i < index; i++) {
			cards = cards & (cards - 1L);
		}
		return (cards & -cards);
	}

}
