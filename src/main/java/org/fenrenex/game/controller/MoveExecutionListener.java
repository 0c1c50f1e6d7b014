package org.fenrenex.game.controller;

import org.fenrenex.game.move.PlayerMove;

/**
 * Listener for move execution events
 *
 */
public interface MoveExecutionListener {

	/**
	 * A move was executed
	 * 
	 * @param move
	 */
	void moveExecuted(PlayerMove move);

}
