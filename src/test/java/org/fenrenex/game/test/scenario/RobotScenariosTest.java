/*
 * Plays whole Spite games between named robots through three scenario drivers: a single match, a
 * pit of repeated games and a duplicate pit. Each driver's reports are checked against the server
 * model it leaves behind. Checker subscribes as a contest listener. It records each game's
 * starting deal when contests start and checks each result against the model's winner, pile sizes
 * and stock.
 */
package org.fenrenex.game.test.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.game.rating.RobotContestListener;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.game.test.GameScenario;
import org.fenrenex.games.card.spite.SpiteConfig;
import org.fenrenex.games.card.spite.SpiteVariant;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.SoftwareVersion;
import org.junit.Test;

public class RobotScenariosTest {

    private static SpiteConfig config() throws Exception {
        return new SpiteConfig(new SoftwareVersion("1.9.6"));
    }

    private static GameOptions options(SpiteConfig config) {
        // The default options are cast to VariantOptions as well, because the variant can only be
        // set through that type.
        GameOptions options = (GameOptions) config.createOptionManager().createDefaultOptions();
        ((VariantOptions) options).setVariant(SpiteVariant.EASY_15);
        return options;
    }

    /**
     * Checks each reported result against the game the scenario just played, and keeps each
     * game's deal as it stood when the contest started.
     */
    static class Checker implements RobotContestListener {
        final GameScenario scenario;
        /**
         * Holds one entry per contestsStarted call, in call order, so tests can compare deals by
         * index.
         */
        final List<String> deals = new ArrayList<>();
        int results;

        Checker(GameScenario scenario) { this.scenario = scenario; }

        private SpiteModel model() { return (SpiteModel) scenario.getGame().getServerModel(); }

        public void contestsStarted(GameConfig config, Robot[] robots) {
            // A deal is written as both pay-off piles plus the current player's hand. The tests
            // treat equal strings as the same deal.
            deals.add(model().getPayOff(0) + "/" + model().getPayOff(1) + "/" + model().getHand(model().getCurrentPlayer()));
        }

        public void contestResult(ContestResult result) {
            results++;
            SpiteModel model = model();
            BasicContestResult points = (BasicContestResult) result;
            int winner = model.getGameWinner();
            if (winner == -1) {
                // a draw: the stock ran out
                assertEquals(0, model.getStockSize());
                assertEquals(Outcome.TIE, result.getOutcome(0, 1));
            } else {
                assertEquals(0, model.getPayOffSize(winner));
                // Points are scaled by a million. If the loser still holds 8 pay-off cards, the
                // winner scores 1000000 × (5 + 8) = 13,000,000 and the loser scores nothing.
                assertEquals(1000000L * (5 + model.getPayOffSize(1 - winner)), points.getTeamPoints(winner));
                assertEquals(0, points.getTeamPoints(1 - winner));
            }
        }

        public void contestsDone() {}
    }

    @Test(timeout = 60000)
    public void robotMatchReportsTheMatchItPlayed() throws Exception {
        SpiteConfig config = config();
        int[] continues = { 0 };
        // The anonymous subclass only counts continueAll calls before delegating, so the match
        // otherwise plays as a plain RobotMatch.
        RobotMatch scenario = new RobotMatch(config, options(config), "@Sparrow-1", "@BlackBird-1") {
            @Override
            protected void continueAll() {
                continues[0]++;
                super.continueAll();
            }
        };
        scenario.runScenario();

        MatchResult result = scenario.getMatchResult();
        SpiteModel model = (SpiteModel) scenario.getGame().getServerModel();
        // The winner is whichever seat reached 50. The next two asserts check that exactly one
        // seat did.
        int winner = model.getMatchScore(0) >= 50 ? 0 : 1;
        assertTrue(model.getMatchScore(winner) >= 50);
        assertTrue(model.getMatchScore(1 - winner) < 50);
        assertEquals(Outcome.WIN, result.getMatchResult().getOutcome(winner, 1 - winner));
        long sum = 0;
        for (int game = 0; game < result.getGameCount(); game++)
            sum += ((BasicContestResult) result.getGameResult(game)).getTeamPoints(winner);
        // The winner's game points, summed and still scaled by a million, must equal its match
        // score.
        assertEquals(1000000L * model.getMatchScore(winner), sum);
        // the scenario continues once a game, when every seat has had its CONTINUE
        assertEquals(result.getGameCount(), continues[0]);
    }

    @Test(timeout = 60000)
    public void robotPitReportsEveryGameItPlayed() throws Exception {
        SpiteConfig config = config();
        // The pit is asked for 4 games, so the Checker must receive exactly four results.
        RobotPit pit = new RobotPit(config, options(config), 4, "@Sparrow-1", "@Randy");
        Checker checker = new Checker(pit);
        pit.subscribeContestListener(checker);
        pit.runScenario();
        assertEquals(4, checker.results);
    }

    @Test(timeout = 60000)
    public void robotDuplicatePitDealsEachRunTwice() throws Exception {
        SpiteConfig config = config();
        // Two runs with two seatings each give four games; the second seating swaps the robots.
        RobotDuplicatePit pit = new RobotDuplicatePit(config, options(config), 2,
                new String[] { "@Sparrow-1", "@Randy" }, new String[] { "@Randy", "@Sparrow-1" });
        Checker checker = new Checker(pit);
        pit.subscribeContestListener(checker);
        pit.runScenario();

        assertEquals(4, checker.results);
        // Each deal is played once per seating, back to back, while the two runs use different
        // deals.
        assertEquals(checker.deals.get(0), checker.deals.get(1));
        assertEquals(checker.deals.get(2), checker.deals.get(3));
        assertNotEquals(checker.deals.get(0), checker.deals.get(2));
    }
}
