/*
 * Runtime exception carrying the seat, the move and the result of a failed move.
 */
package org.fenrenex.game.local;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;

public class MoveFailedException extends RuntimeException {

    private static final long serialVersionUID = 6789499385598521574L;

    private final int seat;
    private final Move move;
    private final MoveResult result;

    public int getSeat() {
        return seat;
    }

    public Move getMove() {
        return move;
    }

    public MoveResult getResult() {
        return result;
    }

    public MoveFailedException(int seat, Move move, MoveResult result) {
        this.seat = seat;
        this.move = move;
        this.result = result;
    }

    /**
     * The message is built on each call from the three fields rather than passed to the
     * superclass, so it relies on the toString of move and result.
     */
    @Override
    public String getMessage() {
        return "move failed " + seat + ": move=" + move + ", result=" + result;
    }

}
