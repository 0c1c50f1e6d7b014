/*
 * Keeps a sliding average of the team's points per game over a window of games. After a forfeit it
 * walks all the given matches, keeps the best points seen at each game index across them, and
 * feeds each of those into the average as one game.
 */
package org.fenrenex.game.rating;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.match.MatchResult;

public  class AvgGamePoints extends AbstractRatingCalculator
{
  private final int gameWindow;
  
  public AvgGamePoints(GameVariant gameVariant, int ratingType, int gameWindow, EnumSet<RatingDescriptor.Flag> flags, int priority)
  {
    super(gameVariant, ratingType, "AvgGamePoints", 0L, 0L, flags, "%.1f", "", priority);
    this.gameWindow = gameWindow;
  }
    
  public AvgGamePoints(GameVariant gameVariant, int ratingType, int gameWindow, int priority)
  {
    super(gameVariant, ratingType, "AvgGamePoints", 0L, 0L, EnumSet.noneOf(RatingDescriptor.Flag.class), "%.1f", "", priority);
    this.gameWindow = gameWindow;
  }

  public boolean updateRatingAfterGame(Rating rating,
      ContestResult teamResult, List<ContestResult> oponentResults)
  {
    BasicContestResult basicResult = (BasicContestResult)teamResult;
      
    updateSlidingAverage(rating, basicResult.getTeamPoints(0), gameWindow);
    
    return true;
  }

  @Override
  public boolean updateRatingAfterForfeit(Rating rating,
      List<MatchResult> matchResults)
  {
    // An empty list changes nothing and reports no update.
    if (matchResults.size() == 0)
      return false;
    
    boolean ascending = getRatingDescriptor().getFlags().contains(RatingDescriptor.Flag.RATING_ASCENDING);

    List<Long> bestPoints = new ArrayList<Long>();
    
    for (MatchResult matchResult : matchResults)
    {
      int gameCount = matchResult.getGameCount();
      
      for (int gameIndex = 0; gameIndex < gameCount; gameIndex++)
      {
        BasicContestResult basicResult = (BasicContestResult)matchResult.getGameResult(gameIndex);
        
        // The first match to reach a game index opens that slot, and later matches compare against
        // it. Example: matches scoring [5, 8] and [7, 3] give [7, 8] when RATING_ASCENDING is set
        // and [5, 3] otherwise.
        if (bestPoints.size() == gameIndex)
          bestPoints.add(basicResult.getTeamPoints(0));
        else
        {
          long currentMax = bestPoints.get(gameIndex);
          long newPoints = basicResult.getTeamPoints(0);
          bestPoints.set(gameIndex, ascending ? Math.max(currentMax, newPoints) : Math.min(currentMax, newPoints));
        }
      }
    }
    
    // Slots are applied in game order, each as one sliding-average step.
    for (Long bestPoint : bestPoints)
    {
      updateSlidingAverage(rating, bestPoint, gameWindow);
    }

    return true;
  }
}
