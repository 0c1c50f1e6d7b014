/*
 * Keeps ratings and rankings in memory for the rating logic of BaseRatingManager, in two maps from
 * user id to maps keyed by rating type id; the variant only selects which rating descriptors
 * apply. Inner maps are created on first access by getUserRatings and getUserRankings, and new
 * ratings take ids from a running counter. copyUser rebuilds the store from another RatingManager
 * for a single user, and ignoreReset turns forfeit updates into no-ops.
 */
package org.fenrenex.gamestore.client;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.game.GameVariantUtil;
import org.fenrenex.game.rating.BaseRatingManager;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingManager;
import org.fenrenex.login.authentication.Principal;
import org.fenrenex.match.MatchResult;

public class InMemoryRatingManager extends BaseRatingManager
{
    /** Keys: user id, value: map with key rating type id, value: rating */
    private final Map<Integer, Map<Long, Rating>> ratingsPerUser;

    /** Keys: user id, value: map with key rating type id, value: ranking */
    private final Map<Integer, Map<Long, Integer>> rankingsPerUser;

    /**
     * Next id for a created rating; addRating raises it past any added id, so created ids stay
     * above every id added so far. Example: next is 3, rating 7 is added, next becomes 8. reset
     * does not lower it.
     */
    private int nextRatingId = 1;

    /**
     * When true, updateRatingsAfterForfeit returns an empty list before reaching the base class.
     */
    private boolean ignoreReset;

    public InMemoryRatingManager(boolean ignoreReset)
    {
        this.ignoreReset = ignoreReset;
        this.ratingsPerUser = new HashMap<Integer, Map<Long, Rating>>();
        this.rankingsPerUser = new HashMap<Integer, Map<Long, Integer>>();
    }

    /**
     * Creates and stores an empty map for an unknown user, so callers get a live map they can
     * write to.
     */
    protected Map<Long, Rating> getUserRatings(int userId)
    {
        Map<Long, Rating> userRatings = ratingsPerUser.get(userId);
        if(userRatings == null)
        {
            userRatings = new HashMap<Long, Rating>();
            ratingsPerUser.put(userId, userRatings);
        }
        return userRatings;
    }

    protected Map<Long, Integer> getUserRankings(int userId)
    {
        Map<Long, Integer> userRankings = rankingsPerUser.get(userId);
        if(userRankings == null)
        {
            userRankings = new HashMap<Long, Integer>();
            rankingsPerUser.put(userId, userRankings);
        }
        return userRankings;
    }

    @Override
    protected void storeRatings(int userId, long variantId, Collection<Rating> ratings)
    {
        // The variant id is not needed: ratings are keyed by rating type id only, and a later
        // rating of the same type replaces the earlier one.
        Map<Long, Rating> userRatings = getUserRatings(userId);
        for(Rating rating : ratings)
        {
            userRatings.put(rating.getRatingTypeId(), rating);
        }
    }

    @Override
    public Map<Long, Rating> getRatings(long variantId, Principal principal, boolean create)
    {
        return getRatings(variantId, principal.getUserId(), create);
    }

    /**
     * Returns the user's whole rating map, which can hold ratings of other variants too. With
     * create set, each descriptor of this variant that has no rating yet gets one at its initial
     * rating and value, added into that same map.
     */
    private Map<Long, Rating> getRatings(long variantId, int userId, boolean create)
    {
        Map<Long, Rating> userRatings = getUserRatings(userId);
        for(RatingDescriptor descr : getRatingDescriptors(variantId))
        {
            if((userRatings.get(descr.getRatingTypeId()) == null) && create)
            {
                createRating(userId, descr);
            }
        }
        return userRatings;
    }

    private Rating createRating(int userId, RatingDescriptor descr)
    {
        long ratingTypeId = descr.getRatingTypeId();
        long rating = descr.getInitialRating();
        long value = descr.getInitialValue();
        Rating result = new Rating(nextRatingId++, userId, ratingTypeId);
        result.setRating(rating);
        result.setValue(value);
        addRating(result);
        return result;
    }

    protected void addRating(Rating rating)
    {
        getUserRatings(rating.getUserId()).put(rating.getRatingTypeId(), rating);

        nextRatingId = Math.max(rating.getRatingId() + 1, nextRatingId);
    }

    /**
     * Sets rating and value, creating the rating first if it is missing; a ranking of 0 or less
     * removes the stored ranking.
     */
    public void updateRating(int userId, RatingDescriptor descr, long rating, long value, int ranking)
    {
        Map<Long, Rating> userRatings = getUserRatings(userId);
        long ratingTypeId = descr.getRatingTypeId();
        Rating r = userRatings.get(ratingTypeId);
        if(r == null)
            r = createRating(userId, descr);

        r.setRating(rating);
        r.setValue(value);

        Map<Long, Integer> userRankings = getUserRankings(userId);
        if(ranking <= 0)
            userRankings.remove(ratingTypeId);
        else
            userRankings.put(ratingTypeId, ranking);
    }

    /**
     * Returns the map's key set view, so it reflects later additions and a reset.
     */
    public Set<Integer> getUserIds()
    {
        return ratingsPerUser.keySet();
    }

    @Override
    public void reset()
    {
        ratingsPerUser.clear();
        rankingsPerUser.clear();
        // Own maps are cleared first, then the base class resets its part.
        super.reset();
    }

    @Override
    public Map<Long, Integer> getRankings(long variantId, Principal principal)
    {
        // Ignores the variant and returns the user's full ranking map, creating an empty one if
        // needed.
        return getUserRankings(principal.getUserId());
    }

    @Override
    public int getRanking(long variantId, Principal principal)
    {
        // Unlike getRankings, this reads without creating a map and returns -1 when nothing is
        // stored; the first descriptor of the variant that has a ranking wins.
        Map<Long, Integer> rankings = rankingsPerUser.get(principal.getUserId());
        if(rankings == null)
            return -1;
        // Looks up by the rating type ids of the variant, as the maps are filled by rating type id.
        for(RatingDescriptor descr : getRatingDescriptors(variantId))
        {
            Integer ranking = rankings.get(descr.getRatingTypeId());
            if(ranking != null)
                return ranking;
        }
        return -1;
    }

    /**
     * Clears all users, then for each variant of the other manager copies this user's ratings
     * without creating missing ones. The copies go into new Rating objects with ids from this
     * manager, and a rating type without a ranking in the other manager has its ranking removed
     * here.
     */
    public void copyUser(RatingManager otherRatingManager, Principal user)
    {
        reset();
        int userId = user.getUserId();
        for(long variantId : otherRatingManager.getVariants())
        {
            Map<Long, Rating> userRatings = getUserRatings(userId);

            Map<Long, Rating> otherRatings = otherRatingManager.getRatings(variantId, user, false);
            Map<Long, Integer> otherRankings = otherRatingManager.getRankings(variantId, user);
            Map<Long, Integer> userRankings = getUserRankings(userId);

            for(Map.Entry<Long, Rating> entry : otherRatings.entrySet())
            {
                long ratingTypeId = entry.getKey();
                Rating otherRating = entry.getValue();

                Rating userRating = userRatings.get(ratingTypeId);
                if(userRating == null)
                {
                    userRating = new Rating(nextRatingId++, userId, ratingTypeId);
                    userRatings.put(ratingTypeId, userRating);
                }
                userRating.setRating(otherRating.getRating());
                userRating.setValue(otherRating.getValue());

                Integer ranking = otherRankings.get(ratingTypeId);
                if(ranking == null)
                    userRankings.remove(ratingTypeId);
                else
                    userRankings.put(ratingTypeId, ranking);
            }
        }
    }

    @Override
    public List<Rating> updateRatingsAfterForfeit(long variantId, Map<Long, Rating> ratings, List<MatchResult> results)
    {
        if(ignoreReset)
            return Collections.emptyList();
        return super.updateRatingsAfterForfeit(variantId, ratings, results);
    }

    @Override
    public int getMatchCount(long variantId, Principal principal)
    {
        // A user with no ratings, or no match-count rating for the variant, has 0 matches.
        Map<Long, Rating> ratings = ratingsPerUser.get(principal.getUserId());
        if(ratings == null)
            return 0;
        // the match count is kept in rating type 999, in units of 1000000
        Rating rating = ratings.get(GameVariantUtil.getRatingId(variantId, 999));
        if(rating == null)
            return 0;
        // Example: a stored rating of 3 * Rating.SCALE gives 3; integer division drops any
        // remainder.
        return (int) (rating.getRating() / Rating.SCALE);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for(Map.Entry<Integer, Map<Long, Rating>> entry : ratingsPerUser.entrySet())
        {
            builder.append("ratings for user ").append(entry.getKey()).append(":\n");
            for(Map.Entry<Long, Rating> entry2 : entry.getValue().entrySet())
            {
                // Prints each rating as its descriptor name and rating/value, grouped by user.
                RatingDescriptor descr = findRatingDescriptor(entry2.getKey());
                builder.append("    rating ").append(descr.getName()).append(": ");
                Rating rating = entry2.getValue();
                builder.append(rating.getRating()).append("/").append(rating.getValue()).append("\n");
            }
        }
        return builder.toString();
    }
}
