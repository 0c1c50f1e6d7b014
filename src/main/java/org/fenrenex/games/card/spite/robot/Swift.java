/*
 * Chooses a move for one seat in Spite in three stages. First it plays the pay-off top card onto a
 * center pile if the rules allow it. Otherwise it runs a depth-first search over a compact
 * SwiftState copy of the position, trying every hand-to-center and side-to-center play, and takes
 * the first step of the best-scoring sequence. Failing that, it puts a hand card onto a side
 * stack. The search keeps one preallocated state per ply in stateStack and writes its result into
 * the bestMove field, so two searches running on one instance at once would overwrite each other.
 */
package org.fenrenex.games.card.spite.robot;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.SpiteDifficulty;
import org.fenrenex.games.card.spite.SpiteRules;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;

public class Swift implements Robot
{
    private static final int MAX_STEPS = 400000;

    /**
     * Number of preallocated search states; findBest reads stateStack[ply + 1], so the ply must
     * stay below MAX_PLY - 1.
     */
    private static final int MAX_PLY = 54;

    /**
     * Cap on nodes visited beneath one root move: plySteps restarts at ply 0 and 1 and grows at
     * each deeper node, so once a ply-1 subtree has used 26666 nodes, every further node in it
     * returns its static score.
     */
    private static final int MAX_PLY1_STEPS = 26666;

    /**
     * Scores at or above this stop the search. SCORE_MY_PAYOFF is 100000 and the depth is
     * subtracted from it, so reaching the own pay-off at any depth up to 54 (MAX_PLY) gives at
     * least 100000 - 54 = 99946 and ends every loop up to the root.
     */
    private static final int CUT_OFF = 99946;

    private static final boolean DEBUG = false;

    private final SpiteModel model;

    /**
     * First move of the best sequence, recorded at ply 0; its card stays null until
     * findBestSequence(Card, Card) fills it from the model.
     */
    private PlayCard bestMove;

    private final int mySeat;

    private final SpiteDifficulty difficulty;

    /**
     * The other of the two seats: seat 0 gives 1, seat 1 gives 0.
     */
    private final int opponent;

    /**
     * Pay-off faces of both players as SwiftState indices, set at the start of each search and
     * read by every evaluate call.
     */
    private int myPayOff;

    private int oppPayOff;

    private int steps;

    /**
     * Set when some ply-1 subtree hit MAX_PLY1_STEPS, meaning the result came from a cut search.
     */
    private boolean maxReached;

    /**
     * Statistics shared by all instances and updated after searches: largest step count, number of
     * searched moves, searches that hit the node cap and those of them that found no move, and
     * longest search time in milliseconds.
     */
    private static int maxSteps = 0;

    private static int totalMoveCount = 0;

    private static int maxReachedCount = 0;

    private static int maxReachedFailed = 0;

    private static long maxDuration = 0;

    /**
     * One reusable state per ply, so the search copies bits instead of allocating.
     */
    private final SwiftState[] stateStack;

    private final SpiteRules rules;

    private int plySteps;

    public Swift(SpiteModel model, int mySeat, SpiteDifficulty difficulty)
    {
        this.model = model;
        this.mySeat = mySeat;
        this.difficulty = difficulty;
        this.opponent = (mySeat + 1) % 2;
        this.rules = new SpiteRules(model);
        stateStack = new SwiftState[MAX_PLY];
        for(int i = 0; i < MAX_PLY; i++)
        {
            // Every slot is filled here; findBest only copies into them.
            stateStack[i] = new SwiftState(mySeat);
        }
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public Move getMove()
    {
        // A playable pay-off card is taken before any search.
        Move payOffMove = playPayoff();
        if(payOffMove != null)
            return payOffMove;

        Card myPayOff = model.getPayOffTop(mySeat);
        Card oppPayOff = model.getPayOffTop(opponent);

        long startTime = System.currentTimeMillis();
        // The local pay-off cards shadow the int fields of the same name; the overload converts
        // them to indices.
        PlayCard bestMove = findBestSequence(myPayOff, oppPayOff);
        long duration = System.currentTimeMillis() - startTime;

        maxDuration = Math.max(maxDuration, duration);
        maxSteps = Math.max(maxSteps, steps);
        totalMoveCount++;

        // Null here means no sequence scored above the static score of the current position, which
        // also happens when the node cap stopped the search first.
        if(bestMove != null)
            return bestMove;

        // we can't do something useful, we will move a card from our hand to
        // one of our sides

        return bestSideMove();
    }

    private Move playPayoff()
    {
        CardPos from = CardPos.getPayOff(mySeat);
        Card payoff = model.getPayOffTop(mySeat);

        // Piles are tried in order 0 to 2 and the first one the rules accept wins; null when none
        // does.
        for(int pile = 0; pile < 3; pile++)
        {
            CardPos to = CardPos.getCenter(pile);
            if(rules.movePlayCard(mySeat, payoff, from, to).isSuccessful())
            {
                return new PlayCard(payoff, from, to);
            }
        }

        return null;
    }

    private PlayCard findBestSequence(Card myPayOffCard, Card oppPayOffCard)
    {
        // The search leaves the card null, so it is read from the model at the chosen source
        // before the move is returned.
        PlayCard bestPlayCard = findBestSequence(new SwiftState(model, mySeat), myPayOffCard, oppPayOffCard);
        if(bestPlayCard != null)
        {
            CardPos from = bestPlayCard.getFrom();
            Card card = model.getTopCard(from);
            bestPlayCard.setCard(card);
        }

        return bestPlayCard;
    }

    /**
     * Takes a prebuilt state, so positions can be searched without a model. Resets the per-search
     * fields, copies the state into slot 0 and runs findBest from ply 0; returns null when no
     * sequence scores above the root's own evaluation.
     */
    PlayCard findBestSequence(SwiftState state, Card myPayOffCard, Card oppPayOffCard)
    {
        // convert cards to face indices
        myPayOff = SwiftState.faceToIndex(myPayOffCard.getFace());
        oppPayOff = SwiftState.faceToIndex(oppPayOffCard.getFace());

        bestMove = null;
        stateStack[0].copyFrom(state);
        steps = 0;
        maxReached = false;

        findBest(0);

        if(maxReached)
        {
            maxReachedCount++;
            if(bestMove == null)
                maxReachedFailed++;
        }

        return bestMove;
    }

    /**
     * Returns the best score reachable from stateStack[ply]: the position's own evaluation, or a
     * higher score from some chain of plays. Each child is built in stateStack[ply + 1], searched
     * recursively and then reset from the parent, since a successful move changes that slot; a
     * failed move changes nothing, so no reset is needed then. Only strictly higher scores replace
     * the best, so on ties hand plays beat side plays and lower slots and piles beat higher ones.
     */
    private int findBest(int ply)
    {
        SwiftState state = stateStack[ply];
        int currentScore;
        SwiftState newState;
        steps++;

        if(ply <= 1)
            plySteps = 0;
        else
            plySteps++;

        currentScore = state.evaluate(myPayOff, oppPayOff, ply, difficulty);
        if(currentScore >= CUT_OFF)
            return currentScore;
        if(plySteps >= MAX_PLY1_STEPS)
        {
            maxReached = true;
            return currentScore;
        }
        newState = stateStack[ply + 1];
        newState.copyFrom(state);
        for(int source = 0; source < 5 && currentScore < CUT_OFF; source++)
        {
            for(int pile = 0; pile < 3 && currentScore < CUT_OFF; pile++)
            {
                if(newState.moveHandToCenter(source, pile))
                {
                    int newScore = findBest(ply + 1);
                    if(newScore > currentScore)
                    {
                        currentScore = newScore;
                        // Only root moves are recorded; deeper plies just return scores.
                        if(ply == 0)
                        {
                            Card card = null;
                            CardPos from = CardPos.getHand(mySeat, source);
                            CardPos to = CardPos.getCenter(pile);
                            bestMove = new PlayCard(card, from, to);

                        }
                    }
                    newState.copyFrom(state);
                }
            }
        }
        // Side stacks 0 to 3, each giving its top card.
        for(int source = 0; source < 4 && currentScore < CUT_OFF; source++)
        {
            for(int pile = 0; pile < 3 && currentScore < CUT_OFF; pile++)
            {
                if(newState.moveSideToCenter(source, pile))
                {
                    int newScore = findBest(ply + 1);
                    if(newScore > currentScore)
                    {
                        currentScore = newScore;
                        if(ply == 0)
                        {
                            Card card = null;
                            CardPos from = CardPos.getSide(mySeat, source);
                            CardPos to = CardPos.getCenter(pile);
                            bestMove = new PlayCard(card, from, to);
                        }
                    }
                    newState.copyFrom(state);
                }
            }
        }

        return currentScore;
    }

    /**
     * Tries each hand card on each of the four side stacks, scores the state that
     * SparrowState.execute returns and keeps the first highest; Integer.MIN_VALUE lets any score
     * win, and an empty hand returns null.
     */
    private Move bestSideMove()
    {
        SparrowState state = new SparrowState(model, mySeat);
        Cards hands = model.getHand(mySeat);
        int size = hands.size();
        int bestMoveScore = Integer.MIN_VALUE;
        PlayCard bestMove = null;

        for(int handPos = 0; handPos < size; handPos++)
        {
            Card card = hands.getCard(handPos);
            for(int sidePos = 0; sidePos < 4; sidePos++)
            {
                CardPos from = CardPos.getHand(mySeat, handPos);
                CardPos to = CardPos.getSide(mySeat, sidePos);
                PlayCard move = new PlayCard(card, from, to);
                SparrowState newState = (SparrowState) state.execute(move, 0);
                int score = newState.evaluate();
                if(score > bestMoveScore)
                {
                    bestMove = move;
                    bestMoveScore = score;
                }
            }
        }

        return bestMove;
    }

}
