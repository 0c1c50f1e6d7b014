/*
 * Keeps the registered rating descriptors for each game variant and the calculator for each rating
 * id, and runs those calculators when a match ends or is forfeited. processMatchResult and
 * processForfeit load the player's ratings and pass each rating that has a registered calculator
 * to that calculator. For a finished match this happens once per game and then once for the match;
 * a forfeit gets a single call. The subclass's storeRatings then receives the changed ratings.
 * Calculators must be registered before results are processed, because ratings with no calculator
 * are skipped. Both maps are plain HashMaps with no locking.
 */
package org.fenrenex.game.rating;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.game.GameVariantUtil;
import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.MoveSucceeded;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.json.JSonMapper;
import org.fenrenex.login.authentication.Principal;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.SoftwareVersion;

public abstract class BaseRatingManager implements RatingManager {

	/**
	 * Descriptor lists keyed by variant id; getRatingDescriptors adds an empty list on first
	 * lookup, so a variant can be a key here with no descriptors.
	 */
	private final Map<Long, List<RatingDescriptor>> ratingsPerVariant = new HashMap<>();

	/**
	 * Calculators keyed by rating type id, the same key as the ratings maps handed to the update
	 * methods.
	 */
	private final Map<Long, RatingCalculator> ratingCalculators = new HashMap<>();

	/**
	 * Builds the JSON mapper for logged game results with the given log date. It applies both
	 * package limits and, through addSafeClass and addSafePackage, registers the match result,
	 * move and version classes plus the java.lang, java.util and card packages.
	 */
	public static JSonMapper createGameResultMapper(String logDate) {
		JSonMapper jsonMapper = new JSonMapper(logDate);
		jsonMapper.limitOutputToPackage(true);
		jsonMapper.limitInputToPackage(true);

		jsonMapper.addSafeClass(MatchResult.class);
		jsonMapper.addSafeClass(PlayerMove.class);
		jsonMapper.addSafeClass(MoveSucceeded.class);
		jsonMapper.addSafeClass(MoveFailed.class);
		jsonMapper.addSafeClass(SoftwareVersion.class);
		jsonMapper.addSafePackage(Package.getPackage("java.lang"));
		jsonMapper.addSafePackage(Package.getPackage("java.util"));
		jsonMapper.addSafePackage(Package.getPackage("org.fenrenex.card"));

		return jsonMapper;
	}

	/**
	 * Derives the variant from the rating id and scans only that variant's list; unlike
	 * getRatingDescriptor it adds no empty list for an unknown variant and returns null.
	 */
	public RatingDescriptor findRatingDescriptor(long ratingId) {
		long variantId = GameVariantUtil.getRatingVariantId(ratingId);
		List<RatingDescriptor> descriptors = ratingsPerVariant.get(variantId);
		if (descriptors == null)
			return null;
		for (RatingDescriptor d : descriptors) {
			if (d.getRatingTypeId() == ratingId)
				return d;
		}
		return null;
	}

	@Override
	public void registerRatingCalculator(RatingCalculator ratingCalculator) {
		// The descriptor is registered first, so a duplicate throws before the calculator map is
		// changed.
		RatingDescriptor descriptor = ratingCalculator.getRatingDescriptor();
		registerRatingDescriptor(descriptor);
		long ratingId = descriptor.getRatingTypeId();
		ratingCalculators.put(ratingId, ratingCalculator);
	}

	@Override
	public void registerRatingDescriptor(RatingDescriptor descriptor) {
		List<RatingDescriptor> descriptors = getRatingDescriptors(descriptor.getVariantId());
		// Duplicates are found by the descriptor's equals through List.contains, a linear scan of
		// the variant's list.
		if (descriptors.contains(descriptor))
			throw new RuntimeException("Already registered: " + descriptor);
		descriptors.add(descriptor);
	}

	@Override
	public Set<Rating> processMatchResult(long variantId, Principal player, MatchResult matchResult, List<MatchResult> peerMatchResults) {
		// first get or create all the ratings
		Map<Long, Rating> ratings = getRatings(variantId, player, true);
		// next update the ratings depending on the game and match results
		Set<Rating> changedRatings = new HashSet<>();
		// The list from updateRatings can hold the same Rating once per game plus once for the
		// match; the set keeps it once, so storeRatings gets each changed rating a single time, or
		// an empty set if none changed.
		changedRatings.addAll(updateRatings(variantId, ratings, matchResult, peerMatchResults));
		// finally store the changed ratings
		storeRatings(player.getUserId(), variantId, changedRatings);
		return changedRatings;
	}

	@Override
	public Set<Rating> processForfeit(long variantId, Principal player, List<MatchResult> peerMatchResults) {
		// first get or create all the ratings
		Map<Long, Rating> ratings = getRatings(variantId, player, true);
		// next update the ratings after the forfeit
		Set<Rating> changedRatings = new HashSet<>();
		// A forfeit gives each calculator one call with only the peer match results and no result
		// of the player's own.
		changedRatings.addAll(updateRatingsAfterForfeit(variantId, ratings, peerMatchResults));
		// finally store the changed ratings
		storeRatings(player.getUserId(), variantId, changedRatings);
		return changedRatings;
	}

	/**
	 * Runs every rating through each game in order, then through the match. With gameCount 3 there
	 * are three updateGameRatings passes, using the peer results for games 0, 1 and 2 from
	 * Match.getPeerGames, and then one updateMatchRatings pass. A rating changed in all four
	 * passes appears four times in the returned list.
	 */
	public List<Rating> updateRatings(long variantId, Map<Long, Rating> ratings, MatchResult matchResult, List<MatchResult> peerMatchResults) {
		// iterate over all the individual games
		int gameCount = matchResult.getGameCount();
		ArrayList<Rating> changedRatings = new ArrayList<>();

		for (int i = 0; i < gameCount; i++) {
			// get the game result and peer game results for this player
			ContestResult gameResult = matchResult.getGameResult(i);
			List<ContestResult> peerGameResults = Match.getPeerGames(peerMatchResults, i);
			updateGameRatings(variantId, ratings, gameResult, peerGameResults, changedRatings);
		}

		// the match result
		ContestResult contestResult = matchResult.getMatchResult();
		List<ContestResult> peerMatches = Match.getPeerMatches(peerMatchResults);
		updateMatchRatings(variantId, ratings, contestResult, peerMatches, changedRatings);
		return changedRatings;
	}

	/**
	 * Same skip rule as the game and match passes; the calculator alone decides whether a forfeit
	 * changes the rating.
	 */
	public List<Rating> updateRatingsAfterForfeit(long variantId, Map<Long, Rating> ratings, List<MatchResult> peerMatchResults) {
		List<Rating> changedRatings = new ArrayList<>();
		for (Map.Entry<Long, Rating> e : ratings.entrySet()) {
			long ratingId = e.getKey();
			RatingCalculator ratingCalculator = ratingCalculators.get(ratingId);
			Rating rating = e.getValue();
			if (ratingCalculator == null)
				continue;
			if (ratingCalculator.updateRatingAfterForfeit(rating, peerMatchResults))
				changedRatings.add(rating);
		}
		return changedRatings;
	}

	protected abstract void storeRatings(int userId, long variantId, Collection<Rating> ratings);

	/**
	 * Adds a rating to the shared changedRatings list only when its calculator reports a change;
	 * the match pass appends to the same list afterwards.
	 */
	protected void updateGameRatings(long variantId, Map<Long, Rating> ratings, ContestResult gameResult, List<ContestResult> peerGameResults, List<Rating> changedRatings) {
		for (Map.Entry<Long, Rating> e : ratings.entrySet()) {
			long ratingId = e.getKey();
			RatingCalculator ratingCalculator = ratingCalculators.get(ratingId);
			Rating rating = e.getValue();
			if (ratingCalculator == null)
				continue;
			if (ratingCalculator.updateRatingAfterGame(rating, gameResult, peerGameResults))
				changedRatings.add(rating);
		}
	}

	protected void updateMatchRatings(long variantId, Map<Long, Rating> ratings, ContestResult matchResult, List<ContestResult> peerMatchResults, List<Rating> changedRatings) {
		for (Map.Entry<Long, Rating> e : ratings.entrySet()) {
			long ratingId = e.getKey();
			RatingCalculator ratingCalculator = ratingCalculators.get(ratingId);
			Rating rating = e.getValue();
			if (ratingCalculator == null)
				continue;
			// Match-level results go to updateRatingAfterMatch, while the game pass uses
			// updateRatingAfterGame, so each calculator chooses which level it reacts to.
			if (ratingCalculator.updateRatingAfterMatch(rating, matchResult, peerMatchResults))
				changedRatings.add(rating);
		}
	}

	@Override
	public List<RatingDescriptor> getRatingDescriptors(long variantId) {
		List<RatingDescriptor> descriptors = ratingsPerVariant.get(variantId);
		if (descriptors == null) {
			descriptors = new ArrayList<>();
			ratingsPerVariant.put(variantId, descriptors);
		}
		return descriptors;
	}

	@Override
	public RatingDescriptor getRatingDescriptor(long ratingTypeId) {
		// Goes through getRatingDescriptors, so looking up an id of an unknown variant leaves an
		// empty list stored for that variant.
		long variantId = GameVariantUtil.getVariantIdFromRatingTypeId(ratingTypeId);
		List<RatingDescriptor> descriptors = getRatingDescriptors(variantId);
		for (RatingDescriptor ratingD : descriptors) {
			if (ratingD.getRatingTypeId() == ratingTypeId)
				return ratingD;
		}
		return null;
	}

	@Override
	public Set<Long> getVariants() {
		// Returns the map's live key set, which also holds variants that were only looked up
		// through getRatingDescriptors.
		return ratingsPerVariant.keySet();
	}

	/**
	 * Clears both maps together so that no calculator is left without its descriptor.
	 */
	protected void reset() {
		ratingsPerVariant.clear();
		ratingCalculators.clear();
	}

	protected RatingDescriptor getMatchCountRatingDescriptor(long variantId) {
		long ratingId = GameVariantUtil.getRatingId(variantId, MatchCount.MATCH_COUNT_ID);
		// Needs a MatchCount calculator registered under the rating id built from MATCH_COUNT_ID;
		// otherwise get returns null and the call on it throws.
		return ratingCalculators.get(ratingId).getRatingDescriptor();
	}

}
