package org.fenrenex.game.move;

/**
 * Handler for moves.
 */
public interface MoveHandler {

    
}
