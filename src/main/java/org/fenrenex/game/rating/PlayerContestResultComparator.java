/*
 * Orders player results for one team best first, comparing the two results with getOutcome: WIN
 * puts the first ahead (-1), LOSS behind (1), and TIE counts as equal.
 */
package org.fenrenex.game.rating;

import java.util.Comparator;

public class PlayerContestResultComparator implements Comparator<PlayerContestResult> {

	private final int team;

	public PlayerContestResultComparator(int team) {
		super();
		this.team = team;
	}

	@Override
	public int compare(PlayerContestResult o1, PlayerContestResult o2) {
		ContestResult first = o1.getResult();
		ContestResult second = o2.getResult();
		// WIN as -1 means first, LOSS would be second
		Outcome outcome = first.getOutcome(second, team);

		switch (first.getOutcome(second, team)) {
		case WIN:
			return -1;
		case LOSS:
			return 1;
		case TIE:
			return 0;
		default:
			throw new RuntimeException(outcome.toString());
		}
	}

}
