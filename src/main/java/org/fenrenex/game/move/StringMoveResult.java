/*
 * Move result carrying free text; it always reports success, and toString returns the text itself,
 * null included.
 */
package org.fenrenex.game.move;

public class StringMoveResult implements MoveResult {

    private final String result;

    public StringMoveResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return result;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

}
