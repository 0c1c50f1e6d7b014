/*
 * Passes each game result with its peer game results to AbstractMaxPointsInContest's
 * updateRatingAfterContest; only the game hook is overridden here.
 */
package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.game.GameVariant;

/**
 * Maximum points reached in a single game.
 */
public class PointsInGame extends AbstractMaxPointsInContest {

	public PointsInGame(GameVariant variant, int ratingId) {
		super(variant, ratingId, "PointsInGame");
	}

	@Override
	public boolean updateRatingAfterGame(Rating rating, ContestResult contestResult, List<ContestResult> peerContestResults) {
		return updateRatingAfterContest(rating, contestResult, peerContestResults);
	}

}
