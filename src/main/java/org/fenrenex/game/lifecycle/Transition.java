package org.fenrenex.game.lifecycle;

/**
 * A transition between stages.
 */
public enum Transition {

    /**
     * The start of a stage.
     */
    START,

    /**
     * The end of a stage.
     */
    END;
}
