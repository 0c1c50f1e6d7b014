package org.fenrenex.card;

import java.util.Comparator;

/**
 * Orders cards by suit first and by face only within one suit; jokers are handled before either,
 * because a joker has no suit or face.
 */
public abstract class AbstractCardComparator implements Comparator<Card> {

    @Override
    public int compare(Card card1, Card card2) {
        if (card1.isJoker()) {
            if (card2.isJoker()) {
                return 0;
            } else {
                // Only card1 is a joker here, so the result is compareJoker from the joker's side.
                // The default of 1 puts the joker above card2.
                return compareJoker(card2);
            }
        }  
        if (card2.isJoker()) {
            // The sign is flipped because the joker is the second argument here. This keeps
            // compare(a, b) == -compare(b, a) for any override of compareJoker.
            return -compareJoker(card1);
        }
        Suit suit1 = card1.getSuit();
        Suit suit2 = card2.getSuit();
        int suitCompare = compareSuits(suit1, suit2);
        // Any non-zero suit result decides the order. Faces are only looked at on a tie.
        if (suitCompare<0 || suitCompare>0) {
            return suitCompare;
        }
        // we have the same suit
        // The suit itself does not count now
        Face face1 = card1.getFace();
        Face face2 = card2.getFace();
        int faceCompare = compareFaces(face1, face2); 
        return faceCompare;
    }
    
    /**
     * Subclasses override this method to compare card faces if the suits are
     * identical. They must return <0 if the first face is smaller than the second,
     * 0 if they are equal, >0 if the first face is greater than the second.
     */
    public abstract int compareFaces(Face face1, Face face2);

    public int compareJoker(Card card2) {
        return 1; // Joker outranks all cards, unless otherwise specified
    }

    public abstract int compareSuits(Suit suit1, Suit suit2);

}
