/*
 * Converts a whole list of player moves to one string and back again.
 */
package org.fenrenex.game.move;

import java.io.IOException;
import java.util.List;

public interface MoveListSerializer {

    public String moveListToString(List<PlayerMove> moves) throws IOException;
    public List<PlayerMove> moveListFromString(String content) throws IOException;
}
