/*
 * Records one Spite game as a contest result. Each seat's game score is stored as team points
 * multiplied by 1,000,000, and the sweep count of seat 0 is kept for SweepCountRating. Outcomes
 * compare win/loss count first, then points, then team saldo.
 */
package org.fenrenex.games.card.spite.rating;

import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.games.card.spite.model.SpiteModel;

/**
 * The {@link ContestResult} for a Spite game.
 */
public class SpiteGameResult extends BasicContestResult {

	private static final long serialVersionUID = -926280858950554955L;
	
	private static final int MY_SEAT = 0;

	private int sweepCount;

	public SpiteGameResult() {
		
	}
	
	public SpiteGameResult(SpiteModel model) {
		super(model.getVariant().getSeatCount());
		int seatCount = model.getVariant().getSeatCount();
		for (int i = 0; i < seatCount; i++) {
			// Scaled by 1,000,000, which toString divides back out. Example: a game score of 3 is
			// stored as 3,000,000 and prints as "3".
			setTeamPoints(i, 1000000L * model.getGameScore(i));
		}
		// Only seat 0's sweeps are recorded, whichever seat the result is later read for.
		sweepCount = model.getSweeps(MY_SEAT);
	}

	public int getSweepCount() {
		return sweepCount;
	}

	@Override
	public Outcome getOutcome(ContestResult otherResult, int team) {
		// Each comparison is used only when the one before it is a TIE, so the points comparison
		// decides only between equal win/loss counts.
		Outcome outcome = getOutcomeCompareWinLossCount(otherResult, team);
		if (outcome != Outcome.TIE) {
			return outcome;
		}
		outcome = getOutcomeComparePoints(otherResult, team);
		if (outcome != Outcome.TIE) {
			return outcome;
		}
		outcome = getOutcomeTeamSaldo(otherResult, team);
		return outcome;
	}

	@Override
	public String toString() {
		return "" + getTeamPoints(MY_SEAT) / 1000000L;
	}

}
