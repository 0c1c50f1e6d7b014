/*
 * Extends the read-only context with move submission: permission queries go to the
 * MovePermissionManager, and submit, resume and continue calls go to the MoveMaker. Permission
 * changes from the manager are forwarded to the same GameListener delegate that carries the
 * relayed model events.
 */
package org.fenrenex.game.controller.client;

import org.fenrenex.event.SubscriptionManager;
import org.fenrenex.game.lifecycle.GameListener;
import org.fenrenex.game.local.MoveMaker;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.viewer.Viewer;

/**
 * Implementation of the {@link ControllerContext} that can submit moves. Listens
 * for move permission events and relays both game and move permission events
 */
public class ActiveControllerContext extends PassiveControllerContext {

	private final SubscriptionManager subscriptionManager = new SubscriptionManager();

	private final MovePermissionManager moveManager;

	private final MoveMaker moveMaker;

	public ActiveControllerContext(GameModel model, int seat, Viewer viewer, MovePermissionManager moveManager,
			MoveMaker moveMaker) {
		super(model, seat, viewer);
		this.moveManager = moveManager;
		this.moveMaker = moveMaker;

		GameListener delegate = getGameListenerDelegate();

		// Held in this class's own manager rather than the base one, so changeGameModel, which
		// cancels only the base subscriptions, leaves the permission relay in place.
		subscriptionManager.add(moveManager.subscribeMovePermissionListener(new MovePermissionListener() {

			@Override
			public void moveAllowed() {
				delegate.moveAllowed();
			}

			@Override
			public void moveForbidden() {
				delegate.moveForbidden();
			}

		}));
	}

	@Override
	public void dispose() {
		// Both managers are cancelled: the base one holds the model subscriptions, this one the
		// permission relay.
		super.dispose();
		this.subscriptionManager.cancelSubscriptions();
	}

	@Override
	public boolean isMoveAllowed() {
		return this.moveManager.isMoveAllowed();
	}

	@Override
	public void submitMove(Move move) {
		this.moveMaker.processMove(move);
	}

	@Override
	public void resumePlay() {
		this.moveMaker.resume();
	}

	@Override
	public void continueGame() {
		this.moveMaker.confirmContinuation();
	}

}
