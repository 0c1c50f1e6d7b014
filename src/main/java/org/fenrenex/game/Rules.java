package org.fenrenex.game;

import org.fenrenex.game.move.MoveHandler;

/**
 * Game rules. 
 */
public interface Rules extends MoveHandler {
}
