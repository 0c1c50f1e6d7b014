/*
 * Chooses moves by fixed priorities, checking each candidate against a SpiteRules built on the
 * live model. First the pay-off top goes to any center that takes it. Next a wildcard goes where
 * the face after the next one is in hand. Then a random legal non-wildcard hand card goes to the
 * center. If none of these works, a random hand card is discarded to a random side stack. Debug
 * output goes to standard error.
 */
package org.fenrenex.games.card.spite.robot;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.SpiteRules;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.fenrenex.util.RandomGenerator;

public class SpiteRandy implements Robot {

    private final SpiteModel model;

    private final int mySeat;

    private final SpiteRules rules;

    private static final boolean DEBUG = true;

    public SpiteRandy(SpiteModel model, int mySeat) {
        this.model = model;
        this.mySeat = mySeat;
        this.rules = new SpiteRules(model);
    }

    @Override
    public Move getMove() {
        if (DEBUG) System.err.println("SEAT: " + mySeat + " MODEL:\n" + model);

        Card payOffTop = model.getPayOffTop(mySeat);

        CardPos from1 = CardPos.getPayOff(mySeat);

        for (int j = 0; j < 3; j++) {
            Move move = new PlayCard(payOffTop, from1, CardPos.getCenter(j));
            if (tryMove(move)) {
                if (DEBUG) System.err.println("move 1: " + move);
                return move;
            }
        }

        Card randomCard = null;
        CardPos randomPos = null;

        Cards hand = model.getHand(mySeat);

        // Kings are taken from the hand first; only when the hand has none is a wildcard on top of
        // a side stack used.
        Cards kings = hand.getCardsWithFace(Face.KING);
        if (!kings.isEmpty()) {
            randomCard = kings.get(0);
            int indexInHand = hand.indexOf(randomCard);
            randomPos = CardPos.getHand(mySeat, indexInHand);
        } else {
            // Labeled block so the search stops at the first side stack whose top is a wildcard.
            break_outer: {
                for (int i = 0; i < 4; i++) {
                    Cards sideStack = model.getSideStack(mySeat, i);
                    if (!sideStack.isEmpty()) {
                        Card lastCard = sideStack.getLastCard();
                        if (SpiteRules.isWildcard(lastCard)) {
                            randomPos = CardPos.getSide(mySeat, i);
                            randomCard = lastCard;
                            break break_outer;
                        }
                    }
                }
            }
        }
        if (DEBUG) System.err.println("wildcard: " + randomCard);
        if (randomCard != null) {
            for (int i = 0; i < 3; i++) {
                Card centerCard = model.getCenterStackTop(i);
                // The wildcard is played only where the hand holds the face after the next one,
                // e.g. center top 4 needs 5, which the wildcard fills, and the hand must hold a 6.
                Face nextFace = SpiteRules.nextFace(centerCard);

                if (nextFace != null) {
                    nextFace = SpiteRules.nextFace(nextFace);
                    if (nextFace != null && hand.containsFace(nextFace)) {
                        Move move = new PlayCard(randomCard, randomPos, CardPos.getCenter(i));
                        if (tryMove(move)) {
                            if (DEBUG) System.err.println("move wildcard: " + move);
                            return move;
                        }
                    }
                }
            }
        }

        List<Move> fallbackMoves = new ArrayList<>();

        for (int i = 0; i < hand.size(); i++) {
            Card card = hand.getCard(i);
            // Wildcards are kept out of the random center plays.
            if (SpiteRules.isWildcard(card))
                continue;
            CardPos from = CardPos.getHand(mySeat, i);

            for (int j = 0; j < 3; j++) {
                Move move = new PlayCard(card, from, CardPos.getCenter(j));

                if (tryMove(move)) {
                    fallbackMoves.add(move);
                }
            }
        }

        // Uses the random generator from this seat's private model.
        RandomGenerator randomGenerator = model.getPrivateModel(mySeat).getRandomGenerator();
        if (!fallbackMoves.isEmpty()) {
            Move result = fallbackMoves.get(randomGenerator.nextInt(fallbackMoves.size()));
            if (DEBUG) System.err.println("move 2: " + result);
            return result;
        } else {
            // Last resort: the discard is not checked with tryMove.
            int cardPos = randomGenerator.nextInt(hand.size());
            randomCard = hand.getCard(cardPos);
            int sidePos = randomGenerator.nextInt(4);
            Move result = new PlayCard(randomCard, CardPos.getHand(mySeat, cardPos),
                    CardPos.getSide(mySeat, sidePos));
            if (DEBUG) System.err.println("move 3: " + result);
            return result;

        }
    }

    /**
     * Asks the rules object, acting for mySeat, whether the move succeeds.
     */
    private boolean tryMove(Move move) {
        return move.handle(mySeat, rules).isSuccessful();
    }

    @Override
    public void dispose() {
    }

}
