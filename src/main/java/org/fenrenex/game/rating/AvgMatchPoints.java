/*
 * Keeps a sliding average of the team's points per match over a window of matches; by default the
 * descriptor carries VALUE_ASCENDING. A forfeit across several matches adds a single entry, the
 * best points among them.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.match.MatchResult;

public  class AvgMatchPoints extends AbstractRatingCalculator
{
  private final int matchWindow;
  
  public AvgMatchPoints(GameVariant gameVariant, int ratingType, int matchWindow, int priority)
  {
    this(gameVariant, ratingType, matchWindow, EnumSet.of(RatingDescriptor.Flag.VALUE_ASCENDING), priority);
  }
  
  public AvgMatchPoints(GameVariant gameVariant, int ratingType, int matchWindow, EnumSet<RatingDescriptor.Flag> flags, int priority)
  {
    super(gameVariant, ratingType, "AvgMatchPoints", 0L, 0L, flags, "%.1f", "", priority);
    this.matchWindow = matchWindow;
  }

  public boolean updateRatingAfterMatch(Rating rating,
      ContestResult teamResult, List<ContestResult> oponentResults)
  {
    BasicContestResult basicResult = (BasicContestResult)teamResult;
      
    updateSlidingAverage(rating, basicResult
        .getTeamPoints(0), matchWindow);
    
    return true;
  }

  @Override
  public boolean updateRatingAfterForfeit(Rating rating,
      List<MatchResult> matchResults)
  {
    // An empty list reports no update.
    if (matchResults.size() == 0)
      return false;
    
    boolean ascending = getRatingDescriptor().getFlags().contains(RatingDescriptor.Flag.RATING_ASCENDING);
    
    // The start is an int extreme, so ordinary scores replace it. With RATING_ASCENDING the
    // largest points are kept, otherwise the smallest. Example: scores of 40, 55 and 30 give 55 or
    // 30.
    long bestPoints = ascending ? Integer.MIN_VALUE : Integer.MAX_VALUE;
    
    for (MatchResult matchResult : matchResults)
    {
      BasicContestResult basicResult = (BasicContestResult)matchResult.getMatchResult();
      
      long newPoints = basicResult.getTeamPoints(0);
      
      if (ascending)
        bestPoints = Math.max(bestPoints, newPoints);
      else
        bestPoints = Math.min(bestPoints, newPoints);
    }
   
    updateSlidingAverage(rating, bestPoints, matchWindow);

    return true;
  }
}
