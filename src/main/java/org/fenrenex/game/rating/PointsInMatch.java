/*
 * Passes each match result with its peer match results to AbstractMaxPointsInContest's
 * updateRatingAfterContest; only the match hook is overridden here.
 */
package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.game.GameVariant;

/**
 * Maximum points reached in a single match.
 */
public class PointsInMatch extends AbstractMaxPointsInContest {

	public PointsInMatch(GameVariant variant, int ratingId) {
		super(variant, ratingId, "PointsInMatch");
	}

	@Override
	public boolean updateRatingAfterMatch(Rating rating, ContestResult contestResult, List<ContestResult> peerContestResults) {
		return updateRatingAfterContest(rating, contestResult, peerContestResults);
	}

}
