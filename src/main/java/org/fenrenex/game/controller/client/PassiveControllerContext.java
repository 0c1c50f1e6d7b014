/*
 * Relays one seat's view of a game model to GameListeners: activation, the seat's executed moves,
 * suspension and game stop/continue events are each forwarded to the helper's delegate. All model
 * subscriptions go into one manager, which changeGameModel cancels before switching models and
 * resubscribing, and which dispose cancels. Move submission is not supported here; subclasses add
 * it.
 */
package org.fenrenex.game.controller.client;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.event.SubscriptionManager;
import org.fenrenex.game.controller.MoveExecutionListener;
import org.fenrenex.game.lifecycle.ActivationListener;
import org.fenrenex.game.lifecycle.GameListener;
import org.fenrenex.game.lifecycle.GameStopListener;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.SuspensionListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.viewer.Viewer;

/**
 * Default implementation of the {@link ControllerContext}. It relays all events
 * from the {@link GameModel} to registered listeners.
 */
public class PassiveControllerContext implements ControllerContext {

	/**
	 * Not final because changeGameModel swaps it; every other method reads whichever model is
	 * current.
	 */
	private GameModel model;

	private final int seat;

	private final Viewer viewer;

	private final EventHelper<GameListener> helper;

	private final SubscriptionManager subscriptionManager;

	public PassiveControllerContext(GameModel model, int seat, Viewer viewer) {
		this.model = model;
		this.seat = seat;
		this.viewer = viewer;
		this.helper = new EventHelper<GameListener>(GameListener.class);
		this.subscriptionManager = new SubscriptionManager();
		subscribeToModels();
	}

	@Override
	public void changeGameModel(GameModel model) {
		// Cancelling before the swap keeps events from the old model from reaching listeners after
		// the switch; listeners registered through subscribeGameListener remain, since they live
		// in the helper, not in the manager.
		this.subscriptionManager.cancelSubscriptions();
		this.model = model;
		subscribeToModels();
	}

	private void subscribeToModels() {
		// Fetched once and captured by all four anonymous listeners below.
		GameListener delegate = this.helper.getDelegate();

		PublicModel publicModel = model.getPublicModel();
		PrivateModel privateModel = model.getPrivateModel(seat);

		subscriptionManager.add(publicModel.subscribeActivationListener(new ActivationListener() {

			@Override
			public void activated() {
				delegate.activated();
			}

			@Override
			public void deactivated() {
				delegate.deactivated();
			}
		}));

		subscriptionManager.add(privateModel.subscribeMoveExecutionListener(new MoveExecutionListener() {

			@Override
			public void moveExecuted(PlayerMove move) {
				delegate.moveExecuted(move);
			}

		}));

		subscriptionManager.add(privateModel.subscribeSuspensionListener(new SuspensionListener() {

			@Override
			public void suspended() {
				delegate.playSuspended();
			}

			@Override
			public void resumed() {
				delegate.playResumed();
			}

		}));

		subscriptionManager.add(model.subscribeGameStopListener(new GameStopListener() {

			@Override
			public void gameStopped() {
				delegate.gameStopped();
			}

			@Override
			public void gameContinued() {
				delegate.gameContinued();
			}

		}));
	}

	/**
	 * Lets subclasses route their own events, such as move permission changes, to the same
	 * listeners.
	 */
	protected GameListener getGameListenerDelegate() {
		return helper.getDelegate();
	}

	/**
	 * Subscriptions added here are cancelled together with the model ones, on both changeGameModel
	 * and dispose.
	 */
	protected void addSubscription(Subscription subscription) {
		this.subscriptionManager.add(subscription);
	}

	@Override
	public Subscription subscribeGameListener(GameListener listener) {
		return this.helper.subscribe(listener);
	}

	@Override
	public Subscription subscribeLifecycleListener(LifecycleListener listener) {
		// Not tracked by the manager: the caller owns the returned subscription, and it stays
		// bound to the model current at call time.
		return model.getPublicModel().subscribeLifecycleListener(listener);
	}

	@Override
	public GameModel getModel() {
		return model;
	}

	@Override
	public int getSeat() {
		return seat;
	}

	/**
	 * A passive context never grants a move; submitMove, resumePlay and continueGame throw
	 * UnsupportedOperationException.
	 */
	@Override
	public boolean isMoveAllowed() {
		return false;
	}

	@Override
	public Viewer getViewer() {
		return viewer;
	}

	@Override
	public void submitMove(Move move) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resumePlay() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void continueGame() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dispose() {
		this.subscriptionManager.cancelSubscriptions();
	}

}
