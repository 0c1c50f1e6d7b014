package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.collection.Immutable;

/**
 * A PlayerMove is a move performed by a certain player. Unlike a move it
 * contains the sender's seat and the result of the operation.
 */
@Immutable
public class PlayerMove implements Serializable {

    /**
     * One entry in the move history: who moved, what, and the outcome. Equality covers all three
     * fields.
     */
    private static final long serialVersionUID = -5836343679729920228L;

    // Seat of the sending player;
    private int seat;

    // the move performed
    private Move move;

    // the result of the move in the current context
    private MoveResult result;

    public PlayerMove(int seat, Move move, MoveResult result) {
        this.seat = seat;
        this.move = move;
        this.result = result;
    }

    /**
     * No-argument form leaves move and result null, so isSuccessful would throw until the fields
     * are set.
     */
    public PlayerMove() {
    }

    public int getSeat() {
        return seat;
    }

    public Move getMove() {
        return move;
    }

    public MoveResult getResult() {
        return result;
    }

    public boolean isSuccessful() {
        // Throws a NullPointerException when the result is null.
        return result.isSuccessful();
    }

    @Override
    public String toString() {
        return "PlayerMove[seat=" + seat + ",move=" + move + ",result="
                + result + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((move == null) ? 0 : move.hashCode());
        result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
        // Seat goes into the hash so identical moves by different seats usually hash differently.
        result = prime * result + seat;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PlayerMove other = (PlayerMove) obj;
        if (move == null) {
            if (other.move != null)
                return false;
        } else if (!move.equals(other.move))
            return false;
        if (result == null) {
            if (other.result != null)
                return false;
        } else if (!result.equals(other.result))
            return false;
        if (seat != other.seat)
            return false;
        return true;
    }

}
