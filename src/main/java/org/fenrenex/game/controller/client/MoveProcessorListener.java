package org.fenrenex.game.controller.client;

import org.fenrenex.game.move.MoveResult;

/**
 * Listens for move submission. Note: the move submission may be asynchronous.
 */
public interface MoveProcessorListener {

	/**
	 * A move was submitted.
	 */
	public void moveSubmitted();

	/**
	 * A move was processed by the game.
	 * 
	 * @param result
	 *            the move result.
	 */
	public void moveProcessed(MoveResult result);

}
