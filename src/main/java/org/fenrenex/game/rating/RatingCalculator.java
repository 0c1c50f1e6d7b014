/*
 * Updates a player's Rating in place after a game, a match or a forfeit. The rated player's
 * outcomes are read from seat PLAYER_SEAT.
 */
package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.match.MatchResult;

public interface RatingCalculator
{
	/**
	 * Seat index of the rated player in a ContestResult; the Total* calculators compare it against
	 * positions 1 and up.
	 */
	public static final int PLAYER_SEAT = 0;

	public static final int DEFAULT_MIN_MATCHES = 10;

	public RatingDescriptor getRatingDescriptor();

	public boolean updateRatingAfterForfeit(Rating rating, List<MatchResult> matchResults);

	public boolean updateRatingAfterGame(Rating rating, ContestResult gameResult,
			List<ContestResult> matchResults);

	public boolean updateRatingAfterMatch(Rating rating, ContestResult matchResult,
			List<ContestResult> matchResults);
}
