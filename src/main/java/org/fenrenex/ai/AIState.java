package org.fenrenex.ai;

import java.util.List;

/**
 * A game position the search can expand, apply moves to and evaluate.
 */
public interface AIState {

    /**
     * Generate all possible moves for a state.
     *
     * @return All possible moves, never null!
     */
    List<AIMove> generateMoves();

    /**
     * Returns the state that results from executing the
     * given move at the given ply.
     */
    AIState execute(AIMove move, int ply);

    /**
     * Indicates whether this is a maximizing or minimizing state.
     */
    boolean isMax();

    /**
     * Evaluates the state. Higher values favour the
     * maximizing side, lower values the minimizing side.
     */
    int evaluate();

}
