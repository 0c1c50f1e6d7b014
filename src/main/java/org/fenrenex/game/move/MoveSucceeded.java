package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.collection.Immutable;

/**
 * Move was accepted. All instances are equal, so a deserialized one equals MoveResult.SUCCESS.
 */
@Immutable
public class MoveSucceeded implements MoveResult, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public String toString() {
        return "MoveSucceeded";
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances are equal, which matches the constant hashCode. A subclass instance is
        // never equal to one of this class.
        return obj != null && getClass() == obj.getClass();
    }

}
