/*
 * Turns a seat's executed moves into move-processor events and frames each outgoing move with a
 * submission event. The constructor subscribes to the seat's private model, so every executed move
 * that reaches it is reported to MoveProcessorListeners as moveProcessed with the move's result.
 * processMove announces moveSubmitted before handing the move to the subclass's sendMove, and
 * dispose cancels only the execution subscription.
 */
package org.fenrenex.game.controller.client;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.game.controller.MoveExecutionListener;
import org.fenrenex.game.local.MoveMaker;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.util.Disposable;

/**
 * Abstract class for a move maker.
 * 
 *
 */
public abstract class AbstractMoveMaker implements MoveMaker, Disposable {

	private final GameModel<?, ?, ?> model;

	private final int seat;

	/**
	 * Kept so dispose can stop the relay from the private model.
	 */
	private final Subscription moveExecutionSubscription;

	private final EventHelper<MoveProcessorListener> moveProcessorHelper;

	public AbstractMoveMaker(GameModel<?, ?, ?> model, int seat) {
		this.model = model;
		this.seat = seat;
		this.moveExecutionSubscription = model.getPrivateModel(seat)
				.subscribeMoveExecutionListener(createMoveExecutionListener());
		this.moveProcessorHelper = new EventHelper<MoveProcessorListener>(MoveProcessorListener.class);
	}

	@Override
	public void addMoveProcessorListener(MoveProcessorListener listener) {
		this.moveProcessorHelper.addListener(listener);
	}

	@Override
	public void removeMoveProcessorListener(MoveProcessorListener listener) {
		this.moveProcessorHelper.removeListener(listener);
	}

	@Override
	public Subscription subscribeMoveProcessorListener(MoveProcessorListener listener) {
		return this.moveProcessorHelper.subscribe(listener);
	}

	/**
	 * Package-private bridge called by the anonymous execution listener; only the move's result is
	 * passed on to listeners.
	 */
	void handleMoveExecuted(PlayerMove move) {
		this.moveProcessorHelper.getDelegate().moveProcessed(move.getResult());
	}

	private MoveExecutionListener createMoveExecutionListener() {
		return new MoveExecutionListener() {

			@Override
			public void moveExecuted(PlayerMove move) {
				handleMoveExecuted(move);
			}

		};
	}

	@Override
	public void dispose() {
		moveExecutionSubscription.cancel();
	}

	@Override
	public void processMove(Move move) {
		// Submission is announced first, so listeners such as a permission manager mark the move
		// pending even if sendMove leads to an execution event before it returns.
		this.moveProcessorHelper.getDelegate().moveSubmitted();
		this.sendMove(move);
	}

	protected abstract void sendMove(Move move);

	@Override
	public int getSeat() {
		return this.seat;
	}

	@Override
	public GameModel<?, ?, ?> getModel() {
		return this.model;
	}

}
