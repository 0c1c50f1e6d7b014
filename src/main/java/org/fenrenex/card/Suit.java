package org.fenrenex.card;

/**
 * The suits in the row order of Card.CARDS and of the deck image. toString gives the one-letter
 * code that stringToSuit reads.
 */
public enum Suit {

    SPADES("S"), HEARTS("H"), CLUBS("C"), DIAMONDS("D");

    private final String code;

    private Suit(String code) {
        this.code = code;
    }

    /**
     * This is case-sensitive: "S" reads SPADES, while "s" and null throw.
     */
    public static Suit stringToSuit(String code) {
        for (Suit suit : values()) {
            if (suit.code.equals(code)) {
                return suit;
            }
        }
        throw new RuntimeException("illegal suit: " + code);
    }

    @Override
    public String toString() {
        return code;
    }
}
