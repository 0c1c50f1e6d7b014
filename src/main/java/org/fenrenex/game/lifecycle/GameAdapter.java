package org.fenrenex.game.lifecycle;

import org.fenrenex.game.move.PlayerMove;

/**
 * No-op GameListener; every callback, including activation and move notifications, does nothing,
 * so a subclass overrides only the ones it needs.
 */
public class GameAdapter implements GameListener {

    @Override
    public void activated() {

    }

    @Override
    public void deactivated() {

    }

    @Override
    public void gameContinued() {

    }

    @Override
    public void gameStopped() {

    }

    @Override
    public void moveAllowed() {

    }

    @Override
    public void moveExecuted(PlayerMove move) {

    }

    @Override
    public void moveForbidden() {

    }

    @Override
    public void playResumed() {

    }

    @Override
    public void playSuspended() {

    }

}
