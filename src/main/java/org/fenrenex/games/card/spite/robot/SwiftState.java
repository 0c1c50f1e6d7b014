/*
 * Packs one player's Spite position into plain integers, four bits per card, so the search in
 * Swift can copy, change and score positions without allocating. Cards are indices from
 * faceToIndex, with 0 meaning no card; hand slots and center piles sit at bit offset 4 times their
 * position, and each side stack keeps its top card in the lowest four bits. The move methods test
 * the rule and apply the change in place, returning false without changing anything when the play
 * is not allowed, and evaluate turns the result into a score for the search.
 */
package org.fenrenex.games.card.spite.robot;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.games.card.spite.SpiteDifficulty;
import org.fenrenex.games.card.spite.model.SpiteModel;

/**
 * Efficient compact representation of game state to be used by {@link Swift}.
 * 
 *
 */
public class SwiftState
{

    /**
     * Four side stacks, up to sixteen cards each in a long, with the top card in the low four
     * bits.
     */
    private final long[] side = new long[4];

    /**
     * Five hand slots of four bits, slot 0 lowest; moveHandToCenter closes the gap left by a
     * played card.
     */
    private int hand;

    /**
     * Top of each of three center piles, pile i at bits 4i to 4i+3; 0 is an empty pile.
     */
    private int center;

    private final static int CARD_BITS = 4;

    private final static int CARD_MASK = (1 << CARD_BITS) - 1;

    /**
     * A pile that reaches index 12 is cleared; index 13 (KING) is wild.
     */
    private final static int QUEEN = 11 + 1;

    private final static int KING = 12 + 1;

    /**
     * Own pay-off (100000) beats a pile showing the opponent's pay-off value (10000), which beats
     * an empty hand (1000), which beats the small hand-count scores.
     */
    private final static int SCORE_OPP_PAYOFF = 10000;

    private static final int SCORE_SWEEP = 1000;

    public static final int SCORE_MY_PAYOFF = 100000;

    public SwiftState(SpiteModel model, int player)
    {
        this(player);

        // convert from model
        for(int pos = 0; pos < 4; pos++)
        {
            Cards cards = model.getSideStack(player, pos);
            // Side stacks are inverted so the last card of the Cards order lands in the low four
            // bits, the one moveSideToCenter plays.
            side[pos] = cardsToList(cards, true);
        }
        hand = (int) cardsToList(model.getHand(player), false);
        for(int pos = 0; pos < 3; pos++)
        {
            if(model.getCenterStackTop(pos) != null)
            {
                Card card = model.getCenterStackTop(pos);
                Face face = card.getFace();
                // Pile pos goes to bits 4*pos; a pile with no top stays 0.
                int shiftedFace = faceToIndex(face) << (pos * CARD_BITS);
                center |= shiftedFace;
            }
        }
    }

    public SwiftState(int player, String hand, String center, String[] side)
    {
        this(player);
        this.hand = (int) cardsToList(new Cards(hand), false);
        // The center string lists piles in order, its first card becoming pile 0.
        this.center = (int) cardsToList(new Cards(center), false);
        for(int i = 0; i < 4; i++)
        {
            Cards cards = new Cards(side[i]);
            this.side[i] = cardsToList(cards, true);
        }
    }

    /**
     * Leaves every field zero: empty hand, center and sides.
     */
    public SwiftState(int player)
    {
    }

    /**
     * Copies values into this object's own array and fields, so the stack states stay independent
     * and nothing is allocated.
     */
    public void copyFrom(SwiftState source)
    {
        for(int pos = 0; pos < 4; pos++)
        {
            side[pos] = source.side[pos];
        }
        hand = source.hand;
        center = source.center;
    }

    /**
     * Evaluate a position; a higher score is better. Reaching a pay-off card
     * sooner scores higher.
     */
    public int evaluate(int myPayOff, int oppPayOff, int searchDepth, SpiteDifficulty difficulty)
    {
        // Piles are checked in order 0 to 2 and the first one meeting either test decides;
        // subtracting the depth makes shorter sequences win. Example: pay-off 5 and a pile top of
        // 4 at depth 3 gives 99997.
        for(int i = 0; i < 3; i++)
        {
            int topFace = (center >> (i * CARD_BITS)) & CARD_MASK;
            if(topFace + 1 == myPayOff)
                return SCORE_MY_PAYOFF - searchDepth;
            if(topFace == oppPayOff)
                return SCORE_OPP_PAYOFF - searchDepth;
        }

        if(hand == 0)
            return SCORE_SWEEP - searchDepth;

        // On HARD every other position scores 0, the same as a root without such a target, so
        // Swift only picks a sequence reaching a pay-off, opponent-pile or empty-hand position.
        if(difficulty == SpiteDifficulty.HARD)
            return 0;

        // Otherwise scores 5 minus the count of slots up to the highest occupied one; a packed
        // hand of 3 cards gives 2.
        int val = hand;
        int count = 5;
        while(val != 0)
        {
            count--;
            val >>= CARD_BITS;
        }

        return count;
    }

    /**
     * @return {@code true} if the move was successful, {@code false} otherwise
     */
    public boolean moveSideToCenter(int sidePos, int centerPos)
    {
        long list = side[sidePos];
        if(list == 0)
            return false;
        // index of the top card of the side stack
        int topSide = (int) (list & CARD_MASK);
        if(addCardToCenter(topSide, centerPos))
        {
            // success
            side[sidePos] = list >> CARD_BITS;
            return true;
        }

        return false;
    }

    private boolean addCardToCenter(final int topSide, int centerPos)
    {
        final int posShift = centerPos * CARD_BITS;
        final int list = center;
        // index of the top card of the center pile, 0 when empty
        final int topCenter = (list >> posShift) & CARD_MASK;
        /*
         * A king is wild and takes the next value; a pile that reaches the
         * queen is cleared.
         */
        int card = topSide;
        {
            if(card == KING)
            {
                card = topCenter + 1;
            }
            else
            {
                if(topCenter + 1 != card)
                    return false;
            }
            // Example: a king on a pile showing 11 becomes 12, so the pile is reset to 0; an ace
            // on an empty pile stores 1.
            final int newCard = card != QUEEN ? card : 0;

            // Clears only this pile's four bits before writing the new top.
            center = (list & ~(CARD_MASK << posShift)) | (newCard << posShift);
            return true;
        }

    }

    /**
     * @return {@code true} if the move was successful, {@code false} otherwise
     */
    public boolean moveHandToCenter(int handPos, int centerPos)
    {
        final int posShift = handPos * CARD_BITS;
        final int topHand = (hand >> posShift) & CARD_MASK;
        if(topHand == 0)
            return false;

        if(addCardToCenter(topHand, centerPos))
        {
            // Removes the played slot and shifts higher slots down by one: hand 0x54321 playing
            // slot 1 keeps 0x1 below and moves 0x543 down, giving 0x5431.
            final int restMask = (1 << posShift) - 1;
            hand = ((hand >> CARD_BITS) & ~restMask) | (hand & restMask);
            return true;
        }

        return false;
    }

    /** Ace maps to 1, other faces to their ordinal plus 2; 0 is an empty slot. */
    public static int faceToIndex(Face face)
    {
        return (face == Face.ACE) ? 1 : face.ordinal() + 2;
    }

    /**
     * Inverse of faceToIndex; 0 gives null.
     */
    public static Face indexToFace(int ix)
    {
        if(ix == 0)
            return null;
        if(ix == 1)
            return Face.ACE;
        else
            return Face.values()[(ix - 2)];
    }

    /**
     * Convert a stack of cards into an efficient representation as a bitlist.
     */
    public static long cardsToList(Cards cards, boolean invert)
    {
        // Builds from the last visited card down, shifting left each time, so the first visited
        // card ends highest. Without invert the first card is in the low bits, with invert the
        // last one is. Example: A, 2, 3 gives 0x321, or 0x123 inverted.
        long list = 0;

        int numCards = cards.size();
        for(int i = numCards - 1; i >= 0; i--)
        {
            list <<= CARD_BITS;

            int ix = i;
            if(invert)
                ix = numCards - i - 1;

            Card card = cards.get(ix);
            int cardIx = faceToIndex(card.getFace());
            list |= cardIx;
        }

        return list;
    }

    public static List<Face> listToFaces(long list)
    {
        List<Face> faces = new ArrayList<Face>();
        // Reads the low four bits first and stops once the rest is 0, so trailing empties are
        // dropped and an empty pile below a filled one shows as null.
        while(list > 0)
        {
            int ix = (int) (list & CARD_MASK);
            list >>= CARD_BITS;
            Face face = indexToFace(ix);
            faces.add(face);
        }

        return faces;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("hand:   ").append(listToFaces(hand)).append('\n');
        sb.append("center: ").append(listToFaces(center)).append('\n');
        sb.append("side 0: ").append(listToFaces(side[0])).append('\n');
        sb.append("side 1: ").append(listToFaces(side[1])).append('\n');
        sb.append("side 2: ").append(listToFaces(side[2])).append('\n');
        sb.append("side 3: ").append(listToFaces(side[3])).append('\n');
        return sb.toString();
    }

}
