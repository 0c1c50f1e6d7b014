package org.fenrenex.game.controller.client;

import org.fenrenex.event.Subscription;
import org.fenrenex.game.lifecycle.GameListener;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.viewer.GameModelChangeAware;
import org.fenrenex.game.viewer.Viewer;

/**
 * The context that a controller runs in. It combines a game model and seat
 * with the viewer and the means to submit moves for the controller.
 */
public interface ControllerContext extends GameModelChangeAware {

	/**
	 * @return the game model being controlled.
	 */
	public GameModel getModel();

	/**
	 * @return the controlled seat at the table.
	 */
	int getSeat();

	/**
	 * True only when this context can submit moves and the seat may move now.
	 */
	boolean isMoveAllowed();

	/**
	 * Contexts that cannot submit moves throw UnsupportedOperationException here, as do resumePlay
	 * and continueGame.
	 */
	void submitMove(Move move);

	void resumePlay();

	void continueGame();

	Subscription subscribeGameListener(GameListener listener);

	Subscription subscribeLifecycleListener(LifecycleListener listener);

	/**
	 * @return the viewer that visualizes the game model.
	 */
	public Viewer getViewer();

	/**
	 * Cancels subscriptions held by this context; call it once the controller is discarded.
	 */
	public void dispose();

}
