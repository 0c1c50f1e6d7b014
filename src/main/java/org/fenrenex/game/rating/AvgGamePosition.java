/*
 * Averages a team's finishing position per game. The position is one plus the number of other
 * teams that team 0 lost to; it is stored as position times Rating.SCALE and averaged over a fixed
 * window of 50 games.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public class AvgGamePosition extends AbstractRatingCalculator
{
  private static final int MY_TEAM = 0;

  public AvgGamePosition(GameVariant gameVariant, int ratingType)  
  {
    super(gameVariant, ratingType, "AvgGamePosition", Rating.SCALE, 0L, EnumSet.of(RatingDescriptor.Flag.RATING_ASCENDING), "%.2f", "", 10);
  }

  public boolean updateRatingAfterGame(Rating rating, ContestResult teamResult, List<ContestResult> opponentResults)
  {
    int teamCount = teamResult.getTeamCount();

    // Example: with four teams where team 0 lost to two, the position is 3, recorded as 3 *
    // Rating.SCALE.
    int position = 1;

    for(int teamIndex = 0; teamIndex < teamCount; teamIndex++)
    {
      if(teamIndex != MY_TEAM)
      {
        switch(teamResult.getOutcome(MY_TEAM, teamIndex))
        {
          case LOSS:
            position++;
            break;

        }
      }
    }

    updateSlidingAverage(rating, position * Rating.SCALE,
        50);
    
    return true;
  }
}
