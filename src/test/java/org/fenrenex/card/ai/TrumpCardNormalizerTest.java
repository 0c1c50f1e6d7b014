package org.fenrenex.card.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.junit.Test;

public class TrumpCardNormalizerTest {

    /** Trumps first, then the side suits from longest to shortest, each from high to low. */
    @Test
    public void numbersCardsByTrumpThenSuitLength() {
        // Spades trump (AS 9S), then clubs with four cards, diamonds with two, hearts with one.
        TrumpCardNormalizer normalizer = new TrumpCardNormalizer(new Cards("2H 9S KC 4D AS 3C TD QC JC"), Suit.SPADES);
        Cards ordered = new Cards("AS 9S KC QC JC 3C TD 4D 2H");
        for (int i = 0; i < ordered.size(); i++) {
            assertEquals(i, normalizer.getCardNumber(ordered.get(i)));
            assertEquals(ordered.get(i), normalizer.getCardFromMask(normalizer.getCardMask(ordered.get(i))));
        }
        assertEquals(ordered, normalizer.getSetCards(normalizer.getFullDeck()));

        // The numbers run AS 0, 9S 1, KC 2, QC 3, JC 4, 3C 5, TD 6, 4D 7, 2H 8.
        assertTrue(normalizer.isBetterNumber(1, 2)); // 9S trumps KC
        assertFalse(normalizer.isBetterNumber(2, 1));
        assertTrue(normalizer.isBetterNumber(3, 5)); // QC over 3C
        // Cards of two side suits never beat each other either way.
        assertFalse(normalizer.isBetterNumber(8, 6)); // 2H does not beat TD, nor TD 2H
        assertFalse(normalizer.isBetterNumber(6, 8));
        // Nine cards fit in an int, so the mask cast loses nothing.
        assertEquals(new Cards("TD 4D"), normalizer.getSetCards(normalizer.getCardsWithSameSuit(normalizer.getFullDeck(),
                (int) normalizer.getCardMask(Card._4D))));
    }

    /** The counts constructor holds the top cards: spades trump, then hearts, clubs, diamonds. */
    @Test
    public void topCardsNormalizerMapsEverySuit() {
        // Counts 2, 3, 1, 1 give AS KS, AH KH QH, AC and AD, seven cards in all.
        TrumpCardNormalizer normalizer = new TrumpCardNormalizer(2, 3, 1, 1);
        assertEquals(new Cards("AS KS AH KH QH AC AD"), normalizer.getSetCards(normalizer.getFullDeck()));
        assertEquals(Card._QH, normalizer.getCardFromMask(normalizer.getCardMask(Card._QH)));
    }
}
