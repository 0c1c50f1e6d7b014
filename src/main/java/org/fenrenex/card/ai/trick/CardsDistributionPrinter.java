/*
 * Writes each deal to standard error as one line: the seats' hands in seat order, separated by
 * '/', with each bitmask turned back into cards by the normalizer.
 */
package org.fenrenex.card.ai.trick;

import org.fenrenex.card.ai.CardNormalizer;

public class CardsDistributionPrinter implements CardsDistributionProcessor {

	private final CardNormalizer normalizer;

	public CardsDistributionPrinter(CardNormalizer normalizer) {
		this.normalizer = normalizer;
	}

	public void processCardDistribution(long[] distribution) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < distribution.length; i++) {
			if (i != 0) {
				result.append('/');
			}
			result.append(CardAIState.getSetCards(distribution[i], normalizer));
		}
		System.err.println(result.toString());
	}

}
