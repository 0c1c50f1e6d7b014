/*
 * Tallies wins, ties and losses per team across a series of robot contests and prints them to
 * standard error. contestsStarted logs the robot classes and versions and clears the tallies. Each
 * contestResult adds one outcome per team pair. contestsDone prints one line per team and expects
 * at least one contestResult since the last start, because the arrays are created there.
 */
package org.fenrenex.game.rating;

import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.util.VersionUtil;

public class LoggingRobotContestListener implements RobotContestListener {

	/**
	 * When true, each result's toString is printed again after the tally.
	 */
	private final boolean logGames;

	private int[] wins;

	private int[] losses;

	private int[] ties;

	public LoggingRobotContestListener(boolean logGames) {
		super();
		this.logGames = logGames;
	}

	@Override
	public void contestsStarted(GameConfig config, Robot[] robots) {
		// Clearing wins lets the next result size all three arrays to its own team count.
		wins = null;
		StringBuilder sb = new StringBuilder();
		sb.append("Contest between ");
		for (int i = 0; i < robots.length; i++) {
			if (i != 0)
				sb.append(',');
			Robot robot = robots[i];
			sb.append(robot.getClass().getName());
			sb.append('-');
			sb.append(VersionUtil.getVersion(robot.getClass()));
		}
		System.err.println(sb.toString());
	}

	@Override
	public void contestResult(ContestResult contestResult) {
		int teamCount = contestResult.getTeamCount();
		System.err.println("result: " + contestResult + ", teamCount: " + teamCount);
		if (wins == null) {
			wins = new int[teamCount];
			losses = new int[teamCount];
			ties = new int[teamCount];
		} else if (teamCount != wins.length)
			throw new RuntimeException("team count change? " + teamCount + " != " + wins.length);
		for (int i = 0; i < teamCount; i++) {
			// Each unordered pair is compared once: with 3 teams, a win by team 0 over both others
			// adds 2 to wins[0] and one loss each to teams 1 and 2.
			for (int j = i + 1; j < teamCount; j++) {
				Outcome outcome = contestResult.getOutcome(i, j);
				switch (outcome) {
				case WIN:
					wins[i]++;
					losses[j]++;
					break;
				case LOSS:
					wins[j]++;
					losses[i]++;
					break;
				case TIE:
					ties[i]++;
					ties[j]++;
					break;
				}
			}
		}
		if (logGames)
			System.err.println(contestResult.toString());
	}

	@Override
	public void contestsDone() {
		for (int i = 0; i < wins.length; i++)
			System.err.println("team " + i + ": " + wins[i] + "/" + ties[i] + "/" + losses[i]);
	}

}
