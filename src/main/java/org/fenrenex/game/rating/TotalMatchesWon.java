/*
 * Counts won matches the same way per match. Value gains SCALE for every match, and rating gains
 * SCALE only if seat PLAYER_SEAT has a WIN against positions 1 through teamCount-1. A single
 * non-win returns early, with value counted.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public class TotalMatchesWon extends AbstractRatingCalculator
{
	public TotalMatchesWon(GameVariant gameVariant, int ratingId)
	{
		// Rating descending and VALUE_ASCENDING let the player with fewer matches rank ahead on
		// equal wins.
		super(gameVariant, ratingId, "TotalMatchesWon", 0L, 0L, EnumSet.of(
				RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "",
				1);
	}

	@Override
	public boolean updateRatingAfterMatch(Rating rating, ContestResult matchResult,
			List<ContestResult> matchResults)
	{
		rating.setValue(rating.getValue() + Rating.SCALE);
		// Check if the player won against every other team
		int nbPlayers = matchResult.getTeamCount();
		for (int position = 1; position < nbPlayers; position++)
		{
			if (matchResult.getOutcome(RatingCalculator.PLAYER_SEAT, position) != Outcome.WIN)
			{
				return true;
			}
		}
		rating.setRating(rating.getRating() + Rating.SCALE);
		return true;
	}
}
