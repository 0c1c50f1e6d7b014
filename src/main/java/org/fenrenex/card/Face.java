package org.fenrenex.card;

/**
 * The faces of a card in ascending order. Card.ordinal() and the deck image depend on this order.
 * toString gives the one-letter code that stringToFace reads.
 */
public enum Face {

    /**
     * Declaration order is rank order. getSuccessor and getPredecessor step by ordinal, so
     * inserting a face shifts both.
     */
    TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9"),
    TEN("T"), JACK("J"), QUEEN("Q"), KING("K"), ACE("A");

    private final String code;

    private Face(String code) {
        this.code = code;
    }

    /**
     * This is an exact, case-sensitive match: "T" reads TEN, while "10", "t" and null throw.
     */
    public static Face stringToFace(String code) {
        for (Face face : values()) {
            if (face.code.equals(code)) {
                return face;
            }
        }
        throw new RuntimeException("illegal face: " + code);
    }

    /**
     * The next higher face, or null for ACE.
     */
    public Face getSuccessor() {
        return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null;
    }

    /**
     * The next lower face, or null for TWO.
     */
    public Face getPredecessor() {
        return ordinal() > 0 ? values()[ordinal() - 1] : null;
    }

    @Override
    public String toString() {
        return code;
    }
}
