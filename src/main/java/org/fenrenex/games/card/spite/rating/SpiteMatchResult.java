/*
 * Records a Spite match as team points equal to each seat's match score times 1,000,000. The
 * outcome is decided by win/loss count alone.
 */
package org.fenrenex.games.card.spite.rating;

import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.games.card.spite.model.SpiteModel;

/**
 * The {@link ContestResult} for a Spite match.
 */
public class SpiteMatchResult extends BasicContestResult {

	private static final long serialVersionUID = 3293846829334573364L;

	public SpiteMatchResult() {

	}

	public SpiteMatchResult(SpiteModel model) {
		super(model.getVariant().getSeatCount());
		int seatCount = model.getVariant().getSeatCount();
		for (int i = 0; i < seatCount; i++) {
			setTeamPoints(i, 1000000L * model.getMatchScore(i));
		}
	}

	@Override
	public Outcome getOutcome(ContestResult otherResult, int team) {
		return getOutcomeCompareWinLossCount(otherResult, team);
	}

	@Override
	public String toString() {
		long points0 = getTeamPoints(0);
		long points1 = getTeamPoints(1);
		// Shows seats 0 and 1 only, unscaled. Example: points of 2,000,000 and 1,000,000 print as
		// "2 - 1".
		return (points0 / 1000000L) + " - " + (points1 / 1000000L);
	}

}
