/*
 * Connects one seat's player controller to the runner. Moves, resumes and continuation
 * confirmations are passed on with this seat's number and queued on the runner's executor, not
 * applied at once.
 */
package org.fenrenex.game.local;

import org.fenrenex.game.controller.client.AbstractMoveMaker;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;

public class LocalMoveController extends AbstractMoveMaker {

    private final LocalGameRunner gameRunner;

    public LocalMoveController(LocalGameRunner gameRunner, GameModel<?, ?, ?> model, int seat) {
        super(model, seat);
        this.gameRunner = gameRunner;
    }

    @Override
    public void sendMove(Move move) {
        gameRunner.queueMove(getSeat(), move);
    }

    @Override
    public void resume() {
        gameRunner.queueResume(getSeat());
    }

    @Override
    public void confirmContinuation() {
        gameRunner.queueContinue(getSeat());
    }
}
