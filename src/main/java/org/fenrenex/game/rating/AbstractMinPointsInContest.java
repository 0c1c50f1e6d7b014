/*
 * Tracks the lowest points a team scored in one contest, mirroring the max-points calculator. The
 * rating keeps the smallest score seen, and the value counts, in Rating.SCALE units, the contests
 * that matched it; a higher score changes nothing and returns false.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public abstract class AbstractMinPointsInContest extends
    AbstractRatingCalculator
{
  public AbstractMinPointsInContest(GameVariant gameVariant, int ratingType,
      String name)
  {
    // Because the default of 999000000 is large, any contest result below it replaces it; the
    // second constructor lets callers choose the starting rating.
    super(gameVariant, ratingType, name, 999000000L, 0L, EnumSet.of(RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.RATING_ASCENDING),
        "%.0f", "", 1);
  }

  public AbstractMinPointsInContest(GameVariant gameVariant, int ratingType,
      String name, long defaultRating)
  {
    super(gameVariant, ratingType, name, defaultRating, 0L, EnumSet.of(RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.RATING_ASCENDING),
        "%.0f", "", 1);
  }
  
  protected boolean updateRatingAfterContest(Rating rating,
      ContestResult teamResult, List<ContestResult> opponentResults)
  {
    BasicContestResult basicResult = (BasicContestResult)teamResult;

    long points = basicResult
        .getTeamPoints(basicResult.getTeam(0));

    long ratingValue = rating.getRating();

    if(points < ratingValue)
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
