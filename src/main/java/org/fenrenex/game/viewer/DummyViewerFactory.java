/*
 * Supplies a viewer that ignores its model, seat and player info and whose dispose does nothing,
 * for seats that need no display.
 */
package org.fenrenex.game.viewer;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;

public class DummyViewerFactory<Model extends GameModel<?, ?, ?>> implements
        ViewerFactory<Model>
{
    @Override
    public Viewer createViewer(Model model, int seat, PlayerInfo playerInfo)
    {
        return new Viewer() {
            @Override
            public void dispose()
            {
            }
        };
    }
}
