/*
 * Averages a duplicate score percentage per game. Each non-null opponent result is worth two
 * points: a win earns two, a tie one and a loss none. The resulting percentage is scaled by
 * Rating.SCALE.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.match.MatchResult;

public class AvgHandDuplicatePct extends AbstractRatingCalculator
{

  public final int gameWindow;

  public AvgHandDuplicatePct(GameVariant gameVariant, int ratingType, int gameWindow, int priority)
  {
    super(gameVariant, ratingType, "AvgHandDuplicatePct", 0L, 0L, EnumSet.noneOf(RatingDescriptor.Flag.class), "%.1f%%", "", priority);
    this.gameWindow = gameWindow;
  }

  public boolean updateRatingAfterGame(Rating rating, ContestResult teamResult, List<ContestResult> opponentResults)
  {
    int hands = opponentResults.size();
    
    if (hands == 0)
      return false;

    int score = 0;
    int maxScore = 0;

    for(ContestResult opponentResult : opponentResults)
    {
      if(opponentResult != null)
      {
        maxScore += 2;

        switch(teamResult.getOutcome(opponentResult, 0))
        {
          case WIN:
            score += 2;
            break;
          case TIE:
            score += 1;
            break;
          case LOSS:
            break;
        }
      }
    }

    if (maxScore == 0)
      return false;

    // Example: a win, a tie and a loss give 3 of 6, so 50 * Rating.SCALE is added. Its weight is
    // the number of opponent results, null entries included.
    updateSlidingAverage(rating, 100 * score * Rating.SCALE / maxScore, gameWindow, hands);

    return true;
  }

  @Override
  public boolean updateRatingAfterForfeit(Rating rating, List<MatchResult> matchResults)
  {
    for (MatchResult matchResult : matchResults)
    {
      // A forfeit counts each forfeited match's games as zero-percent games.
      updateSlidingAverage(rating, 0L, gameWindow, matchResult.getGameCount());      
    }
     
    return true;
  }
}
