package org.fenrenex.game.move;

/**
 * Receives each move after it has been handled, together with its outcome.
 */
public interface MoveListener {

    /**
     * @param seat
     *            Seat of the player that made the move.
     * @param move
     *            The executed move.
     * @param result
     *            Result of the move.
     */
    void moveExecuted(int seat, Move move, MoveResult result);
}
