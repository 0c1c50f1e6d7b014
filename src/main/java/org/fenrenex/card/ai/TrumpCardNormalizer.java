/*
 * Numbers a hand's cards so they can be handled as bits in masks and as small packed integers.
 * Either constructor fills the per-suit lists, the four range sizes and four contiguous range
 * masks. After that, getCardNumber and getCard convert between cards and numbers, and the mask
 * helpers test suit membership by ANDing with the range masks. Tricks are packed as four 5-bit
 * fields and histories as 6-bit fields. No method reassigns a field after construction.
 */
package org.fenrenex.card.ai;

import java.util.Collections;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.SimpleCardComparator;
import org.fenrenex.card.Suit;

/***********************************************************************
 * Maps a set of cards onto consecutive card numbers: the trump cards
 * first, followed by the other suits ordered from the suit with the
 * most cards to the suit with the fewest. Each normalized suit gets
 * its own bitmask.
 ***********************************************************************/
public class TrumpCardNormalizer implements CardNormalizer {

    private final Suit trumpSuit;

    /**
     * Size of the trump range; card numbers 0 to trumpCount-1 are trumps.
     */
    private final int trumpCount;

    private final int maxCount;

    private final int medCount;

    private final int minCount;

    /**
     * Low trumpCount bits set, e.g. 0b111 = 7 for three trumps.
     */
    private final int trumpMask;

    /**
     * The max-suit range sits directly above the trumps; with three trumps and four max cards it
     * is 0b1111 shifted by 3, i.e. 120.
     */
    private final int maxMask;

    private final int medMask;

    private final int minMask;

    private final int totalCount;

    private final Cards trumpCards;

    /**
     * Indexed by Suit ordinal; a card's position in its list is its offset within that suit's
     * number range.
     */
    private final Cards[] suitCards;

    /**
     * Not final because orderSuitCards, called from the first constructor, assigns these and the
     * matching lists.
     */
    private Suit maxSuit;

    private Suit medSuit;

    private Suit minSuit;

    private Cards maxCards;

    private Cards minCards;

    private Cards medCards;

    public TrumpCardNormalizer(Cards cards, Suit trumpSuit) {
        this.trumpSuit = trumpSuit;

        suitCards = new Cards[4];
        suitCards[0] = new Cards();
        suitCards[1] = new Cards();
        suitCards[2] = new Cards();
        suitCards[3] = new Cards();

        // Groups the input cards by suit ordinal into the four lists.
        for (Card card : cards) {
            suitCards[card.getSuit().ordinal()].add(card);
        }

        for (Cards suitCardList : suitCards) {
            // Sorting fixes the order within each suit, and that order becomes the numbering:
            // index 0 of a suit gets the lowest number of its range.
            Collections.sort(suitCardList, new SimpleCardComparator());
        }

        trumpCards = suitCards[trumpSuit.ordinal()];
        trumpCount = trumpCards.size();

        Cards[] ordered = new Cards[3];
        Suit[] suits = new Suit[3];

        Suit[] allSuits = Suit.values();
        int cnt = 0;
        // Collects the three non-trump suits in ordinal order; orderSuitCards breaks ties in size
        // by this order.
        for (int i = 0; i < 4; i++) {
            if (i != trumpSuit.ordinal()) {
                ordered[cnt] = suitCards[i];
                suits[cnt++] = allSuits[i];
            }
        }

        orderSuitCards(ordered, suits);

        maxCount = maxCards.size();
        medCount = medCards.size();
        minCount = minCards.size();

        // The four masks cover disjoint, adjacent bit ranges in the order trump, max, med, min.
        trumpMask = (1 << trumpCount) - 1;
        maxMask = ((1 << maxCount) - 1) << trumpCount;
        // + binds tighter than <<, so each mask is shifted by the total size of all ranges below
        // it; e.g. counts 3, 4 and 2 give a med mask of 0b11 << 7 = 384.
        medMask = ((1 << medCount) - 1) << trumpCount + maxCount;
        minMask = ((1 << minCount) - 1) << trumpCount + maxCount + medCount;

        totalCount = trumpCount + maxCount + medCount + minCount;
    }

    /**
     * Creates a normalizer holding the top cards of fixed suits with the
     * given counts.
     * 
     * @param trumpCount
     * @param maxCount
     * @param medCount
     * @param minCount
     */
    public TrumpCardNormalizer(int trumpCount, int maxCount, int medCount, int minCount) {
        this.trumpCount = trumpCount;
        // Fixed assignment: spades are trumps, then hearts, clubs and diamonds serve as max, med
        // and min, each holding its top count faces.
        this.trumpSuit = Suit.SPADES;
        trumpCards = topCards(trumpSuit, trumpCount);

        this.maxCount = maxCount;
        this.maxSuit = Suit.HEARTS;

        this.medCount = medCount;
        this.medSuit = Suit.CLUBS;

        this.minCount = minCount;
        this.minSuit = Suit.DIAMONDS;

        suitCards = new Cards[4];
        suitCards[trumpSuit.ordinal()] = trumpCards;
        suitCards[maxSuit.ordinal()] = maxCards = topCards(maxSuit, maxCount);
        suitCards[medSuit.ordinal()] = medCards = topCards(medSuit, medCount);
        suitCards[minSuit.ordinal()] = minCards = topCards(minSuit, minCount);

        trumpMask = (1 << trumpCount) - 1;
        maxMask = ((1 << maxCount) - 1) << trumpCount;
        medMask = ((1 << medCount) - 1) << trumpCount + maxCount;
        minMask = ((1 << minCount) - 1) << trumpCount + maxCount + medCount;

        totalCount = trumpCount + maxCount + medCount + minCount;
    }

    public int getTrumpMask() {
        return trumpMask;
    }

    public int getMaxMask() {
        return maxMask;
    }

    public int getMedMask() {
        return medMask;
    }

    public int getMinMask() {
        return minMask;
    }

    public int getTotalCount() {
        return totalCount;
    }

    private Cards topCards(Suit suit, int count) {
        Cards ret = new Cards();
        Face[] faces = Face.values();
        for (int i = 0; i < count; ++i) {
            // Takes faces from the highest ordinal downward, so count 3 yields the three
            // highest-ordinal faces of the suit, highest first.
            ret.add(Card.getCard(faces[faces.length - 1 - i], suit));
        }
        return ret;
    }

    private void orderSuitCards(Cards[] ordered, Suit[] suits) {
        // Picks min, med and max by comparing list sizes; e.g. sizes 3, 5, 2 make the third list
        // min, the first med and the second max. With equal sizes the earlier suit in ordered
        // ranks higher, so 4, 4, 4 gives max, med and min in that order.
        if (ordered[0].size() < ordered[1].size()) {
            if (ordered[0].size() < ordered[2].size()) {
                minCards = ordered[0];
                minSuit = suits[0];
                if (ordered[1].size() < ordered[2].size()) {
                    medCards = ordered[1];
                    medSuit = suits[1];
                    maxCards = ordered[2];
                    maxSuit = suits[2];
                } else {
                    medCards = ordered[2];
                    medSuit = suits[2];
                    maxCards = ordered[1];
                    maxSuit = suits[1];
                }
            } else {
                minCards = ordered[2];
                minSuit = suits[2];
                medCards = ordered[0];
                medSuit = suits[0];
                maxCards = ordered[1];
                maxSuit = suits[1];
            }
        } else {
            if (ordered[0].size() < ordered[2].size()) {
                minCards = ordered[1];
                minSuit = suits[1];
                medCards = ordered[0];
                medSuit = suits[0];
                maxCards = ordered[2];
                maxSuit = suits[2];
            } else {
                maxCards = ordered[0];
                maxSuit = suits[0];
                if (ordered[1].size() < ordered[2].size()) {
                    minCards = ordered[1];
                    minSuit = suits[1];
                    medCards = ordered[2];
                    medSuit = suits[2];
                } else {
                    minCards = ordered[2];
                    minSuit = suits[2];
                    medCards = ordered[1];
                    medSuit = suits[1];
                }
            }
        }

    }

    /** Returns the card number in the new set; throws if the card is not in the set.
     * 
     * @param card
     */
    public int getCardNumber(Card card) {
        Suit suit = card.getSuit();
        // indexOf searches only the card's own suit list, giving its offset within that range.
        int x = suitCards[suit.ordinal()].indexOf(card);
        if (x == -1) {
            throw new IllegalArgumentException("not in card set: " + card);
        }
        // Adds the sizes of the lower ranges; with counts 3 and 4 for trump and max, the med card
        // at index 1 becomes 1 + 3 + 4 = 8. Trump cards fall through and keep their raw index.
        if (suit == maxSuit) {
            return x + trumpCount;
        }
        if (suit == medSuit) {
            return x + trumpCount + maxCount;
        }
        if (suit == minSuit) {
            return x + trumpCount + maxCount + medCount;
        }
        return x;
    }

    @Override
    public long getCardMask(Card card) {
        // A long shift, so card numbers up to 63 give distinct bits.
        return 1L << getCardNumber(card);
    }

    public static final int getNumberFromMask(long mask) {
        return Long.numberOfTrailingZeros(mask);
    }

    @Override
    public Card getCardFromMask(long m) {
        // Reads the lowest set bit of m, so a mask with several bits returns only the
        // lowest-numbered card.
        return getCard(getNumberFromMask(m));
    }

    public boolean isTrumpMask(int mask) {
        return (mask & trumpMask) != 0;
    }

    public boolean isTrumpNumber(int x) {
        return x < trumpCount;
    }

    /**
     * Works on card numbers, not masks. Anything past the med range counts as min.
     */
    public boolean isSameSuit(int a, int b) {
        // Ranges are tested in order, so with counts 3, 4 and 2, numbers 8 and 9 fall in med and
        // min and isSameSuit(8, 9) is false. The b >= 0 test after each subtraction stops a b from
        // a lower range from matching.
        if (a < trumpCount) {
            return (b < trumpCount);
        }
        a -= trumpCount;
        b -= trumpCount;
        if (a < maxCount) {
            return b >= 0 && b < maxCount;
        }
        a -= maxCount;
        b -= maxCount;
        if (a < medCount) {
            return b >= 0 && b < medCount;
        }
        return b >= medCount;
    }

    public Card getCard(int x) {
        // Inverse of getCardNumber: subtracts each lower range size until x lands in a range; with
        // counts 3, 4 and 2, x = 8 gives medCards index 1.
        if (x < trumpCount)
            return trumpCards.get(x);
        x -= trumpCount;
        if (x < maxCount)
            return maxCards.get(x);
        x -= maxCount;
        if (x < medCount)
            return medCards.get(x);
        x -= medCount;
        return minCards.get(x);
    }

    /** 
     * Returns a mask with the bits of all given cards set.
     * 
     * @param cards
     * @return the mask
     */
    public long getCardSet(Cards cards) {
        long ret = 0;
        for (Card card : cards) {
            ret |= getCardMask(card);
        }
        return ret;
    }

    /**
     * Returns the cards whose numbers are set in the given mask.
     * 
     * @param set
     * @return the cards
     */
    public Cards getSetCards(int set) {
        Cards ret = new Cards();
        // Tests the 32 bits of the int set one by one; getCard is called only for set bits.
        for (int i = 0; i < 32; ++i) {
            if ((set & getMaskFromNumber(i)) != 0) {
                ret.add(getCard(i));
            }
        }
        return ret;
    }

    public int getFullDeck() {
        return (1 << totalCount) - 1;
    }

    public int getTrickCardsNumber(Cards cards) {
        // Needs exactly four slots; each card number takes a 5-bit field at bits 5i to 5i+4, so
        // numbers 2, 7, null, 9 pack to 2 | 7<<5 | 9<<15 = 295138, with the null slot leaving its
        // field zero.
        if (cards.size() != 4) {
            throw new AssertionError(cards.size());
        }
        int ret = 0;
        for (int i = 0; i < cards.size(); ++i) {
            if (cards.get(i) != null) {
                ret |= getCardNumber(cards.get(i)) << i * 5;
            }
        }
        return ret;
    }

    public Cards getTrickNumberCards(int index, int trick, Suit leadSuit) {
        Cards ret = new Cards();
        for (int i = 0; i < index; ++i) {
            // Unpacks the first index fields of trick and maps each number back to its card, in
            // slot order.
            ret.add(getCard(getTrickCardNumber(trick, i)));
        }
        return ret;
    }

    public static final int getMaskFromNumber(int n) {
        return 1 << n;
    }

    public int getTrickCardsNumber(int a, int b, int c, int d) {
        // Same 5-bit layout as the Cards overload, but the numbers are passed in directly.
        int ret = a | (b << 5);
        ret |= c << 10;
        ret |= d << 15;
        return ret;
    }

    public int setTableCard(int trick, int index, int cardNumber) {
        // cardNumber is read as a one-bit mask, and its trailing-zero count is the number stored,
        // so 64 stores 6. The field is cleared with 31 << 5*index before being written; e.g. index
        // 2 clears bits 10 to 14.
        int offset = Integer.numberOfTrailingZeros(cardNumber);
        int mask = 31 << (index * 5);
        trick &= ~mask;
        trick |= offset << (index * 5);
        return trick;
    }

    /**
     * Returns true if card number a beats card number b: a lower number
     * of the same suit, or a trump against another suit.
     * 
     * @param a
     * @param b
     */
    public boolean isBetterNumber(int a, int b) {
        if (isSameSuit(a, b)) {
            return (a < b);
        } else {
            return isTrumpNumber(a);
        }
    }

    public int getCardsWithSameSuit(int a, int b) {
        // b selects the suit: the first of the trump, max and med ranges in which b has a bit
        // wins, otherwise min, and the bits of a in that range are returned. With counts 3, 4 and
        // 2, b = 8 returns a & 120.
        if ((b & trumpMask) != 0)
            return a & trumpMask;
        if ((b & maxMask) != 0)
            return a & maxMask;
        if ((b & medMask) != 0)
            return a & medMask;
        return a & minMask;
    }

    public int getDistributionNumber(int a, int b, int c, int d) {
        // Four 8-bit fields with a in the lowest byte; each value must fit in 8 bits or it spills
        // into its neighbour.
        return a | (b << 8) | (c << 16) | (d << 24);
    }

    /** Returns the trump cards of the given hand mask. */
    public int getTrumpCards(int x) {
        return x & ((1 << trumpCount) - 1);
    }

    public boolean hasSameSuit(int me, int him) {
        // Chooses the suit from the first range in which him has a bit, as getCardsWithSameSuit
        // does; an empty him returns false.
        if ((him & trumpMask) != 0)
            return (me & trumpMask) != 0;
        if ((him & maxMask) != 0)
            return (me & maxMask) != 0;
        if ((him & medMask) != 0)
            return (me & medMask) != 0;
        return (him & minMask) != 0 && (me & minMask) != 0;
    }

    public boolean hasTrumps(int me) {
        return (me & trumpMask) != 0;
    }

    public int getTrickCardNumber(int trick, int i) {
        // Shifts the field for slot i down and keeps 5 bits, giving a number from 0 to 31.
        return (trick >> (5 * i)) & 31;
    }

    @Override
    public String toString() {
        return "CardNormalizer[" + trumpSuit + "=" + trumpCards + "/" + maxSuit + "=" + maxCards + "/" + medSuit + "="
                + medCards + "/" + minSuit + "=" + minCards + "]";
    }

    public Cards getCardList(long history) {
        Cards ret = new Cards();
        // history holds 6-bit card numbers with the first card in the lowest bits; decoding stops
        // once the remaining value equals 63, a terminator field with nothing above it. For
        // example, (63 << 12) | (5 << 6) | 2 yields cards 2 then 5.
        while (history != 63) {
            int card = 0x3f & (int) history;
            // Converts the number to a one-bit mask only so that getCardFromMask can read it back
            // through trailing zeros.
            int cardBit = getMaskFromNumber(card);
            history >>= 6;
            ret.add(getCardFromMask(cardBit));
        }
        return ret;
    }
}
