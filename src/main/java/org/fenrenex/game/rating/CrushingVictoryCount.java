/*
 * Counts contests and crushing victories on a rating that starts at zero and only grows. The value
 * rises by Rating.SCALE for each contest. The rating rises by the same step when the subclass's
 * isCrushingVictory accepts the result.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public abstract class CrushingVictoryCount extends AbstractRatingCalculator {

	protected static final String CRUSHING_VICTORY = "CrushingVictory";
	protected static final String OUTSTANDING_WIN = "OutstandingWin";

	public CrushingVictoryCount(GameVariant variant, int ratingId, String label) {
		// the rating start with 0, and you add points...
		super(variant, ratingId, label, 0L, 0L, EnumSet.of(RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "", 1);
	}

	public boolean updateRatingAfterContest(Rating rating, ContestResult contestResult, List<ContestResult> peerContestResults) {

		// get the current matchCount from rating
		long matchCount = rating.getValue();
		matchCount += Rating.SCALE;
		rating.setValue(matchCount);

		if (isCrushingVictory(contestResult))
			rating.setRating(rating.getRating() + Rating.SCALE);

		// Always reports a change, since the contest count grows on every call.
		return true;
	}

	protected abstract boolean isCrushingVictory(ContestResult result);

}
