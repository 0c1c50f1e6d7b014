/*
 * Keeps a running sweep total per player as a monotonic rating. After each game it adds that
 * game's sweeps, scaled by Rating.SCALE.
 */
package org.fenrenex.games.card.spite.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.game.rating.AbstractRatingCalculator;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;

public class SweepCountRating extends AbstractRatingCalculator {

	public SweepCountRating(GameVariant variant, int id) {
		super(variant, id, "SweepCount", 0L, 0L, EnumSet.of(RatingDescriptor.Flag.MONOTONIC), "%.0f", "",
				1);
	}

	@Override
	public boolean updateRatingAfterGame(Rating rating, ContestResult result,
			List<ContestResult> teamMateResults) {
		// The cast throws ClassCastException unless SpiteGameCalculator produced the result.
		SpiteGameResult gameResult = (SpiteGameResult) result;
		int sweepCount = gameResult.getSweepCount();
		// Returns true only when the rating changed. Example: 2 sweeps raise it by 2 *
		// Rating.SCALE, while 0 sweeps leave it untouched and return false.
		if (sweepCount > 0) {
			rating.setRating(rating.getRating() + sweepCount * Rating.SCALE);
			return true;
		}
		return false;
	}

}
