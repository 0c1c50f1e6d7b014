/*
 * Declares the shared game state that every seat can see: the table model, stage and stage
 * counter, target stage, active flag, and the last and past moves. It also offers subscription
 * points for activation and lifecycle listeners, along with delegates used to fire those events.
 */
package org.fenrenex.game.model;

import java.util.List;

import org.fenrenex.event.Subscription;
import org.fenrenex.game.lifecycle.ActivationListener;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.table.TableModel;

public interface PublicModel {

	TableModel getTableModel();
	
	void initTableModel(TableModel tableModel);

	Subscription subscribeActivationListener(ActivationListener listener);

	ActivationListener getActivationListenerDelegate();

	Subscription subscribeLifecycleListener(LifecycleListener listener);

	LifecycleListener getLifecycleListenerDelegate();

	void initStageCounter(StageCounter stageCounter);
	
	StageCounter getStageCounter();

	Stage getStage();
	
	void setStage(Stage toStage);
	
	boolean isActive();

	void setActive(boolean active);

	PlayerMove getLastMove();

	void setLastMove(PlayerMove lastMove);

	List<PlayerMove> getPastMoves();
	
 	void setTargetStage(Stage targetStage);
	
	Stage getTargetStage();
}
