/*
 * Counts won games. Every game adds SCALE to value, and rating grows by SCALE only when
 * PLAYER_SEAT beats every other position. For example, three games with two wins give value
 * 3000000 and rating 2000000.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public class TotalGamesWon extends AbstractRatingCalculator
{
	public TotalGamesWon(GameVariant gameVariant, int ratingId)
	{
		// Without RATING_ASCENDING, more wins rank higher; VALUE_ASCENDING breaks ties toward
		// fewer games played.
		super(gameVariant, ratingId, "TotalGamesWon", 0L, 0L, EnumSet.of(
				RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "",
				1);
	}

	@Override
	public boolean updateRatingAfterGame(Rating rating, ContestResult matchResult,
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
