/*
 * Extends ArrayList<Card> with static factories for full, small and shuffled decks, plus parsing,
 * printing and filtering by suit or face. Most queries build and return a new Cards, while the set
 * and remove methods change the list in place. Null entries act as empty slots: the int
 * constructor fills them, cardsToString prints them and removeNulls drops them. Only some methods
 * skip nulls; the others call Card methods on every entry.
 */
package org.fenrenex.card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.fenrenex.util.RandomGenerator;

public class Cards extends ArrayList<Card> {

    private static final long serialVersionUID = 8658397037201736268L;

    /*******************************************************************
     * Operations returning static collections of cards.
     *******************************************************************/

    public static Cards cardsFromSuit(Suit suit, EnumSet<Face> faces) {
        Cards ret = new Cards();
        // EnumSet iterates in enum ordinal order, so the result follows face order whatever order
        // the set was built in.
        for (Face face : faces) {
            ret.add(new Card(face, suit));
        }
        return ret;
    }

    public static Cards orderedDeck() {
        Cards cards = new Cards();

        Suit[] suits = Suit.values();
        Face[] faces = Face.values();
        // Suit-major order: all faces of the first suit, then all faces of the next, so each
        // suit's cards form one contiguous block.
        for (Suit suit : suits) {
            for (Face face : faces) {
                cards.add(new Card(face, suit));
            }
        }
        return cards;
    }

    public static Cards orderedSmallDeck() {
        Cards cards = new Cards();
        for (Suit suit : Suit.values()) {
            // The range is inclusive at both ends and follows ordinal order, so it keeps every
            // face from SEVEN through ACE.
            EnumSet<Face> faces = EnumSet.range(Face.SEVEN, Face.ACE);
            for (Face face : faces) {
                cards.add(new Card(face, suit));
            }
        }
        return cards;
    }

    public static Cards shuffledDeck() {
        Cards cards = orderedDeck();
        // Uses the JDK's own random source rather than a RandomGenerator; shuffle(RandomGenerator)
        // is the path where the caller supplies the randomness.
        Collections.shuffle(cards);
        return cards;
    }

    public static Cards shuffledSmallDeck() {
        Cards cards = orderedSmallDeck();
        Collections.shuffle(cards);
        return cards;
    }

    public static String cardsToString(Collection<Card> cards) {
        StringBuilder b = new StringBuilder();
        // size counts down the separators still owed, so a space follows every card but the last:
        // three cards give "X Y Z" with no trailing space, and an empty collection gives an empty
        // string.
        int size = cards.size();
        for (Card card : cards) {
            // Null slots print as two dots so placeholder positions stay visible in the output.
            if (card == null)
                b.append("..");
            else
                b.append(card);
            if (size > 1) {
                b.append(' ');
                size--;
            }
        }
        return b.toString();
    }

    /**
     * Swaps the contents of two card sets.
     * 
     * @param setA
     * @param setB
     */
    public static void swap(Cards setA, Cards setB) {
        // The temporary copy is required because setA is cleared before setB's cards are copied
        // in; it also leaves a set unchanged when it is swapped with itself.
        List<Card> tempCollection = new ArrayList<Card>();
        tempCollection.addAll(setA);
        setA.clear();
        setA.addAll(setB);
        setB.clear();
        setB.addAll(tempCollection);
    }

    public static final Cards EMPTY = new Cards();

    public static List<Suit> getRandomSuitList(RandomGenerator r) {
        // Arrays.asList wraps the fresh array from values(), so set works in place while the list
        // size stays fixed and the enum's own order is untouched.
        List<Suit> ret = Arrays.asList(Suit.values());

        int size = ret.size();
        // Fisher-Yates pass: position i swaps with i plus a draw bounded by the remaining count,
        // so with four suits the bounds are 4, 3 and 2, and the last position takes what is left.
        for (int i = 0; i < size - 1; i++) {
            int j = r.nextInt(size - i) + i;
            Suit temp = ret.get(j);
            ret.set(j, ret.get(i));
            ret.set(i, temp);
        }
        return ret;
    }

    public Cards() {
    }

    public Cards(int size) {
        // Fills size null placeholders so callers can later setCard into any slot below size;
        // removeNulls drops the ones left unused.
        for (int i = 0; i < size; i++) {
            add(null);
        }
    }

    public Cards(Card... cards) {
        super();
        setCards(cards);
    }

    public Cards(List<Card> cardList, int from, int count) {
        this();
        // Copies count consecutive cards starting at from; from plus count must not pass the end
        // of cardList.
        for (int i = 0; i < count; i++) {
            add(cardList.get(from + i));
        }
    }

    public Cards(List<Card> cardList, int from) {
        // The capacity size minus from must not be negative, so from may not exceed cardList's
        // size, or ArrayList rejects it.
        super(cardList.size() - from);
        for (int i = from, size = cardList.size(); i < size; i++) {
            add(cardList.get(i));
        }
    }

    public Cards(List<Card> cards) {
        super(cards.size());
        addAll(cards);
    }

    public Cards(String cards) {
        super();
        // StringTokenizer splits on whitespace, so any run of spaces, tabs or newlines separates
        // card tokens; a blank string gives an empty set.
        StringTokenizer st = new StringTokenizer(cards);
        while (st.hasMoreTokens()) {
            Card card = Card.stringToCard(st.nextToken());
            add(card);
        }
    }

    public Card getCard(int index) {
        return get(index);
    }

    public void addCard(Card card) {
        add(card);
    }

    public Card removeCardAt(int index) {
        return remove(index);
    }

    public void insertCardAt(int index, Card card) {
        add(index, card);
    }

    public void setCard(int index, Card card) {
        set(index, card);
    }

    public void setCards(Card[] cards) {
        // Clearing first makes each setCards overload replace the contents rather than append to
        // them.
        clear();
        addAll(Arrays.asList(cards));
    }

    public void setCards(Cards cards) {
        clear();
        addAll(cards);
    }

    public void setCards(List<Card> cards) {
        clear();
        addAll(cards);
    }

    /**
     * Returns true if the set contains a card of the given suit.
     * 
     * @param suit
     *            The suit required.
     */
    public boolean hasCardsOfSuit(Suit suit) {
        // Null placeholders are skipped, so a set built with the int constructor can be queried
        // before all its slots are filled.
        for (Card card : this) {
            if (card != null) {
                if (card.getSuit() == suit) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the set contains a card of a suit different to
     * the one given.
     * 
     * @param suit
     *            The suit to compare with.
     */
    public boolean hasCardsOfOtherSuit(Suit suit) {
        for (Card card : this) {
            if (card.getSuit() != suit) {
                return true;
            }
        }
        return false;
    }

    public Cards getProjection(int[] slots) {
        Cards ret = new Cards();
        // Builds a new set from the cards at the given indexes, in slot order; a repeated slot
        // copies the same card again, e.g. slots {2, 0, 2} give cards 2, 0 and 2.
        for (int i = 0; i < slots.length; ++i) {
            int slot = slots[i];
            ret.add(getCard(slot));
        }
        return ret;
    }

    public Cards getProjection(List<Integer> slots) {
        Cards ret = new Cards();
        for (int i = 0; i < slots.size(); ++i) {
            int slot = slots.get(i).intValue();
            ret.add(getCard(slot));
        }
        return ret;
    }

    /***********************************************************************
     * Returns a string representation of this set of cards.
     ***********************************************************************/
    @Override
    public String toString() {
        return cardsToString(this);
    }

    /***********************************************************************
     * Returns a count of the number of cards not of the suit specified.
     * 
     * @param suit
     *            The suit to compare with.
     ***********************************************************************/
    public int countCardsOfOtherSuit(Suit suit) {
        int count = 0;
        for (Card card : this) {
            if (card.getSuit() != suit) {
                count++;
            }
        }
        return count;
    }

    public int countBySuit(Suit suit) {
        int count = 0;
        for (Card card : this) {
            if (card.getSuit() == suit) {
                count++;
            }
        }
        return count;
    }

    /***********************************************************************
     * Returns a new cardSet containing all cards of given suit
     ***********************************************************************/
    public Cards getCardsOfSuit(Suit suit) {
        Cards cards = new Cards();
        for (Card card : this) {
            if (card != null) {
                if (card.getSuit() == suit) {
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    /***********************************************************************
     * Returns a new cardSet containing all cards other than the given suit.
     ***********************************************************************/
    public Cards getCardsOfOtherSuit(Suit suit) {
        Cards cards = new Cards();
        for (Card card : this) {
            if (card.getSuit() != suit) {
                cards.add(card);
            }
        }
        return cards;
    }

    public void shuffle(RandomGenerator rand) {
        int nbCards = size();
        for (int i = 0; i < nbCards - 1; i++) {
            // Each position i from the front exchanges with position i plus nextInt(nbCards - i);
            // with three cards the bounds are 3 then 2, and a set of zero or one card makes no
            // draws.
            int j = rand.nextInt(nbCards - i) + i;
            Card temp = get(j);
            set(j, get(i));
            set(i, temp);
        }
    }

    /**
     * Choose a random card from the collection.
     * 
     * @param rand
     *            random generator used to pick the card
     * @return the randomly chosen card, or null if the set is empty
     */
    public Card getRandomCard(RandomGenerator rand) {
        int size = size();
        // An empty set returns null without drawing from the generator.
        if (size == 0) {
            return null;
        }
        Card card = getCard(rand.nextInt(size));
        return card;
    }

    public Cards getCardsWithFace(Face face) {
        Cards ret = new Cards();
        for (Card card : this) {
            // Jokers and special cards are excluded before getFace is read; getCardsWithFaces has
            // no such filter.
            if (!card.isJoker() && !card.isSpecial()) {
                if (card.getFace().equals(face)) {
                    ret.add(card);
                }
            }
        }
        return ret;
    }

    public Cards getCardsWithFaces(EnumSet<Face> faces) {
        Cards ret = new Cards();
        for (Card card : this) {
            if (faces.contains(card.getFace())) {
                ret.add(card);
            }
        }
        return ret;
    }

    public Cards getJokers() {
        Cards ret = new Cards();
        for (Card card : this) {
            if (card.isJoker()) {
                ret.add(card);
            }
        }
        return ret;
    }

    public Card dealCard() {
        // The end of the list is the top of the pile: dealCard removes it and getTop reads it, and
        // both throw IndexOutOfBoundsException on an empty set.
        return removeCardAt(size() - 1);
    }

    public Card getTop() {
        return getCard(size() - 1);
    }

    public void removeCardsWithFace(Face face) {
        Iterator<Card> it = iterator();
        while (it.hasNext()) {
            // Removing through the iterator keeps the traversal valid; calling remove on the list
            // inside the loop would raise ConcurrentModificationException.
            if (it.next().getFace() == face) {
                it.remove();
            }
        }
    }

    public void removeCardsWithSuit(Suit suit) {
        Iterator<Card> it = iterator();
        while (it.hasNext()) {
            if (it.next().getSuit() == suit) {
                it.remove();
            }
        }
    }

    public boolean containsFace(Face face) {
        for (Card c : this) {
            if (c != null) {
                if (c.getFace() == face) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addUnique(Cards cards) {
        for (Card card : cards) {
            // contains also sees cards added earlier in this loop, so a card repeated in the
            // argument is added at most once.
            if (!contains(card)) {
                add(card);
            }
        }
    }

    public Cards getCardsOfSuits(EnumSet<Suit> suits) {
        Cards result = new Cards();
        for (Card card : this) {
            // Special cards are left out whatever their suit.
            if (!card.isSpecial()) {
                if (suits.contains(card.getSuit())) {
                    result.add(card);
                }
            }
        }
        return result;
    }

    public EnumSet<Suit> getSuits() {
        // An EnumSet holds each suit once and iterates in ordinal order, so the result reflects
        // neither card count nor position.
        EnumSet<Suit> res = EnumSet.noneOf(Suit.class);
        for (Card card : this) {
            res.add(card.getSuit());
        }
        return res;
    }

    public Card getLastCard() {
        return getCard(size() - 1);
    }

    public void removeLastCard() {
        remove(size() - 1);
    }

    public Cards getSlice(int a) {
        return getSlice(a, size());
    }

    public Cards getSlice(int a, int b) {
        // Negative bounds count from the end: with five cards, getSlice(-2) covers indexes 3 to 4,
        // and getSlice(1, -1) drops the first and last cards. The upper bound is exclusive, and a
        // >= b gives an empty set.
        if (b < 0)
            b += size();
        if (a < 0)
            a += size();
        Cards ret = new Cards();
        for (int i = a; i < b; ++i) {
            ret.add(getCard(i));
        }
        return ret;
    }

    public List<Face> getFaceList() {
        List<Face> result = new ArrayList<Face>();
        for (Card card : this) {
            result.add(card.getFace());
        }
        return result;
    }

    public void removeNulls() {
        // Walking backwards keeps the indexes of unvisited entries stable while removals shift
        // later elements left.
        for (int i = size() - 1; i >= 0; --i) {
            if (get(i) == null)
                remove(i);
        }
    }

    public void fill(Card card, int count) {
        // Adds the same Card reference count times; a count of zero or less adds nothing.
        for (int i = 0; i < count; ++i) {
            add(card);
        }
    }

    /**
     * Counts the number of cards with the given face.
     * 
     * @param face
     */
    public int countByFace(Face face) {
        int result = 0;
        for (Card card : this) {
            if (card.getFace() == face)
                ++result;
        }
        return result;
    }

    public boolean containsJoker() {
        for (Card card : this) {
            if (card.isJoker()) {
                return true;
            }
        }
        return false;
    }

}
