package org.fenrenex.game.controller.client;

import org.fenrenex.event.Subscription;
import org.fenrenex.game.move.Move;
import org.fenrenex.util.Disposable;

/**
 * An abstract mechanism for processing moves made by a player and informing
 * listeners about their submission and processing.
 *
 */
public interface MoveProcessor extends Disposable {

	public void addMoveProcessorListener(MoveProcessorListener listener);

	public void removeMoveProcessorListener(MoveProcessorListener listener);

	public Subscription subscribeMoveProcessorListener(MoveProcessorListener listener);

	/**
	 * Processes the specified move.
	 * 
	 * @param move
	 *            the move to be processed.
	 */
	public void processMove(Move move);

	/**
	 * Asks the game to resume suspended play; permission comes back through the suspension events.
	 */
	public void resume();

	/**
	 * Confirms continuation of the game.
	 */
	public void confirmContinuation();

}
