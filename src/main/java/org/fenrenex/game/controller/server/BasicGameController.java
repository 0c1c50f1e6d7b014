package org.fenrenex.game.controller.server;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.util.Disposable;

/**
 * Coordinates all interactions with the game model. Receives move execution requests from the player controllers, executes
 * them on the game model and advances the game to the next move.
 *
 */
public interface BasicGameController extends Disposable {

	/**
	 * Returns the seat the game assigns to this player; the decision is left to the game.
	 */
	public int getAvailableSeat(PlayerInfo remotePlayerInfo, PlayerOptions options);

	/**
	 * Records the player and options at the given seat and notifies table listeners.
	 */
	public void addPlayer(PlayerInfo remotePlayerInfo, int seat, PlayerOptions options);

	/**
	 * Check if state changed since last invocation.
	 * 
	 * If the model is inactive and should be activated, activate.<br>
	 * If the model is active and should not be, deactivate.
	 */
	public void checkActivation();

	/**
	 * Execute OR FAIL a move
	 * 
	 * @param seat The player who executes the move
	 * @param move The move to be executed. Will be "handled" respective to the game
	 * @return The move result
	 */
	MoveResult makeMove(int seat, Move move);

	/**
	 * Ends the session of the underlying game.
	 */
	public void endSession();

	/**
	 * Advances the lifecycle until the game asks for a move again.
	 */
	void nextMove();

}
