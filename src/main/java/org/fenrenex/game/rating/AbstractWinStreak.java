/*
 * Tracks win streaks: the value is the current streak and the rating is the longest one, both in
 * Rating.SCALE units. A contest adds one to the streak unless the team's outcome against any other
 * team is neither WIN nor TIE, which resets it to zero. A forfeit also resets the current streak
 * but keeps the longest.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.match.MatchResult;

public abstract class AbstractWinStreak
extends
  AbstractRatingCalculator
{
  public AbstractWinStreak(GameVariant gameVariant, int ratingType, String name, boolean matchMode)
  {
    super(gameVariant, ratingType, name, 0L, 0L, EnumSet.of(RatingDescriptor.Flag.MONOTONIC), matchMode ? "%.0f (%.0f)" : "%.0f", "", 1);
  }

  protected boolean updateRatingAfterContest(Rating rating, ContestResult teamResult, List<ContestResult> opponentResults)
  {
    int teamCount = teamResult.getTeamCount();

    int myTeam = teamResult.getTeam(0);

    for(int teamIndex = 0; teamIndex < teamCount; teamIndex++)
    {
      if(teamIndex != myTeam)
      {
        switch(teamResult.getOutcome(myTeam, teamIndex))
        {
          case WIN:
            break;
          case TIE:
            break;
          default:
            // reset win streak
            rating.setValue(0L);
            return true;
        }
      }
    }

    // else add one to streak
    long value = rating.getValue() + Rating.SCALE;

    rating.setValue(value);

    // The longest streak is raised only when the current one passes it.
    if(value > rating.getRating())
      rating.setRating(value);

    return true;

  }
  @Override
  public boolean updateRatingAfterForfeit(Rating rating, List<MatchResult> matchResults)
  {
    rating.setValue(0L);

    return true;
  }

  
}
