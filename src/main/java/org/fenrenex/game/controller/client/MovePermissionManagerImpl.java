/*
 * Tracks whether the local seat may move and fires MovePermissionListener events only when that
 * answer flips. Activation, MOVE-stage, move-processor and suspension events feed two paths:
 * checkMoveAllowed recomputes the full condition only while permission is off, and
 * checkMoveDisallowed switches it off on events that can only end permission. The pending and
 * suspended flags carry state between events for the recomputation.
 */
package org.fenrenex.game.controller.client;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.event.SubscriptionManager;
import org.fenrenex.game.lifecycle.ActivationListener;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.lifecycle.SuspensionListener;
import org.fenrenex.game.lifecycle.Transition;
import org.fenrenex.game.local.MoveMaker;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.MoveResult;

/**
 * Default implementation of the {@link MovePermissionManager} interface.
 * 
 *
 */
public class MovePermissionManagerImpl implements MovePermissionManager {

	/**
	 * Cached answer returned by isMoveAllowed; it changes only inside the two check methods, which
	 * keeps the fired events edge-triggered.
	 */
	private boolean moveAllowed;

	private boolean movePending;

	private boolean suspended;

	private final MoveMaker moveMaker;

	private final EventHelper<MovePermissionListener> permissionHelper;

	private final SubscriptionManager subscriptionManager;

	public MovePermissionManagerImpl(MoveMaker moveMaker) {
		this.moveMaker = moveMaker;

		permissionHelper = new EventHelper<MovePermissionListener>(MovePermissionListener.class);

		GameModel<?, ?, ?> model = moveMaker.getModel();

		PublicModel publicModel = model.getPublicModel();
		PrivateModel privateModel = model.getPrivateModel(moveMaker.getSeat());

		subscriptionManager = new SubscriptionManager();

		subscriptionManager.add(publicModel.subscribeActivationListener(createActivationListener()));
		subscriptionManager.add(publicModel.subscribeLifecycleListener(createLifecycleListener()));
		subscriptionManager.add(moveMaker.subscribeMoveProcessorListener(createMoveProcessorListener()));
		subscriptionManager.add(privateModel.subscribeSuspensionListener(createSuspensionListener()));

		// Seeds the cached value from the current model state; no permission listener can be
		// registered yet, so any event fired here reaches no one.
		checkMoveAllowed();
	}

	@Override
	public void addMovePermissionListener(MovePermissionListener listener) {
		this.permissionHelper.addListener(listener);
	}

	@Override
	public void removeMovePermissionListener(MovePermissionListener listener) {
		this.permissionHelper.removeListener(listener);
	}

	@Override
	public Subscription subscribeMovePermissionListener(MovePermissionListener listener) {
		return this.permissionHelper.subscribe(listener);
	}

	@Override
	public void dispose() {
		this.subscriptionManager.cancelSubscriptions();
	}

	@Override
	public boolean isMoveAllowed() {
		return moveAllowed;
	}

	private ActivationListener createActivationListener() {
		return new ActivationListener() {

			@Override
			public void activated() {
				checkMoveAllowed();
			}

			@Override
			public void deactivated() {
				checkMoveDisallowed();
			}

		};
	}

	private LifecycleListener createLifecycleListener() {
		return new LifecycleListener() {

			@Override
			public void stageTransitionOccurred(StageTransition stageTransition) {
				// Only MOVE-stage transitions matter; a START re-evaluates, and every other
				// transition of that stage removes permission.
				if (stageTransition.getStage() == Stage.MOVE) {
					if (stageTransition.getTransition() == Transition.START) {
						checkMoveAllowed();
					}
					else {
						checkMoveDisallowed();
					}
				}
			}
		};
	}

	private MoveProcessorListener createMoveProcessorListener() {
		return new MoveProcessorListener() {

			@Override
			public void moveProcessed(MoveResult result) {
				// Processing only clears the pending flag; permission is recomputed at the next
				// event that calls checkMoveAllowed.
				setMovePending(false);
			}

			@Override
			public void moveSubmitted() {
				// Setting pending stops checkMoveAllowed from granting permission again until
				// moveProcessed clears it; forbidding at once means a controller checking
				// isMoveAllowed sees false right after submitting.
				setMovePending(true);
				checkMoveDisallowed();
			}

		};
	}

	private SuspensionListener createSuspensionListener() {
		return new SuspensionListener() {

			@Override
			public void resumed() {
				setSuspended(false);
			}

			@Override
			public void suspended() {
				setSuspended(true);
			}

		};
	}

	/**
	 * Suspension always removes permission; resuming re-runs the full check, which still fails
	 * while a move is pending or the game is inactive.
	 */
	void setSuspended(boolean suspended) {
		this.suspended = suspended;
		
		if (suspended) {
			checkMoveDisallowed();	
		} else {
			checkMoveAllowed();
		}
	}

	void setMovePending(boolean movePending) {
		this.movePending = movePending;
	}

	/**
	 * Example: with permission off, an activated event while the stage is MOVE, nothing is
	 * pending, play is not suspended and canMove is true sets moveAllowed and fires moveAllowed
	 * once; a second activated event skips the block because the flag is already true.
	 */
	void checkMoveAllowed() {
		if (!moveAllowed) {
			GameModel<?, ?, ?> model = moveMaker.getModel();
			int seat = moveMaker.getSeat();

			PublicModel publicModel = model.getPublicModel();
			moveAllowed = !movePending && !suspended && publicModel.isActive() && publicModel.getStage() == Stage.MOVE
					&& model.canMove(seat);

			if (moveAllowed)
				permissionHelper.getDelegate().moveAllowed();
		}
	}

	/**
	 * Fires moveForbidden only on a true-to-false change; repeated deactivations or suspensions
	 * are silent.
	 */
	void checkMoveDisallowed() {
		if (moveAllowed) {
			moveAllowed = false;
			permissionHelper.getDelegate().moveForbidden();
		}
	}
}
