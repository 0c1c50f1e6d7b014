/*
 * Lists every deal of the unknown cards in which each seat gets exactly its card count from its
 * own candidate set. The public method fixes seats whose candidates equal their need, strips those
 * cards from the other seats, and fills depth 0 of the stacks. The recursive method then walks the
 * candidate cards from the lowest bit upward. At each card it either gives the card to one
 * eligible seat or to no seat, and it passes each complete deal to the processor. The
 * depth-indexed stacks and fields are instance state, reused by every call.
 */
package org.fenrenex.card.ai.trick;

public class CompleteCardsDistributor implements CardsDistributor {

	private static final int MAX_SEAT_COUNT = 4;

	/**
	 * One level for each card examined, up to 52, plus the starting level 0.
	 */
	private static final int MAX_DEPTH = 52 + 1;

	private long allPossibleCards;

	private int seatCount;

	private CardsDistributionProcessor currentProcessor;

	/**
	 * Row d holds, for each seat, how many cards it still needs after d cards have been examined;
	 * POS_CARDS_STACK and CARDS_STACK hold the candidates and the assigned cards in the same
	 * layout.
	 */
	private final int[][] CARDS_NEEDED_STACK

	= new int[MAX_DEPTH][MAX_SEAT_COUNT];

	private final long[][] POS_CARDS_STACK

	= new long[MAX_DEPTH][MAX_SEAT_COUNT];

	private final long[][] CARDS_STACK

	= new long[MAX_DEPTH][MAX_SEAT_COUNT];

	public void forEachDistribution(CardAIState state,
			CardsDistributionProcessor processor) {
		this.currentProcessor = processor;
		seatCount = state.getSeatCount();
		long[] posCards = new long[seatCount];
		int[] cardsNeeded = new int[seatCount];
		long[] assignedCards = new long[seatCount];
		for (int i = 0; i < seatCount; i++) {
			posCards[i] = state.getPossibleCards(i);
			cardsNeeded[i] = state.getCardCount(i);
			assignedCards[i] = 0L;
			// A seat with exactly as many candidates as it needs must get all of them, so it is
			// settled before the search.
			if (Long.bitCount(posCards[i]) == cardsNeeded[i]) {
				assignedCards[i] = posCards[i];
				posCards[i] = 0L;
				cardsNeeded[i] = 0;
			}
		}

		// Takes each settled seat's cards out of every other seat's candidates.
		for (int i = 0; i < seatCount; i++) {
			for (int j = 0; j < seatCount; j++) {
				if (j != i) {
					posCards[j] &= ~assignedCards[i];
				}
			}
		}

		allPossibleCards = 0L;
		for (int i = 0; i < seatCount; i++) {
			allPossibleCards |= posCards[i];
		}
		// Sums the needs of every seat.
		int expectedCount = 0;
		for (int i = 0; i < seatCount; i++) {
			expectedCount += cardsNeeded[i];
		}
		if (Long.bitCount(allPossibleCards) < expectedCount) {
			throw new RuntimeException("Oops, possible cards does not match card count: "
					+ expectedCount
					+ " != "
					+ Long.bitCount(allPossibleCards));
		}
		// Finds the lowest candidate card to start from; if there are no candidates, minCard
		// shifts out to 0.
		long minCard = 1L;
		while (minCard != 0L) {
			if ((allPossibleCards & minCard) != 0L) {
				break;
			}
			minCard <<= 1;
		}
		for (int i = 0; i < seatCount; i++) {
			CARDS_NEEDED_STACK[0][i] = cardsNeeded[i];
			POS_CARDS_STACK[0][i] = posCards[i];
			CARDS_STACK[0][i] = assignedCards[i];
		}
		forEachDistribution(0, minCard);
	}

	/**
	 * Example with two seats, each needing 1 card from candidates {A,B}: A to seat 0 then B to
	 * seat 1, or A to seat 1 then B to seat 0, gives 2 deals; leaving A unassigned leaves one seat
	 * without candidates, and that branch is pruned.
	 */
	private void forEachDistribution(int depth, long minCard) {
		long allPosCards = 0L;
		int sumCardsNeeded = 0;
		for (int i = 0; i < seatCount; i++) {
			long posCards = POS_CARDS_STACK[depth][i];
			int cardsNeeded = CARDS_NEEDED_STACK[depth][i];
			if (Long.bitCount(posCards) < cardsNeeded) {
				// not enough possible cards for a player -> invalid distribution
				return;
			}
			allPosCards |= posCards;
			sumCardsNeeded += cardsNeeded;
		}
		if (Long.bitCount(allPosCards) < sumCardsNeeded) {
			// not enough cards -> invalid distribution
			return;
		}
		if (sumCardsNeeded == 0) {
			// valid distribution found -> process
			currentProcessor.processCardDistribution(CARDS_STACK[depth]);
			return;
		} else {
			// want one card at the current depth
			long remainingCards = allPossibleCards & ~(minCard - 1L);
			long nextCard = remainingCards & -remainingCards;
			if (nextCard != 0L) {
				long nextMinCard = nextCard << 1;
				long testedCards = ~nextCard;
				int nextDepth = depth + 1;
				// Copies all four columns whatever the seat count; removing nextCard from every
				// seat's candidates here means the card is consumed whichever branch is taken.
				for (int i = 0; i < MAX_SEAT_COUNT; i++) {
					POS_CARDS_STACK[nextDepth][i] = POS_CARDS_STACK[depth][i] & testedCards;
					CARDS_NEEDED_STACK[nextDepth][i] = CARDS_NEEDED_STACK[depth][i];
					CARDS_STACK[nextDepth][i] = CARDS_STACK[depth][i];
				}

				for (int i = 0; i < seatCount; i++) {
					int cardsNeeded = CARDS_NEEDED_STACK[depth][i];
					long assignedCards = CARDS_STACK[depth][i];
					long posCards = POS_CARDS_STACK[depth][i];
					// Restoring the next-depth row after each recursion lets the following seat
					// branch from the same state.
					if (cardsNeeded > 0 && (posCards & nextCard) != 0L) {
						CARDS_NEEDED_STACK[nextDepth][i] = cardsNeeded - 1;
						CARDS_STACK[nextDepth][i] = assignedCards | nextCard;
						forEachDistribution(nextDepth, nextMinCard);
						CARDS_NEEDED_STACK[nextDepth][i] = cardsNeeded;
						CARDS_STACK[nextDepth][i] = assignedCards;
					}
				}
				// Branch in which nextCard goes to no seat.
				forEachDistribution(nextDepth, nextMinCard);
			}

		}

	}

}
