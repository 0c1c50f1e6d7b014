/*
 * Base game logic that holds the model, lets subclasses request the end of a stage or ask for
 * confirmation, and runs each move in two passes. The constructor subscribes this object as a
 * lifecycle listener on the public model and sets the target stage to DONE, and dispose cancels
 * that subscription. A move is first handled by getRules() to validate it, then by this object as
 * a MoveHandler to apply it. Only a successful second pass is stored as the public model's last
 * move.
 */
package org.fenrenex.game;

import org.fenrenex.event.SubscriptionManager;
import org.fenrenex.game.lifecycle.LifecycleAdapter;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveHandler;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.TableModel;

public abstract class AbstractGame<M extends GameModel<?, ?, ?>> extends LifecycleAdapter implements Game<M>, MoveHandler {

	private final M model;

	/**
	 * Set by requestConfirm and reset to false only by clearConfirm.
	 */
	private boolean confirmRequested;

	private final SubscriptionManager subscriptions;

	public AbstractGame(M model) {
		this.model = model;
		this.subscriptions = new SubscriptionManager();
		this.subscriptions.add(model.getPublicModel().subscribeLifecycleListener(this));
		resetTargetStage();
	}

	@Override
	public void dispose() {
		subscriptions.cancelSubscriptions();
	}

	@Override
	public M getModel() {
		return model;
	}

	@Override
	public int getAvailableSeat(PlayerInfo playerInfo, PlayerOptions playerOptions) {
		int preferredSeat = playerOptions.getPreferredSeat();
		TableModel tableModel = model.getPublicModel().getTableModel();
		// A preferred seat of -1 means no preference. A preferred seat that is already taken falls
		// back to the lowest free seat: with seat 2 preferred but taken and seat 0 free, the
		// result is 0.
		if (preferredSeat != -1 && tableModel.getPlayerInfo(preferredSeat) == null) {
			return preferredSeat;
		}
		int count = model.getSeatCount();
		for (int seat = 0; seat < count; seat++) {
			if (tableModel.getPlayerInfo(seat) == null) {
				return seat;
			}
		}
		throw new RuntimeException("No seat available");	
	}

	/**
	 * Merges the request with Stage.minimum instead of overwriting the target, so several end
	 * requests made before a reset combine rather than the last one winning.
	 */
	private void endStage(Stage stage) {						
		model.setTargetStage(Stage.minimum(model.getTargetStage(), stage));
	}

	@Override
	public void endSession() {
		endStage(Stage.SESSION);
	}

	public void endMatch() {
		endStage(Stage.MATCH);
	}

	public void endGame() {
		endStage(Stage.GAME);
	}

	public void endRound() {
		endStage(Stage.ROUND);
	}

	public void endTurn() {
		endStage(Stage.TURN);
	}

	public void requestConfirm() {
		this.confirmRequested = true;
	}

	@Override
	public boolean confirmRequested() {
		return confirmRequested;
	}

	@Override
	public void clearConfirm() {
		confirmRequested = false;
	}

	@Override
	public void resetTargetStage() {
		model.setTargetStage(Stage.DONE);
	}

	@Override
	public Stage getTargetStage() {
		return model.getTargetStage();
	}

	@Override	
	public MoveResult executeMove(int seat, Move move) {
		// First check with the rules applying more high-level checks.
		MoveResult result = move.handle(seat, getRules());

		if (result.isSuccessful()) {
			// Do the move
			MoveResult gameResult = move.handle(seat, this);
			// A failure here is returned but not recorded as the last move, even though the rules
			// accepted the move.
			if (gameResult.isSuccessful()) {
				model.getPublicModel().setLastMove(new PlayerMove(seat, move, gameResult));
				return gameResult;
			} else {
				System.err.println("WARNING: ILLEGAL MOVE ACCEPTED BY RULES " + move + ": " + gameResult);
				return gameResult;
			}
		}

		System.err.println("WARNING: ILLEGAL MOVE REJECTED BY RULES " + move + ": " + result);
		return result;
	}

	/**
	 * Override this if the game needs to wait for some condition before proceeding.
	 */
	@Override
	public boolean shouldSuspend() {
		return false;
	}
}
