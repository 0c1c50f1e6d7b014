/*
 * Contract for the rating service. Descriptors and calculators are registered, then looked up by
 * rating type or variant. Per-user queries for a variant return rankings, match counts and
 * ratings, some as maps keyed by long ids. Match results and forfeits are processed into a set of
 * Ratings.
 */
package org.fenrenex.game.rating;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.login.authentication.Principal;
import org.fenrenex.match.MatchResult;

public interface RatingManager
{
	public void registerRatingDescriptor(RatingDescriptor ratingDescriptor);

	public void registerRatingCalculator(RatingCalculator ratingCalculator);

	public RatingDescriptor getRatingDescriptor(long ratingTypeId);

	public List<RatingDescriptor> getRatingDescriptors(long variantId);

	public Set<Long> getVariants();

	public Map<Long, Integer> getRankings(long variantId, Principal user);

	public int getRanking(long variantId, Principal user);

	public int getMatchCount(long variantId, Principal user);

	public Set<Rating> processMatchResult(long variantId, Principal user, MatchResult matchResult,
			List<MatchResult> matchResults);

	public Set<Rating> processForfeit(long variantId, Principal user,
			List<MatchResult> matchResults);

	public Map<Long, Rating> getRatings(long variantId, Principal user, boolean forceCalculate);
}
