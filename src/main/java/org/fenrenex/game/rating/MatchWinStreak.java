/*
 * Routes each match result with its peer match results into AbstractWinStreak's shared
 * updateRatingAfterContest; only the per-match hook is overridden.
 */
package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.game.GameVariant;

public class MatchWinStreak extends AbstractWinStreak {

	public MatchWinStreak(GameVariant variant, int ratingId) {
		super(variant, ratingId, "MatchWinStreak", true);
	}

	@Override
	public boolean updateRatingAfterMatch(Rating rating, ContestResult contestResult, List<ContestResult> peerContestResults) {
		return updateRatingAfterContest(rating, contestResult, peerContestResults);
	}

}
