/*
 * Exercises the card model end to end. Every card of the ordered deck must survive printing,
 * reparsing and lookup by ordinal, and Cards text must keep its special tokens. CardSet must track
 * cards as bits, and the comparator and CardMapping must agree on a sorted display order.
 */
package org.fenrenex.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;

public class CardTest {

    @Test
    public void cardsParseAndPrintBackTheSameText() {
        for (Card card : Cards.orderedDeck()) {
            // stringToCard must return the very instance getCard returns, not just an equal card.
            assertSame(Card.getCard(card.getFace(), card.getSuit()), Card.stringToCard(card.toString()));
            assertEquals(card, Card.getCard(card.ordinal()));
        }
        assertEquals(14, Card.stringToCard("3H").ordinal());
        assertEquals(52, Card.JOKER.ordinal());

        // Each token reads as a different kind of slot: ".." as null, "??" as an unknown card,
        // "**" as the joker and "--" as the placeholder. All four must print back unchanged.
        Cards cards = new Cards("TS .. ?? ** -- AD");
        assertEquals("TS .. ?? ** -- AD", cards.toString());
        assertNull(cards.get(1));
        assertTrue(cards.get(2).isUnknown());
        assertTrue(cards.get(3).isJoker());
        assertEquals(Card.PLACEHOLDER, cards.get(4));

        // An empty string, a single character, an unknown face, an unknown suit and an over-long
        // string must each throw.
        for (String bad : new String[] { "", "X", "1S", "TX", "TSS" }) {
            try {
                Card.stringToCard(bad);
                fail(bad);
            } catch (RuntimeException expected) {
                // rejected
            }
        }
    }

    /** The set has one bit per card ordinal. */
    @Test
    public void cardSetAddsRemovesAndListsCards() {
        CardSet set = new CardSet(new Cards("5S AH 2S 7C"));
        assertTrue(set.contains(Card._AH));
        assertFalse(set.contains(Card._KH));
        assertEquals("2S,5S,AH,7C", set.toString());
        assertEquals(Card._5S, CardSet.getCard(CardSet.getCardNumber(Card._5S)));

        set.remove(Card._5S);
        set.removeSuit(Suit.HEARTS);
        assertEquals("2S,7C", set.toString());
        set.addAll(CardSet.CARDS_HEARTS);
        // The set now holds 2S, 7C and all hearts, but not 3S. A mask made by OR-ing cards
        // therefore passes contains when any one of its bits is present.
        assertTrue(set.contains(CardSet.CARD_KH | CardSet.CARD_3S));
        set.removeAll(new CardSet(new Cards("2S 7C")));
        assertEquals(CardSet.CARDS_HEARTS.toString(), set.toString());

        CardSet high = new CardSet(new Cards("9C AD"));
        assertFalse(high.contains(Card._3S));
        high.removeSuit(Suit.CLUBS);
        assertEquals("AD", high.toString());
    }

    @Test
    public void comparatorSortsBySuitThenFaceWithTheJokerOnTop() {
        Cards cards = new Cards("3H ** KS 9H 2S AC");
        Collections.sort(cards, new SimpleCardComparator());
        assertEquals("KS 2S 9H 3H AC **", cards.toString());
        Collections.sort(cards, Collections.reverseOrder(new SimpleCardComparator(true)));
        // Read backwards, the expected text is comparator(true)'s own order, 2S KS 3H 9H AC **.
        // That is the default's suit order with the joker still last, but with the faces inside
        // each suit flipped.
        assertEquals("** AC 9H 3H KS 2S", cards.toString());

        // a hand keeps its slots while its cards are shown sorted
        CardMapping mapping = new CardMapping();
        mapping.setComparator(new SimpleCardComparator());
        Cards hand = new Cards("3H KS 9H");
        // Sorted, the hand shows KS 9H 3H. Position 0 holds slot 1 (KS), slot 0 (3H) appears at
        // position 2, and position 1 maps back to slot 2, which is 9H.
        mapping.updateMapping(hand);
        assertEquals(1, mapping.getSlot(0));
        assertEquals(2, mapping.getPosition(0));
        assertEquals(Card._9H, hand.get(mapping.getSlot(1)));
    }
}
