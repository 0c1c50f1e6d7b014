package org.fenrenex.game.local;

import org.fenrenex.game.controller.client.MoveProcessor;
import org.fenrenex.game.model.GameModel;

/**
 * Adds to MoveProcessor the model and seat that player factories use to build viewers and
 * controllers.
 */
public interface MoveMaker extends MoveProcessor {

	/** Gets the game model. */
    GameModel<?, ?, ?> getModel();

    /** Gets the seat controlled by this controller. */
    int getSeat();
}
