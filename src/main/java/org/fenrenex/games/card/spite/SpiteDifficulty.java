/*
 * Three difficulty levels that, together with a card count, select a SpiteVariant.
 */
package org.fenrenex.games.card.spite;

public enum SpiteDifficulty {

    EASY, MEDIUM, HARD;

}
