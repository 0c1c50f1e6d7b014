package org.fenrenex.game.lifecycle;

/**
 * Receives every start and end of a lifecycle stage.
 */
public interface LifecycleListener {

    /**
     * A transition between two stages has occurred.
     */
    void stageTransitionOccurred(StageTransition stageTransition);
}
