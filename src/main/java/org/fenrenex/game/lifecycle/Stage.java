/*
 * Lifecycle levels listed in nesting order from NONE to DONE; the ordinal order drives comparison,
 * neighbour lookup and minimum.
 */
package org.fenrenex.game.lifecycle;

public enum Stage {
	NONE, SESSION, MATCH, GAME, ROUND, TURN, MOVE, DONE;

	public static Stage minimum(Stage stage1, Stage stage2) {

		// Returns the outer of the two stages, e.g. minimum(GAME, TURN) is GAME; when both are
		// equal it returns stage1.
		if (stage1.compareTo(stage2) <= 0) {
			return stage1;
		} else {
			return stage2;
		}
	}

	/**
	 * NONE and DONE are the ends of the order and throw IllegalStateException here and in
	 * getSuccessor.
	 */
	public Stage getPredecessor() {
		if (this == NONE) {
			throw new IllegalStateException(NONE + " does not have a predecessor value");
		} else {
			return values()[ordinal() - 1];
		}
	}

	public Stage getSuccessor() {
		if (this == DONE) {
			throw new IllegalStateException(DONE + " does not have a successor value");
		} else {
			return values()[ordinal() + 1];
		}
	}
}
