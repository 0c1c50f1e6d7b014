package org.fenrenex.games.card.spite.robot;

import org.fenrenex.ai.AIMove;

/**
 * The opponent's turn in a SparrowState search, whose cards in hand are unknown.
 */
public class Pass implements AIMove {

	/**
	 * This is 0 until setScore is called.
	 */
	private int score;

	@Override
	public int getScore() {
		return score;
	}

	@Override
	public void setScore(int score) {
		this.score = score;
	}

	@Override
	public boolean isDebug() {
		return false;
	}

	@Override
	public String toString() {
		return "Pass";
	}
}
