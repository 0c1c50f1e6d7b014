/*
 * Produces deals consistent with a CardAIState and hands each one to the given processor.
 */
package org.fenrenex.card.ai.trick;

public interface CardsDistributor {

	void forEachDistribution(CardAIState cardAIState,
			CardsDistributionProcessor processor);

}
