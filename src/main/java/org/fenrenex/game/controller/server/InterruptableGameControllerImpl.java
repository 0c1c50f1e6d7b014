/*
 * Pauses play for human players at stage boundaries. When startNextMove would open a stage at GAME
 * or an outer one, it instead counts the non-robot seats that must confirm and fires gameStopped,
 * and the last confirmContinuation restarts the advance. Human seats can also be suspended when
 * the game asks, and moves from suspended seats are dropped.
 */
package org.fenrenex.game.controller.server;

import org.fenrenex.game.Game;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.lifecycle.LifecycleGuard;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.table.TableModel;

public abstract class InterruptableGameControllerImpl<G extends Game<M>, M extends GameModel<?, ?, ?>> extends
        BasicGameControllerImpl<G, M> implements InterruptableGameController {

	/**
	 * Human seats still to confirm; while it is above zero, startNextMove does nothing.
	 */
	private int confirmsNeeded;

	private final boolean[] confirmed;

	private final boolean[] suspended;

	private final Stage consensusStage;

	public InterruptableGameControllerImpl(final G game) {
		super(game);
		getModel().getPublicModel().subscribeLifecycleListener(new LifecycleGuard("InterruptableGameController"));
		int n = getSeatCount();
		confirmed = new boolean[n];
		suspended = new boolean[n];
		consensusStage = Stage.GAME;
	}

	/**
	 * A seat's repeat calls are ignored. The confirm that brings the count to zero calls
	 * super.startNextMove directly, which skips the confirmation check. Example: 3 seats with one
	 * robot need 2 confirms.
	 */
	public void confirmContinuation(int seat) {
		if (!confirmed[seat]) {
			confirmed[seat] = true;
			// continue once every human player has confirmed
			if (--confirmsNeeded == 0) {
				super.startNextMove();
				M model = getModel();
				if (model.getTargetStage() != Stage.DONE)
					nextMove();
				model.fireGameContinued();
				modelChanged();
			}
		}
	}

	/**
	 * Returns true when advancing must wait, either because a confirmation is pending or because
	 * one has just been started.
	 */
	private boolean checkStartConfirmation() {
		if (confirmsNeeded > 0) {
			return true;
		} else {
			if (getModel().getStage().compareTo(consensusStage) <= 0) {
				startConfirmation();
				return true;
			}
			return false;
		}
	}

	@Override
	protected void startNextMove() {
		if (checkStartConfirmation())
			return;
		if (getGame().shouldSuspend())
			suspendAll();
		super.startNextMove();
	}

	private void startConfirmation() {
		M model = getModel();
		TableModel tableModel = model.getPublicModel().getTableModel();
		int n = getSeatCount();
		confirmsNeeded = 0;
		for (int i = 0; i < n; i++) {
			PlayerInfo playerInfo = tableModel.getPlayerInfo(i);
			// Every seat must hold PlayerInfo here. Robots count as confirmed at once, so only
			// human seats add to confirmsNeeded.
			if (playerInfo.isRobot()) {
				confirmed[i] = true;
			} else {
				confirmed[i] = false;
				confirmsNeeded++;
			}
		}
		model.fireGameStopped();
	}

	private void suspendAll() {
		int n = getSeatCount();
		for (int i = 0; i < n; i++) {
			if (!getModel().getPublicModel().getTableModel().getPlayerInfo(i).isRobot()) {
				suspend(i);
			}
		}
	}

	/**
	 * Notifies the seat's suspension listeners before setting the flag.
	 */
	protected void suspend(int seat) {
		getModel().getPrivateModel(seat).getSuspensionListenerDelegate().suspended();
		suspended[seat] = true;
	}

	public boolean isSuspended(int seat) {
		return suspended[seat];
	}

	protected void setSuspended(int seat, boolean suspended) {
		this.suspended[seat] = suspended;
	}

	public void resume(int seat) {
		setSuspended(seat, false);
		getModel().getPrivateModel(seat).getSuspensionListenerDelegate().resumed();
	}

	@Override
	protected void activate(PublicModel model) {
		super.activate(model);
		checkStartConfirmation();
	}

	/**
	 * A suspended seat's move returns null without touching the model or advancing the game.
	 */
	public MoveResult makeMove(int seat, Move move) {
		if (suspended[seat]) {
			System.err.println("WARN: ignoring move " + move + " because player " + seat + " suspended.");
			return null;
		}
		return super.makeMove(seat, move);
	}

	protected void modelChanged() {
	}

}
