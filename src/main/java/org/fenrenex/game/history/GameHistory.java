/*
 * Keeps a match's moves as one list per game; the last inner list is the game in progress,
 * startGame opens a new one and recordMove appends to it.
 */
package org.fenrenex.game.history;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.move.PlayerMove;

public class GameHistory {

	private final List<List<PlayerMove>> moves = new ArrayList<List<PlayerMove>>();

	public void reset() {

		moves.clear();
	}

	/**
	 * The given inner lists are shared rather than copied, so later changes to them show up here.
	 */
	public void reset(List<List<PlayerMove>> moves) {

		reset();
		this.moves.addAll(moves);

	}

	public void recordMove(PlayerMove move) {

		// A move recorded before any startGame opens a game first, so it is still stored.
		if (moves.size() == 0) {
			startGame();
		}
		moves.get(moves.size() - 1).add(move);
	}

	/**
	 * Returns the live backing list, so a caller's changes alter the history.
	 */
	public List<List<PlayerMove>> getMatchMoves() {

		return moves;
	}

	public List<PlayerMove> getGameMoves() {

		// With no game yet, returns a new list that is not stored; moves added to it are not
		// recorded.
		if (moves.size() == 0) {
			return new ArrayList<PlayerMove>();
		}
		return moves.get(moves.size() - 1);
	}

	public void startGame() {

		moves.add(new ArrayList<PlayerMove>());
	}
}
