package org.fenrenex.game.rating;

/**
 * How a contest ended for a player.
 */
public enum Outcome {
	WIN, LOSS, TIE
}
