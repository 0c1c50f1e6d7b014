package org.fenrenex.game.robot;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.viewer.Viewer;

/**
 * A viewer that supports automated movement generation.
 */
public interface Robot extends Viewer {

	/**
	 * Returns the move this robot wants to make in the current state.
	 */
	Move getMove();
	
}
