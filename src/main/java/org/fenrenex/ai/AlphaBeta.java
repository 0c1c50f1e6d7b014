package org.fenrenex.ai;

import java.util.List;

/**
 * Minimax search with optional alpha-beta cutoffs, iterative deepening and a step budget that
 * bounds the number of visited states.
 */
public class AlphaBeta implements AISearchAlgorithm {

    /**
     * Whether alpha-beta pruning is applied below the root.
     */
    private boolean prune = true;

    private AIMove bestMove;

    private List<AIMove> moveList;

    private int maxPly = 2;

    private int maxSteps = 500000;

    private boolean maxPlyReached;

    private int curSteps;

    private boolean debug;

    public void setPrune(boolean prune) {
        this.prune = prune;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setMaxSteps(int maxSteps) {
        this.maxSteps = maxSteps;
    }

    public void setMaxPly(int maxPly) {
        this.maxPly = maxPly;
    }

    @Override
    public AIMove findBest(AIState state) {
        // Starts at 2 so the first pass searches three plies.
        int ply = 2;

        AIMove result = null;

        // Deepen the search while the step budget allows and the depth limit was hit.
        do {
            ply++;
            resetSteps();
            maxPlyReached = false;
            AIMove move = findBest(state, ply);
            if (result == null || curSteps <= maxSteps) {
                result = move;
            }
        } while (curSteps < maxSteps && maxPlyReached);

        return result;
    }

    public void resetSteps() {
        curSteps = 0;
    }

    /**
     * Finds the best move for a state searching
     * up to the given depth.
     */
    public AIMove findBest(AIState state, int maxPly) {
        this.maxPly = maxPly;

        // The root is searched for its own side; its lastbest is the side's worst value, which a
        // child on the same side is bounded by, and the root itself is never cut off.
        findMinMax(state, 0, state.isMax(), state.isMax() ? Integer.MAX_VALUE : Integer.MIN_VALUE);

        return bestMove;
    }

    /**
     * Finds the best move for a state searching up to the
     * given depth and with the given step limit.
     */
    public AIMove findBest(AIState state, int maxPly, int maxSteps) {
        // Also replaces the stored budget, so later calls keep this limit.
        this.maxPly = maxPly;
        this.maxSteps = maxSteps;

        findMinMax(state, 0, state.isMax(), state.isMax() ? Integer.MAX_VALUE : Integer.MIN_VALUE);

        return bestMove;
    }

    private String getPrefix(int ply) {
        // Indent of two spaces per ply; throws once ply exceeds 30, which the 60-character string
        // cannot cover.
        return "                                                            ".substring(0, 2 * ply);
    }

    /**
     * Finds the best for a state and a given depth
     * and returns the score of that
     *
     * @param lastbest The last best value from the level above.
     */
    public int findMinMax(AIState state, int ply, boolean max, int lastbest) {
        curSteps++;

        if (ply == maxPly) {
            maxPlyReached = true;
            return state.evaluate();
        }

        int best;
        // Local; only the value from the last finished call is stored in the field, which after
        // recursion is the root call.
        AIMove bestMove = null;

        List<AIMove> moveList = state.generateMoves();

        if (moveList.isEmpty()) {
            return state.evaluate();
        }

        best = max ? Integer.MIN_VALUE : Integer.MAX_VALUE;

        for (AIMove move : moveList) {
            AIState newState = state.execute(move, ply);

            if (move.isDebug()) {
                System.err.println("state in ply " + ply + " after move " + move + ":\n" + newState);
            }

            // The child's side comes from the new state, not from flipping max, so one side may
            // move twice in a row; such a child is bounded by this node's own bound, not its best.
            int curValue = findMinMax(newState, ply + 1, newState.isMax(), newState.isMax() == max ? lastbest : best);

            if (debug && ply == 0) {
                System.err.println(getPrefix(ply) + "move " + move + " results in a score of " + curValue + ", max=" + max);
            }

            // Record the searched score on the move itself.
            move.setScore(curValue);
            if (max) {
                if (curValue > best) {
                    if (debug) {
                        System.err.println(getPrefix(ply) + " - max best is now: " + move);
                    }
                    best = curValue;
                    bestMove = move;
                }

                // Cutoff: the minimizing parent already has a value no higher than lastbest, so a
                // higher one here cannot be chosen. The root is never pruned so every root move
                // gets a score.
                if (prune && ply >= 1 && best >= lastbest) {
                    break;
                }
            } else {
                if (curValue < best) {
                    if (debug) {
                        System.err.println(getPrefix(ply) + " - min best is now: " + move);
                    }
                    best = curValue;
                    bestMove = move;
                }

                if (prune && ply >= 1 && best <= lastbest) {
                    break;
                }
            }

            // Budget exceeded: the remaining siblings are skipped and best is returned as it
            // stands.
            if (curSteps > maxSteps) {
                break;
            }
        }

        // Reports null when every child scored MIN_VALUE or MAX_VALUE and none beat the start
        // value.
        this.bestMove = bestMove;
        this.moveList = moveList;

        return best;
    }

    public int getSteps() {
        return curSteps;
    }

    public List<AIMove> getMoveList() {
        return moveList;
    }

}
