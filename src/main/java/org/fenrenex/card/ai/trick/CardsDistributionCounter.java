/*
 * Counts the deals passed to it; call resetCount between runs, because the count keeps growing
 * across runs.
 */
package org.fenrenex.card.ai.trick;

public class CardsDistributionCounter implements CardsDistributionProcessor {

	private long count;

	public void resetCount() {
		count = 0L;
	}

	public long getCount() {
		return count;
	}

	public void processCardDistribution(long[] distribution) {
		++count;
	}

}
