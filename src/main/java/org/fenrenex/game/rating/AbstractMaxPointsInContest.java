/*
 * Tracks the highest points a team scored in one contest. The rating holds that best score, and
 * the value counts, in Rating.SCALE units, how many contests reached it; a lower score changes
 * nothing and returns false.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public abstract class AbstractMaxPointsInContest extends
    AbstractRatingCalculator
{
  public AbstractMaxPointsInContest(GameVariant gameVariant, int ratingType,
      String name)
  {
    super(gameVariant, ratingType, name, 0L, 0L, EnumSet.of(RatingDescriptor.Flag.MONOTONIC),
        "%.0f", "", 1);
  }

  protected boolean updateRatingAfterContest(Rating rating,
      ContestResult teamResult, List<ContestResult> opponentResults)
  {
    BasicContestResult basicResult = (BasicContestResult)teamResult;

    long points = basicResult
        .getTeamPoints(basicResult.getTeam(0));

    long ratingValue = rating.getRating();

    // Example: rating 120 with value 2*SCALE. A score of 150 sets rating 150 and value SCALE, and
    // a second 150 raises the value to 2*SCALE.
    if(points > ratingValue)
    {
      rating.setRating(points);
      rating.setValue(Rating.SCALE);
      return true;
    }
    else if(points == ratingValue)
    {
      rating.setValue(rating.getValue() + Rating.SCALE);
      return true;
    }
    
    return false;
  }

}
