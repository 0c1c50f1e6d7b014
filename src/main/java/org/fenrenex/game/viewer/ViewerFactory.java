package org.fenrenex.game.viewer;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;

/**
 * Viewer factories are responsible for creating the viewer for a seat of a
 * game model.
 */
public interface ViewerFactory<Model extends GameModel<?, ?, ?>> {

    /**
     * Builds the viewer for one seat, given that seat's model and player details.
     */
    Viewer createViewer(Model model, int seat, PlayerInfo playerInfo);

}
