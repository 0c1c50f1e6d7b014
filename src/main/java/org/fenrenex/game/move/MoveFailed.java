/*
 * Result of a rejected move: never successful, moves to Stage.NONE, and optionally carries a
 * reason text that equals and hashCode compare.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.collection.Immutable;
import org.fenrenex.game.lifecycle.Stage;

/**
 * Move was rejected by the game or the model.
 */
@Immutable
public class MoveFailed implements MoveResult, Serializable {

    private static final long serialVersionUID = -5796167562933016808L;
    
    private String reason;

    public MoveFailed(String reason) {
        this.reason = reason;
    }

    /**
     * Leaves reason null; this is the form AbstractMoveSerializer.resultFromString builds from
     * "F", so a parsed failure does not equal one created with a reason.
     */
    public MoveFailed() {
    }

    public Stage getNextStage() {
        return Stage.NONE;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "MoveFailed[reason=\"" + reason + "\"]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((reason == null) ? 0 : reason.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a plain MoveFailed even with the
        // same reason.
        if (getClass() != obj.getClass())
            return false;
        MoveFailed other = (MoveFailed) obj;
        if (reason == null) {
            if (other.reason != null)
                return false;
        } else if (!reason.equals(other.reason))
            return false;
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return false;
    }

}
