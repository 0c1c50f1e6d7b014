package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.match.MatchResult;

public class MatchCount extends AbstractRatingCalculator {

	/**
	 * Fixed rating type suffix used to build the match count rating id for any variant.
	 */
	public static final int MATCH_COUNT_ID = 999;

	public MatchCount(GameVariant variant, int ratingId) {
		// the rating start with 0, and you add points...
		super(variant, ratingId, "MatchCount", 0L, 0L, EnumSet.of(RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "", 1);
	}

	@Override
	public boolean updateRatingAfterMatch(Rating rating, ContestResult contestResult, List<ContestResult> peerContestResults) {
		// just increase
		rating.setRating(rating.getRating() + Rating.SCALE);
		return true;
	}

	/**
	 * A forfeited match does not go through the method above, so the match count is increased here as well.
	 */
	@Override
	public boolean updateRatingAfterForfeit(Rating rating, List<MatchResult> peerContestResults) {
		// just increase
		rating.setRating(rating.getRating() + Rating.SCALE);
		return true;
	}

}
