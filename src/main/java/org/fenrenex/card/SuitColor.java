package org.fenrenex.card;

/**
 * The card colour of a suit.
 */
public enum SuitColor {

    /** Spades and clubs */
    BLACK,

    /** Hearts and diamonds */
    RED,

}
