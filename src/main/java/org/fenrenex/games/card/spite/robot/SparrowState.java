/*
 * Keeps a two-seat Spite position for a game-tree search: the model constructor copies the pay-off
 * tops and sizes, the three center tops, every side stack and only this seat's hand, because the
 * opponent's hand stays empty. The search calls generateMoves for the player on turn, execute to
 * get a child state, isMax to pick the side, and evaluate to score leaves. execute shallow-copies
 * the state and lets PlayCard.handle call back movePlayCard on the copy. movePlayCard replaces
 * every array it touches with a new one, so parent states that share the old arrays keep their
 * values. currentPlayer -1 ends a line of play.
 */
package org.fenrenex.games.card.spite.robot;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.fenrenex.ai.AIMove;
import org.fenrenex.ai.AIState;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.SpiteDifficulty;
import org.fenrenex.games.card.spite.SpiteRules;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.fenrenex.games.card.spite.move.SpiteMoveHandler;

public class SparrowState implements AIState, SpiteMoveHandler {


    /**
     * Debug switches; both are off.
     */
    private static final boolean DEBUG = false;

    private static final boolean DEBUG_EVALUATION = false;

    /**
     * Score weights used by evaluate and its helpers; positive values favour mySeat.
     */
    private static final int CLEAR_HAND_BONUS = 100 * 1000;

    private static final int STILL_MY_TURN_BONUS = 500;

    private static final int HAND_PLAYED_BONUS = 200;

    private static final int SIDE_STACK_JUMP_SCORE = -100;

    private static final int SIDE_STACK_INVERSION_SCORE = -500;

    private static final int BURIED_KING_SCORE = -1000;

    private static final int PAY_OFF_SERIES_AVAILABLE_LENGTH_VALUE = 250;

    private static final int OPP_PAY_OFF_SERIES_AVAILABLE_LENGTH_VALUE = 200;

    private static final int SERIES_AVAILABLE_COUNT_VALUE = 100;

    private static final int CENTER_PAY_OFF_DISTANCE_VALUE = 100;

    private static final int KING_AVAILABLE_VALUE = 2 * 1000 * 1000;

    /**
     * 2,000,000,000 is just under Integer.MAX_VALUE (2,147,483,647), so emptying one's own pay-off
     * outweighs the other terms by orders of magnitude.
     */
    private static final int MY_PAY_OFF_VALUE = 2 * 1000 * 1000 * 1000;

    private static final int OPP_PAY_OFF_VALUE = 1 * 1000 * 1000;

    private static final int EMPTY_SIDE_SCORE = 100;

    /**
     * Seat the search maximizes for; evaluate always scores from this seat's view.
     */
    private int mySeat;

    // signals the current player -1 means no move is possible
    private int currentPlayer;

    /**
     * Pay-off top per seat; movePlayCard sets it to null once played, and generateMoves then
     * returns no moves for that seat.
     */
    private Card[] payOffTop;

    /**
     * Read only by evaluate; movePlayCard never changes it, so it holds the sizes at snapshot
     * time.
     */
    private int[] payOffSize;

    /**
     * Top card of each of the three center stacks; a stack that is cleared by a queen is stored as
     * null.
     */
    private Card[] centerTop;

    /**
     * Only hand[mySeat] holds cards when built from the model.
     */
    private Cards[] hand;

    /**
     * Indexed [seat][0..3]; the last card of each Cards is the playable top.
     */
    private Cards[][] sideStack;

    private SpiteDifficulty difficulty;

    /**
     * Snapshot taken from the live model at the start of a search.
     */
    public SparrowState(SpiteModel model, int mySeat)
    {
        this.mySeat = mySeat;
        difficulty = model.getVariant().getDifficulty();
        currentPlayer = model.getCurrentPlayer();
        payOffTop = new Card[2];
        payOffSize = new int[2];
        sideStack = new Cards[2][4];
        centerTop = new Card[3];
        hand = new Cards[2];
        for (int i = 0; i < 2; i++)
        {
            payOffTop[i] = model.getPayOffTop(i);
            payOffSize[i] = model.getPayOffSize(i);
            for (int j = 0; j < 4; j++)
            {
                sideStack[i][j] = new Cards(model.getSideStack(i, j));
            }
            if (i == mySeat) {
                hand[i] = new Cards(model.getHand(i));
            } else {
                // The opponent's hand is not read from the model, so evaluateAvailable sees no
                // hand cards for that seat.
                hand[i] = new Cards();
            }
        }
        for (int i = 0; i < 3; i++)
        {
            centerTop[i] = model.getCenterStackTop(i);
        }
    }

    /**
     * Builds a position from strings; toString prints a call to this constructor. The player on
     * turn is mySeat, both pay-off sizes are 10 and difficulty is left null.
     */
    public SparrowState(int mySeat, Card payOff0, String[] sides0, String hand0,
            Card payOff1, String[] sides1, String hand1, String center) {
        this.mySeat = mySeat;
        currentPlayer = mySeat;
        payOffTop = new Card[] { payOff0, payOff1 };
        payOffSize = new int[] { 10, 10 };
        Cards centerCards = new Cards(center);
        centerTop = new Card[3];
        for (int i = 0; i < 3; i++) {
            centerTop[i] = centerCards.get(i);
        }
        hand = new Cards[2];
        hand[0] = new Cards(hand0);
        hand[1] = new Cards(hand1);
        sideStack = new Cards[2][4];
        for (int i = 0; i < 4; i++) {
            sideStack[0][i] = new Cards(sides0[i]);
            sideStack[1][i] = new Cards(sides1[i]);
        }
    }

    private SparrowState()
    {
    }

    /**
     * Arrays are shared, not cloned; movePlayCard swaps in fresh arrays before changing anything,
     * so this state is left as it was.
     */
    public SparrowState shallowCopy()
    {
        SparrowState result = new SparrowState();
        result.mySeat = mySeat;
        result.difficulty = difficulty;
        result.currentPlayer = currentPlayer;
        result.payOffTop = payOffTop;
        result.payOffSize = payOffSize;
        result.sideStack = sideStack;
        result.centerTop = centerTop;
        result.hand = hand;
        return result;
    }

    /**
     * Moves are listed in a fixed order: pay-off to center, side-stack top to center, then either
     * hand moves for mySeat or a single Pass for the opponent.
     */
    @Override
    public List<AIMove> generateMoves() {
        List<AIMove> result = new ArrayList<>();
        if (currentPlayer == -1)
            return result;

        Card payOffTop1 = payOffTop[currentPlayer];
        // A played pay-off leaves null here, so the line of play stops producing moves.
        if (payOffTop1 == null)
            return result;

        // check center
        for (int i = 0; i < 3; i++)
        {
            if (SpiteRules.isNextCenterCard(centerTop[i], payOffTop1))
            {
                result.add(new PlayCard(payOffTop1, CardPos.getPayOff(currentPlayer), CardPos
                        .getCenter(i)));
            }
        }

        // check sides
        EnumSet<Face> clashSet = EnumSet.noneOf(Face.class);
        for (int i = 0; i < 4; i++)
        {
            Cards sideStack1 = sideStack[currentPlayer][i];
            if (!sideStack1.isEmpty())
            {
                Card card = sideStack1.getLastCard();
                Face face = card.getFace();

                clashSet.clear();
                for (int j = 0; j < 3; j++)
                {
                    Face nextFace = SpiteRules.nextFace(centerTop[j]);
                    if (!clashSet.contains(nextFace))
                    {
                        clashSet.add(nextFace);
                        // a king fits on any center stack
                        if (nextFace == face || face == Face.KING)
                        {
                            result.add(new PlayCard(card, CardPos.getSide(currentPlayer, i),
                                    CardPos.getCenter(j)));
                        }
                    }
                }
            }
        }

        // check hand
        if (currentPlayer != mySeat)
        {
            result.add(new Pass());
        }
        else
        {
            Cards hand = this.hand[currentPlayer];
            int n = hand.size();
            for (int i = 0; i < n; i++)
            {
                Card card = hand.get(i);
                CardPos from = CardPos.getHand(currentPlayer, i);

                // Plays into the first empty side stack are kept, but later empty ones are
                // skipped. Empty stacks are interchangeable, so the extra moves would be
                // duplicates.
                boolean skippedEmptyOnce = false;
                for (int j = 0; j < 4; j++)
                {
                    if (sideStack[currentPlayer][j].isEmpty())
                    {
                        // allow playing into only one empty side -> else too
                        // many choices
                        if (skippedEmptyOnce)
                            continue;
                        skippedEmptyOnce = true;
                    }
                    result.add(new PlayCard(card, from, CardPos.getSide(currentPlayer, j)));
                }

                // Hand cards may also go to any center stack that accepts them.
                for (int j = 0; j < 3; j++)
                {
                    if (SpiteRules.isNextCenterCard(centerTop[j], card))
                    {
                        result.add(new PlayCard(card, from, CardPos.getCenter(j)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums the pay-off terms, the difference of evaluateAvailable between the two seats, a bonus
     * for cards played from hand, a bonus for still being on turn, and center-distance terms.
     */
    @Override
    public int evaluate() {
        int result = 0;

        int me = mySeat;
        int opp = (mySeat + 1) % 2;

        if (payOffTop[me] == null)
            result += MY_PAY_OFF_VALUE;
        // A cleared opponent pay-off costs MY_PAY_OFF_VALUE / 400 = 5,000,000 when its snapshot
        // size is at most 5, otherwise 1,000,000.
        if (payOffTop[opp] == null)
            result -= (payOffSize[opp] <= 5 ? MY_PAY_OFF_VALUE / 400
                    : OPP_PAY_OFF_VALUE);

        result += evaluateAvailable(me) - evaluateAvailable(opp);

        int handSize1 = hand[mySeat].size();
        // Each card below SpiteRules.HAND_SIZE adds 200.
        result += (SpiteRules.HAND_SIZE - handSize1) * HAND_PLAYED_BONUS;

        // A side-stack discard passes the turn, so only lines that stay on center plays keep these
        // bonuses; emptying the hand while still on turn adds 100,000 more.
        if (currentPlayer == mySeat) {
            result += STILL_MY_TURN_BONUS;
            if (handSize1 == 0)
                result += CLEAR_HAND_BONUS;
        }

        for (int i = 0; i < 3; i++) {
            result += evaluateCenter(centerTop[i]);
        }

        return result;
    }

    /**
     * Scores one seat's resources: kings in hand or on side tops, empty side stacks, how many
     * distinct faces are reachable, and penalties for badly ordered side stacks. It also scores
     * runs of reachable faces leading down from each pay-off top.
     */
    private int evaluateAvailable(int player) {
        int result = 0;

        EnumSet<Face> nowAvailable = EnumSet.noneOf(Face.class);
        EnumSet<Face> availableSoon = EnumSet.noneOf(Face.class);

        int kingAvailable = 0;

        Cards hand = this.hand[player];
        for (Card card : hand) {
            Face face = card.getFace();
            nowAvailable.add(face);
            availableSoon.add(face);
            if (face == Face.KING)
                kingAvailable++;
        }

        for (int i = 0; i < 4; i++) {
            Cards t = sideStack[player][i];
            if (!t.isEmpty()) {
                int n = t.size() - 1;
                Face face = t.get(n).getFace();
                if (face == Face.KING)
                    kingAvailable++;
                nowAvailable.add(face);
                availableSoon.add(face);

                // Walks down from the top while each lower card keeps the chain going; chained
                // faces count as reachable soon. For seat 1 the lower card must be the exact
                // successor, e.g. top 5 over 6 over 7 reaches 6 and 7. For the other seat any
                // lower card for which compareFaces is positive counts.
                while (n > 0) {
                    n--;
                    Face nextFace = t.get(n).getFace();
                    if (player == 1) {
                        if (nextFace == face.getSuccessor()) {
                            availableSoon.add(nextFace);
                        } else {
                            break;
                        }
                    } else
                    {
                        int faceDistance = SpiteRules.compareFaces(nextFace,
                                face);
                        if (faceDistance > 0) {
                            availableSoon.add(nextFace);
                        } else {
                            break;
                        }
                    }
                    face = nextFace;
                }

                // Starts at the card where the chain stopped and compares each remaining card with
                // the card above it: a king costs 1000, a drop in face costs 500, and a gap of
                // more than one face costs 100.
                while (n >= 0) {
                    Face nextFace = t.get(n).getFace();
                    int distance = SpiteRules.compareFaces(nextFace, face);
                    if (nextFace == Face.KING)
                        result += BURIED_KING_SCORE;
                    else if (distance < 0) {
                        result += SIDE_STACK_INVERSION_SCORE;
                    } else if (nextFace != face && nextFace != face.getSuccessor())
                        result += SIDE_STACK_JUMP_SCORE;
                    face = nextFace;
                    n--;
                }
            } else {
                result += EMPTY_SIDE_SCORE;
            }
        }

        result += kingAvailable * KING_AVAILABLE_VALUE;
        result += availableSoon.size() * SERIES_AVAILABLE_COUNT_VALUE;

        {
            // Counts the faces below the own pay-off top that are reachable in a row, e.g. pay-off
            // 8 with 7, 6 and 5 reachable but not 4 gives 3 × 250 = 750.
            Card card = payOffTop[player];
            if (card != null) {
                Face face = SpiteRules.prevFace(card.getFace());
                int nCards = 0;

                while (face != null && availableSoon.contains(face)) {
                    nCards++;
                    face = SpiteRules.prevFace(face);
                }
                result += nCards * PAY_OFF_SERIES_AVAILABLE_LENGTH_VALUE;
            }
        }

        {
            // For the other seat's pay-off the run starts at its own face, e.g. top 8 with 8 and 7
            // reachable but not 6 gives 2 × 200 = 400.
            Card card = payOffTop[(player + 1) % 2];
            if (card != null) {
                Face face = card.getFace();
                int nCards = 0;
                while (face != null && availableSoon.contains(face)) {
                    nCards++;
                    face = SpiteRules.prevFace(face);
                }
                result += nCards * OPP_PAY_OFF_SERIES_AVAILABLE_LENGTH_VALUE;
            }
        }

        return result;
    }

    /**
     * Rewards a center stack that is far from mySeat's pay-off and near the opponent's. A negative
     * faceDistance wraps by 13, e.g. -3 becomes 10 and costs 1000.
     */
    private int evaluateCenter(Card card) {
        int result = 0;

        int me = mySeat;
        int opp = (mySeat + 1) % 2;

        int myDistance = SpiteRules.faceDistance(card, payOffTop[me]);
        int oppDistance = SpiteRules.faceDistance(card, payOffTop[opp]);

        int t = myDistance < 0 ? myDistance + 13 : myDistance;
        result -= t * CENTER_PAY_OFF_DISTANCE_VALUE;
        t = oppDistance < 0 ? oppDistance + 13 : oppDistance;
        result += t * CENTER_PAY_OFF_DISTANCE_VALUE;

        return result;
    }

    /**
     * Pass only ends the line; a PlayCard is applied by handle, which calls back movePlayCard on
     * the copy, not on this state.
     */
    @Override
    public AIState execute(AIMove move, int level) {
        SparrowState result = shallowCopy();

        if (move instanceof Pass)
        {
            result.currentPlayer = -1;
        }
        else
        {
            PlayCard playCard = (PlayCard) move;
            playCard.handle(currentPlayer, result);
        }

        return result;
    }

    /**
     * Returns false when currentPlayer is -1, so ended lines count as minimizing nodes.
     */
    @Override
    public boolean isMax() {
        return currentPlayer == mySeat;
    }

    /**
     * Applies a move in two steps, first removing the card from its source and then placing it on
     * the target. Each array it changes is replaced first, because states made by shallowCopy
     * still share the old ones.
     */
    @Override
    public MoveResult movePlayCard(int playerNo, Card card, CardPos from,
            CardPos to) {
        int otherPlayer = (playerNo + 1) % 2;
        if (from.isPayOff())
        {
            // No card list lies under the pay-off top, so the slot becomes null after the top is
            // played.
            Card[] oldPayOffTop = payOffTop;
            payOffTop = new Card[2];
            payOffTop[otherPlayer] = oldPayOffTop[otherPlayer];
            payOffTop[playerNo] = null;
        }
        else if (from.isSide())
        {
            int stackIndex = from.getIndex();
            copySideStack(playerNo, stackIndex);
            sideStack[playerNo][stackIndex].removeLastCard();
        }
        else if (from.isHand())
        {
            Cards[] oldHand = hand;
            hand = new Cards[2];
            hand[otherPlayer] = oldHand[otherPlayer];
            hand[playerNo] = new Cards(oldHand[playerNo]);
            hand[playerNo].removeCardAt(from.getIndex());
        }
        else
        {
            throw new RuntimeException(String.valueOf(from));
        }

        // A side-stack discard ends the turn; once the turn would return to mySeat the line stops,
        // so the search covers at most one opponent reply.
        if (to.isSide())
        {
            int stackIndex = to.getIndex();
            copySideStack(playerNo, stackIndex);
            sideStack[playerNo][stackIndex].add(card);

            currentPlayer = (currentPlayer + 1) % 2;
            if (currentPlayer == mySeat) currentPlayer = -1;
        }
        else if (to.isHand())
        {
            Cards[] oldHand = hand;
            hand = new Cards[2];
            hand[otherPlayer] = oldHand[otherPlayer];
            hand[playerNo] = new Cards(oldHand[playerNo]);
            hand[playerNo].add(to.getIndex(), card);
        }
        else if (to.isCenter())
        {
            Card[] oldCenterTop = centerTop;
            centerTop = new Card[3];
            for (int i = 0; i < 3; i++)
            {
                centerTop[i] = oldCenterTop[i];
            }

            int index = to.getIndex();
            // A wildcard is stored as a hearts card of the face the stack needed, so later
            // isNextCenterCard checks see a normal face.
            if (SpiteRules.isWildcard(card))
            {
                Face nextFace = SpiteRules.nextFace(centerTop[index]);
                card = Card.getCard(nextFace, Suit.HEARTS);
            }
            // A queen, played or made from a wildcard, clears the stack to null.
            if (card.getFace() == Face.QUEEN)
            {
                centerTop[index] = null;
            }
            else
            {
                centerTop[index] = card;
            }
        }
        // No MoveResult is produced; execute ignores the return value.
        return null;
    }

    /**
     * Copy-on-write for one stack: the outer array, the player's row and the stack itself are new,
     * and the other seat's row and the other three stacks stay shared. It must run before the
     * stack is changed.
     */
    private void copySideStack(int playerNo, int stackIndex) {
        int otherPlayer = (playerNo + 1) % 2;
        Cards[][] oldSideStack = sideStack;
        sideStack = new Cards[2][];
        sideStack[otherPlayer] = oldSideStack[otherPlayer];
        sideStack[playerNo] = new Cards[4];
        for (int k = 0; k < 4; k++)
        {
            if (k == stackIndex)
            {
                sideStack[playerNo][k] = new Cards(
                        oldSideStack[playerNo][k]);
            }
            else
            {
                sideStack[playerNo][k] = oldSideStack[playerNo][k];
            }
        }
    }

    /**
     * Prints seat 1 above the center and seat 0 below it, then a constructor call that rebuilds
     * the position.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("hand 1: ");
        s.append(hand[1]);
        s.append(" -> ");
        s.append(payOffTop[1]);
        s.append('\n');
        s.append("side 1: ");
        for (int i = 0; i < 4; i++) {
            s.append(sideStack[1][i]);
            s.append(" / ");
        }
        s.append('\n');
        s.append("center: ");
        for (int i = 0; i < 3; i++) {
            s.append(centerTop[i]);
            s.append(' ');
        }
        s.append('\n');
        s.append("side 0: ");
        for (int i = 0; i < 4; i++) {
            s.append(sideStack[0][i]);
            s.append(" / ");
        }
        s.append('\n');
        s.append("hand 0: ");
        s.append(hand[0]);
        s.append(" -> ");
        s.append(payOffTop[0]);
        s.append('\n');
        s.append("java:\nnew SparrowState(");
        s.append(mySeat);
        s.append(',');

        for (int i = 0; i < 2; i++) {
            s.append(" Card._").append(payOffTop[i]).append(", new String[] { ");
            for (int j = 0; j < 4; j++) {
                if (j != 0)
                    s.append(',');
                s.append(" \"").append(sideStack[i][j]).append("\"");
            }
            s.append(" }, \"").append(hand[i]).append("\",");
        }

        s.append(" \"");

        for (int i = 0; i < 3; i++) {
            if (i != 0)
                s.append(" ");
            s.append(centerTop[i]);
        }
        s.append("\");");
        return s.toString();
    }
}
