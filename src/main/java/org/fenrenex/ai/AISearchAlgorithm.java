/*
 * Contract for a search that picks one move for a given game state.
 */
package org.fenrenex.ai;

public interface AISearchAlgorithm {

    public AIMove findBest(AIState state);

}
