/*
 * Averages a duplicate score percentage per match. Each non-null opponent result is worth two
 * points, two for a win and one for a tie. The percentage times Rating.SCALE is added with a
 * weight equal to the number of opponent results.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.match.MatchResult;

public class AvgMatchDuplicatePct
extends
  AbstractRatingCalculator
{

  public final int gameWindow;

  public AvgMatchDuplicatePct(GameVariant gameVariant, int ratingType, int gameWindow, int priority)
  {
    super(gameVariant, ratingType, "AvgMatchDuplicatePct", 0L, 0L, EnumSet.noneOf(RatingDescriptor.Flag.class), "%.1f%%", "", priority);
    this.gameWindow = gameWindow;
  }

  public boolean updateRatingAfterMatch(Rating rating, ContestResult teamResult, List<ContestResult> opponentResults)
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

    // A list holding only nulls gives no maximum, so it is ignored rather than divided by zero.
    if (maxScore == 0)
      return false;

    updateSlidingAverage(rating, 100 * score * Rating.SCALE / maxScore, gameWindow, hands);

    return true;
  }

  @Override
  public boolean updateRatingAfterForfeit(Rating rating, List<MatchResult> matchResults)
  {
    // scoring 0
    updateSlidingAverage(rating, 0L, gameWindow, matchResults.size());

    return true;
  }
}
