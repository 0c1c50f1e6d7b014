package org.fenrenex.game;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.util.Disposable;

/**
 * The game logic (rules) of how to play a game. It gets the GameModel and a Move and decides
 * what the result is.
 */
public interface Game<M extends GameModel<?, ?, ?>> extends Disposable {

	/**
	 * Returns the model passed at creation.
	 */
	M getModel();

	/**
	 * Returns the rules used to validate moves before they are executed.
	 */
	Rules getRules();

	/**
	 * Picks a free seat for a joining player, honouring the preferred seat if it is free.
	 */
	int getAvailableSeat(PlayerInfo playerInfo, PlayerOptions playerOptions);

	/**
	 * Execute a move.
	 * 
	 * @param seat
	 *            the seat of the player
	 * @param move
	 *            the move to execute
	 * @return the result of the move
	 */
	MoveResult executeMove(int seat, Move move);

	/**
	 * Indicates that game play should be terminated at this point.
	 */
	void endSession();

	/**
	 * True while play should pause until some condition is met.
	 */
	boolean shouldSuspend();
	
	/**
	 * The stage at which play is asked to stop; DONE after a reset.
	 */
	Stage getTargetStage();
	
	void resetTargetStage();
	
	void clearConfirm();

	/**
	 * Set by a game that wants the player to confirm before play goes on; cleared by
	 * clearConfirm().
	 */
	boolean confirmRequested();
}
