/*
 * Receives a replacement game model through a single callback.
 */
package org.fenrenex.game.viewer;

import org.fenrenex.game.model.GameModel;

public interface GameModelChangeAware {

    void changeGameModel(GameModel model);

}
