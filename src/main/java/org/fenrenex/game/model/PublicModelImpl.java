/*
 * Holds the public state of one game: current and target stage, active flag, table model, stage
 * counter, last move and move history. Activation and lifecycle listeners subscribe through two
 * EventHelper instances, and events reach them through the delegates handed out here. Because the
 * helpers are transient, both the constructor and readObject create them, and subscriptions do not
 * survive serialization.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.game.lifecycle.ActivationListener;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageCounterImpl;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.table.TableModel;

public class PublicModelImpl implements PublicModel, Serializable {
    private static final long serialVersionUID = -4939293802848783631L;

    private transient EventHelper<ActivationListener> activationHelper;

    private transient EventHelper<LifecycleListener> lifecycleHelper;

    /**
     * Serialized with the model, so a stored StageCounter, like a TableModel, must itself be
     * serializable or writing fails with NotSerializableException.
     */
    private StageCounter stageCounter;

    private TableModel tableModel;

    private Stage stage;

    private Stage targetStage;

    private boolean active;

    private PlayerMove lastMove;

    /**
     * Never replaced; on deserialization defaultReadObject restores it, since this class's
     * constructor does not run then.
     */
    private final List<PlayerMove> pastMoves;

    public PublicModelImpl() {
        initializeTransients();
        // A new model starts at Stage.NONE with no target stage, table model or last move, and
        // inactive.
        stage = Stage.NONE;
        pastMoves = new ArrayList<PlayerMove>();
        stageCounter = new StageCounterImpl();
    }

    private void initializeTransients() {
        activationHelper = new EventHelper<ActivationListener>(ActivationListener.class);
        lifecycleHelper = new EventHelper<LifecycleListener>(LifecycleListener.class);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // Runs after the fields are read because the transient helpers arrive as null.
        initializeTransients();
    }

    public Subscription subscribeActivationListener(ActivationListener listener) {
        return activationHelper.subscribe(listener);
    }

    /**
     * Events are fired by calling methods on this delegate.
     */
    public ActivationListener getActivationListenerDelegate() {
        return activationHelper.getDelegate();
    }

    public Subscription subscribeLifecycleListener(LifecycleListener listener) {
        return lifecycleHelper.subscribe(listener);
    }

    public LifecycleListener getLifecycleListenerDelegate() {
        return lifecycleHelper.getDelegate();
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setTargetStage(Stage targetStage) {
        this.targetStage = targetStage;
    }

    public Stage getTargetStage() {
        return targetStage;
    }

    public void initStageCounter(StageCounter stageCounter) {
        if (this.stageCounter == null) {
            throw new RuntimeException("stage counter null?");
        }
        this.stageCounter = stageCounter;
    }

    public StageCounter getStageCounter() {
        return stageCounter;
    }

    public void initTableModel(TableModel table) {
        this.tableModel = table;
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLastMove(PlayerMove lastMove) {
        this.lastMove = lastMove;
    }

    public PlayerMove getLastMove() {
        return lastMove;
    }

    /**
     * Returns the live list, not a copy, so callers append moves here directly.
     */
    public List<PlayerMove> getPastMoves() {
        return pastMoves;
    }

    @Override
    public String toString() {
        return "PublicModelImpl[stageCounter=" + stageCounter + ", tableModel=" + tableModel + ", stage=" + stage
                + ", targetStage=" + targetStage + ", active=" + active
                + ", lastMove=" + lastMove + ", pastMoves=" + pastMoves + "]";
    }

}
