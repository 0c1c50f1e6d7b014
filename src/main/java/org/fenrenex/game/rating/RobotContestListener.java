/*
 * Receives robot contest events: a start with config and robots, each ContestResult, and
 * completion.
 */
package org.fenrenex.game.rating;

import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.robot.Robot;

public interface RobotContestListener
{
	public void contestsStarted(GameConfig gameConfig, Robot[] robots);

	public void contestResult(ContestResult result);

	public void contestsDone();
}
