package org.fenrenex.game.move;

import java.io.Serializable;

/**
 * Move the handler can handle.
 */
public interface Move extends Serializable {

    /**
     * Performs the move.
     * 
     * @param seat
     *            Seat of the player making the move.
     * @param moveHandler
     *            Handler that processes the move.
     * @return Result of the move.
     */
    public MoveResult handle(int seat, MoveHandler moveHandler);
}
