/*
 * Outcome of a move; SUCCESS is one shared successful instance.
 */
package org.fenrenex.game.move;

public interface MoveResult {

    MoveResult SUCCESS = new MoveSucceeded();
    
    boolean isSuccessful();
}
