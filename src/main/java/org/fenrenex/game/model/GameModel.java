package org.fenrenex.game.model;

import java.util.List;

import org.fenrenex.event.Subscription;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.GameStopListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;

/**
 * Splits a game's state into a hidden part, one public part, and one private part per seat.
 */
public interface GameModel<Hidden extends HiddenModel, Public extends PublicModel, Private extends PrivateModel> {

	// lifecycle information

	Subscription subscribeModelUpdateListener(ModelUpdateListener listener);

	void fireModelUpdate();

	Subscription subscribeGameStopListener(GameStopListener listener);

	void fireGameStopped();

	void fireGameContinued();

	// model component access

	Hidden getHiddenModel();

	Public getPublicModel();

	Private getPrivateModel(int seat);

	/**
	 * The number of private models defines the seat count.
	 */
	int getSeatCount();

	GameOptions getGameOptions();

	Stage getStage();

	Stage getTargetStage();

	void setTargetStage(Stage stage);

	PlayerMove getLastMove();

	List<PlayerMove> getPastMoves();

	// model initialization

	void setHiddenModel(Hidden model);

	void setPublicModel(Public model);

	void setPrivateModel(int seat, Private model);

	void setLocalModel(int seat, LocalModel model);

	LocalModel getLocalModel(int seat);

	/**
	 * Sets the hidden seed and one seed per seat from the given seed.
	 */
	void reseed(GameSeed seed);

	/**
	 * Syncs every seat's private generator and the hidden one.
	 */
	void syncRandomGenerators();

	// game logic

	/**
	 * Is the player allowed to make a move?
	 * 
	 * @param seat
	 *            seat which will make the move
	 * @return true if move is allowed
	 */
	boolean canMove(int seat);
}
