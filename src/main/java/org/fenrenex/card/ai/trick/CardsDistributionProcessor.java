/*
 * Callback that receives one candidate deal, given as an array of card bitmasks indexed by seat.
 */
package org.fenrenex.card.ai.trick;

public interface CardsDistributionProcessor {

	void processCardDistribution(long[] cardsBySeat);

}
