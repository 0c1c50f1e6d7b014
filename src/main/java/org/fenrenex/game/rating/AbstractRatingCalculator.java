/*
 * Base for rating calculators. It builds the descriptor once from the variant, the rating type and
 * the display settings, and supplies a sliding-average helper. In that scheme the rating holds the
 * running average and the value holds the counted games times Rating.SCALE. The match, game and
 * forfeit hooks here return false, meaning no change, and subclasses override the ones they need.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.game.GameVariantUtil;
import org.fenrenex.match.MatchResult;

public abstract class AbstractRatingCalculator implements RatingCalculator
{
  private final RatingDescriptor descriptor;

  public AbstractRatingCalculator(GameVariant gameVariant, int ratingType,
      String name, long defaultRating, long defaultValue,
      EnumSet<RatingDescriptor.Flag> flags, String format, String suffix, int priority)
  {
    // The rating id is derived from both the variant id and the rating type.
    long ratingId = GameVariantUtil.getRatingId(gameVariant.getVariantId(),
        ratingType);

    this.descriptor = new RatingDescriptor(ratingId, gameVariant.toString(),
        name, defaultRating, defaultValue, flags, format, suffix, priority);
  }
  
  public RatingDescriptor getRatingDescriptor()
  {
    return descriptor;
  }
  
  public static void updateSlidingAverage(Rating rating, long value,
      int gameWindow)
  {
    updateSlidingAverage(rating, value, gameWindow, 1);
  }

  /**
   * Sliding average algorithm
   * 
   * @param rating
   * @param value
   * @param gameWindow
   */
  public static void updateSlidingAverage(Rating rating, long value,
      int gameWindow, int gamesCount)
  {
    long oldRating = rating.getRating();
    long oldValue = rating.getValue();

    // The number of games counted so far is recovered by dividing the value by Rating.SCALE,
    // dropping any fraction.
    long oldGamesCount = oldValue / Rating.SCALE;

    rating.setRating(calcSlidingAverage(oldRating, value, oldGamesCount,
        gameWindow, gamesCount));
    rating.setValue(oldValue + gamesCount * Rating.SCALE);
  }

  public static long calcSlidingAverage(long oldRating, long averageValue,
      long oldGamesCount, int gameWindow, int gamesCount)
  {
    // Returning early when no games are added also avoids dividing by zero when no games were
    // counted before.
    if(gamesCount == 0)
      return oldRating;
    
    // Below the window the old rating is weighted by its real game count; at or past the window
    // its weight is capped at gameWindow. Example: an old average of 10 over 2 games, window 5,
    // one new 16 gives (20+16)/3 = 12. With 5 or more old games it gives (50+16)/6 = 11, since
    // integer division truncates.
    if(oldGamesCount < gameWindow)
    {
      long rating = (oldRating * oldGamesCount + averageValue * gamesCount)
          / (oldGamesCount + gamesCount);
      return rating;
    }
    else
    {
      long rating = (oldRating * gameWindow + averageValue * gamesCount)
          / (gameWindow + gamesCount);
      return rating;
    }
  }

  public boolean updateRatingAfterMatch(Rating rating, ContestResult teamResult,
      List<ContestResult> opponentResults)
  {
    return false;
  }

  public boolean updateRatingAfterForfeit(Rating rating, List<MatchResult> matches)
  {
    return false;
  }
  
  public boolean updateRatingAfterGame(Rating rating, ContestResult teamResult,
      List<ContestResult> opponentResults)
  {
    return false;
  }

}
