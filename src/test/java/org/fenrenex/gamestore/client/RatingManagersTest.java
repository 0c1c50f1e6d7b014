package org.fenrenex.gamestore.client;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.fenrenex.game.GameVariantUtil;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.local.RobotMatchRunner;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.games.card.spite.SpiteConfig;
import org.fenrenex.games.card.spite.SpiteVariant;
import org.fenrenex.games.card.spite.rating.SpiteGameResult;
import org.fenrenex.login.authentication.Principal;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.SoftwareVersion;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RatingManagersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final long VARIANT = SpiteVariant.EASY_15.getVariantId();

    /**
     * Registers every EASY_15 rating calculator and returns the same manager with its own type.
     */
    private static <M extends InMemoryRatingManager> M register(SpiteConfig config, M manager) {
        for (RatingCalculator calculator : config.createRatingCalculators(SpiteVariant.EASY_15, false))
            manager.registerRatingCalculator(calculator);
        return manager;
    }

    /** Rating and value by rating type, without the rating ids, which a manager may renumber. */
    private static Map<Long, String> values(Map<Long, Rating> ratings) {
        Map<Long, String> result = new TreeMap<>();
        for (Rating rating : ratings.values())
            result.put(rating.getRatingTypeId(), rating.getRating() + "/" + rating.getValue());
        return result;
    }

    @Test(timeout = 60000)
    public void spiteRatingsFollowTheMatchAndSurviveAReload() throws Exception {
        SpiteConfig config = new SpiteConfig(new SoftwareVersion("1.9.6"));
        // One robot match from a fixed seed; get(0) is its only result.
        MatchResult match = RobotMatchRunner.runRobotMatch(config, SpiteVariant.EASY_15, new GameSeed(5L, 6L, 7L), 1,
                new String[] { "@Sparrow-1", "@BlackBird-1" }).get(0);
        Principal user = LoginManager.OFFLINE_PRINCIPAL;
        File file = folder.newFile("offline-ratings.dat");

        OnDiskRatingManager disk = register(config, new OnDiskRatingManager(file, false));
        // The file is new and empty when loaded.
        disk.load();
        disk.processMatchResult(VARIANT, user, match, Collections.emptyList());
        Map<Long, Rating> ratings = disk.getRatings(VARIANT, user, false);

        // seat 0's view: one match played (won or not), every game counted, its sweeps summed
        long won = match.getMatchResult().getOutcome(0, 1) == Outcome.WIN ? 1 : 0;
        long sweeps = 0;
        for (int game = 0; game < match.getGameCount(); game++)
            sweeps += ((SpiteGameResult) match.getGameResult(game)).getSweepCount();
        // For type 1 the rating counts matches won and the value counts matches played, both
        // scaled, so a win gives "SCALE/SCALE" and a loss gives "0/SCALE".
        assertEquals(won * Rating.SCALE + "/" + Rating.SCALE, values(ratings).get(GameVariantUtil.getRatingId(VARIANT, 1)));
        // Type 2's value counts the games of the match.
        assertEquals(match.getGameCount() * Rating.SCALE, ratings.get(GameVariantUtil.getRatingId(VARIANT, 2)).getValue());
        // Type 7's rating is the total of the games' sweeps.
        assertEquals(sweeps * Rating.SCALE, ratings.get(GameVariantUtil.getRatingId(VARIANT, 7)).getRating());

        InMemoryRatingManager memory = register(config, new InMemoryRatingManager(false));
        memory.processMatchResult(VARIANT, user, match, Collections.emptyList());
        // Without a file, the same match gives the same values.
        assertEquals(values(ratings), values(memory.getRatings(VARIANT, user, false)));

        // a new manager on the same file reads the same ratings; the app copies them into memory
        OnDiskRatingManager reloaded = register(config, new OnDiskRatingManager(file, false));
        reloaded.load();
        // Ratings read back from the file match those that processMatchResult wrote.
        assertEquals(values(ratings), values(reloaded.getRatings(VARIANT, user, false)));
        InMemoryRatingManager copy = new InMemoryRatingManager(true);
        // copyUser fills the empty memory manager with this user's ratings from the reloaded one.
        copy.copyUser(reloaded, user);
        assertEquals(values(ratings), values(copy.getRatings(VARIANT, user, false)));
    }
}
