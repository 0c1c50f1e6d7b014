package org.fenrenex.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AlphaBetaTest {

    static class Take implements AIMove {
        final int count;
        int score;

        Take(int count) { this.count = count; }

        public int getScore() { return score; }

        public void setScore(int score) { this.score = score; }

        public boolean isDebug() { return false; }
    }

    /** Take 1 to 3 stones; whoever takes the last stone wins. */
    static class Nim implements AIState {
        final int stones;
        final boolean max;

        Nim(int stones, boolean max) { this.stones = stones; this.max = max; }

        public List<AIMove> generateMoves() {
            List<AIMove> moves = new ArrayList<>();
            for (int i = 1; i <= Math.min(3, stones); i++)
                moves.add(new Take(i));
            return moves;
        }

        public AIState execute(AIMove move, int ply) { return new Nim(stones - ((Take) move).count, !max); }

        public boolean isMax() { return max; }

        public int evaluate() { return stones > 0 ? 0 : max ? -1 : 1; }
    }

    @Test
    public void findsTheWinningTakeInNim() {
        // from 10 stones only taking 2 leaves the opponent a multiple of 4
        for (boolean prune : new boolean[] { true, false }) {
            AlphaBeta search = new AlphaBeta();
            search.setPrune(prune);
            Take best = (Take) search.findBest(new Nim(10, true));
            assertEquals(2, best.count);
            assertEquals(1, best.getScore());
            // the same position with the minimizing side to move
            best = (Take) search.findBest(new Nim(10, false));
            assertEquals(2, best.count);
            assertEquals(-1, best.getScore());
        }
    }

    /** A fixed tree; a node's side is its own, so a side may move twice in a row. */
    static class Tree implements AIState {
        final boolean max;
        final int value;
        final Tree[] children;

        Tree(boolean max, int value, Tree... children) { this.max = max; this.value = value; this.children = children; }

        public List<AIMove> generateMoves() {
            List<AIMove> moves = new ArrayList<>();
            for (int i = 0; i < children.length; i++)
                moves.add(new Take(i));
            return moves;
        }

        public AIState execute(AIMove move, int ply) { return children[((Take) move).count]; }

        public boolean isMax() { return max; }

        public int evaluate() { return value; }
    }

    @Test
    public void pruningKeepsTheBestMoveWhenTheSameSideMovesAgain() {
        // the first move lets max move again (worth 10 at best), the second is worth 5
        Tree root = new Tree(true, 0, new Tree(true, 0, new Tree(false, 1), new Tree(false, 10)), new Tree(false, 5));
        for (boolean prune : new boolean[] { true, false }) {
            AlphaBeta search = new AlphaBeta();
            search.setPrune(prune);
            Take best = (Take) search.findBest(root);
            assertEquals(0, best.count);
            assertEquals(10, best.getScore());
        }
    }

    @Test
    public void runningOutOfStepsKeepsTheLastFullySearchedDepth() {
        // depth 3 finds the second move (5); the budget of 6 runs out in depth 4 below the first
        Tree leaf = new Tree(true, 0);
        Tree root = new Tree(true, 0, new Tree(true, 0, new Tree(true, 0, new Tree(true, 1, leaf, leaf, leaf))),
                new Tree(true, 5));
        AlphaBeta search = new AlphaBeta();
        search.setMaxSteps(6);
        Take best = (Take) search.findBest(root);
        assertEquals(1, best.count);
        assertEquals(5, best.getScore());
    }
}
