/*
 * Picks a move-choosing robot by the difficulty given at construction. Both robots are built from
 * the same model and seat up front, and dispose releases both whichever one was used.
 */
package org.fenrenex.games.card.spite.robot;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.games.card.spite.SpiteDifficulty;
import org.fenrenex.games.card.spite.model.SpiteModel;

/**
 * A robot that uses different algorithms depending on the difficulty level: {@link Sparrow} for easy, {@link Swift} otherwise.
 */
public class SpiteMultiBot implements Robot {
    private final SpiteDifficulty difficulty;

    private final Swift swift;

    private final Sparrow sparrow;

    public SpiteMultiBot(SpiteModel model, int robotSeat, SpiteDifficulty difficulty) {
        this.difficulty = difficulty;
        swift = new Swift(model, robotSeat, difficulty);
        sparrow = new Sparrow(model, robotSeat, difficulty);
    }

    @Override
    public void dispose() {
        swift.dispose();
        sparrow.dispose();
    }

    @Override
    public Move getMove() {
        // The difficulty is fixed at construction, so one instance always asks the same robot.
        if (difficulty == SpiteDifficulty.EASY)
            return sparrow.getMove();
        else
            return swift.getMove();
    }
}
