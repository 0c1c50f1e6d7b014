/*
 * Receives notice of which seat is the current player, or that no seat is.
 */
package org.fenrenex.game.viewer;

public interface CurrentPlayerAware
{
    void clearCurrentPlayer();

    void showCurrentPlayer(int seat);
}
