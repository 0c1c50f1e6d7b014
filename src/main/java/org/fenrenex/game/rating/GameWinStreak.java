/*
 * Routes each game result with its peer game results into AbstractWinStreak's shared
 * updateRatingAfterContest; only the per-game hook is overridden.
 */
package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.game.GameVariant;

public class GameWinStreak extends AbstractWinStreak {

	public GameWinStreak(GameVariant variant, int ratingId) {
		super(variant, ratingId, "GameWinStreak", true);
	}

	@Override
	public boolean updateRatingAfterGame(Rating rating, ContestResult contestResult, List<ContestResult> peerContestResults) {
		return updateRatingAfterContest(rating, contestResult, peerContestResults);
	}

}
