/*
 * Plays one seeded Spite match between two robots once for the whole class, then checks the
 * finished match from several sides. The scores must follow Spite's scoring rules, and the robots'
 * move generators must handle empty side stacks. The model, the move lists and the match must
 * survive a JSON round trip, and the game-result mapper must accept or reject binary payloads by
 * their class. Every test only reads the shared static match and runner.
 */
package org.fenrenex.games.card.spite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.ai.AIMove;
import org.fenrenex.card.Card;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.local.RobotMatchRunner;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.game.rating.BaseRatingManager;
import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.fenrenex.games.card.spite.robot.BlackBirdState;
import org.fenrenex.games.card.spite.robot.SparrowState;
import org.fenrenex.json.JSonMapper;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.Base64;
import org.fenrenex.util.IOUtil;
import org.fenrenex.util.SoftwareVersion;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpiteRobotMatchTest {

    /**
     * Set once by playMatch; the JSON test compares it with its round-tripped copy.
     */
    private static Match match;
    private static LocalGameRunner gameRunner;

    /** One match between two of SpiteConfig's robots, played as RobotMatchRunner.playMatch does. */
    @BeforeClass
    public static void playMatch() throws Exception {
        SpiteConfig config = new SpiteConfig(new SoftwareVersion("1.9.6"));
        GameOptions options = (GameOptions) config.createOptionManager().createDefaultOptions();
        ((VariantOptions) options).setVariant(SpiteVariant.EASY_15);
        RobotMatchRunner runner = new RobotMatchRunner(config, options);
        // A fixed GameSeed is passed, so the match starts from the same seed on every run.
        match = new Match(0, options.getVariantId(), config.getGameDescriptor().getVersion(), new GameSeed(11L, 12L, 13L));
        gameRunner = runner.createMatch(match);
        runner.startMatch(gameRunner, new String[] { "@Sparrow-1", "@BlackBird-1" });
        // The tests read final scores and results, so they rely on the match being over once this
        // call has drained the executor's queue.
        runner.getExecutor().runEvents();
    }

    @Test
    public void matchResultAgreesWithTheRules() {
        SpiteModel model = (SpiteModel) gameRunner.getModel();
        MatchResult result = gameRunner.getMatchResult();
        // This is the last game's winner; with two seats the loser is the other index.
        int winner = model.getGameWinner();
        int loser = 1 - winner;

        // the last game is won by emptying the pay-off pile, for 5 points plus the opponent's pile
        assertEquals(0, model.getPayOffSize(winner));
        BasicContestResult lastGame = points(result, result.getGameCount() - 1);
        // For example, a loser left with 9 pay-off cards gives the winner 1000000 × (5 + 9) =
        // 14,000,000 points.
        assertEquals(1000000L * (5 + model.getPayOffSize(loser)), lastGame.getTeamPoints(winner));
        assertEquals(0, lastGame.getTeamPoints(loser));

        // the match score is the sum of the games' points, and 50 ends the match
        long[] sums = new long[2];
        for (int i = 0; i < result.getGameCount(); i++) {
            for (int seat = 0; seat < 2; seat++) {
                sums[seat] += points(result, i).getTeamPoints(seat);
            }
        }
        for (int seat = 0; seat < 2; seat++) {
            assertEquals(1000000L * model.getMatchScore(seat), sums[seat]);
            // The match result's own team points must equal these per-game sums too.
            assertEquals(sums[seat], ((BasicContestResult) result.getMatchResult()).getTeamPoints(seat));
        }
        assertTrue(model.getMatchScore(winner) >= 50);
        assertTrue(model.getMatchScore(loser) < 50);
        assertEquals(Outcome.WIN, result.getMatchResult().getOutcome(winner, loser));
        // Outcomes are asked from each seat's side, so WIN and LOSS must mirror each other.
        assertEquals(Outcome.LOSS, result.getMatchResult().getOutcome(loser, winner));
    }

    /** After two empty side stacks a hand card may still go onto the later, non-empty ones. */
    @Test
    public void robotsOfferHandCardsForEveryNonEmptySideStack() {
        String[] sides = { "", "", "5H", "7C" }, none = { "", "", "", "" };
        List<AIMove> expected = new ArrayList<>();
        for (CardPos side : new CardPos[] { CardPos.SIDE_0_0, CardPos.SIDE_0_2, CardPos.SIDE_0_3 })
            expected.add(new PlayCard(Card._3D, CardPos.HAND_0_0, side));
        // Both robots must produce this list in exactly this order, because list equality compares
        // element by element.
        assertEquals(expected, new SparrowState(0, Card._9S, sides, "3D", Card._2S, none, "", ". . 9C").generateMoves());
        assertEquals(expected, new BlackBirdState(0, Card._9S, sides, "3D", Card._2S, none, "", ". . 9C").generateMoves());
    }

    private static BasicContestResult points(MatchResult result, int game) {
        // Team points are read from BasicContestResult, so each per-game result is cast to that
        // type.
        return (BasicContestResult) result.getGameResult(game);
    }

    @Test
    public void modelMovesAndMatchRoundTripThroughJSon() throws Exception {
        JSonMapper mapper = new JSonMapper();
        SpiteModel model = (SpiteModel) gameRunner.getModel();

        String modelJson = mapper.toJSon(model);
        SpiteModel modelBack = (SpiteModel) mapper.fromJSon(modelJson);
        // Equal JSON before and after shows that the reread model writes back the same text, not
        // merely that parsing succeeded.
        assertEquals(modelJson, mapper.toJSon(modelBack));
        assertEquals(model.getHand(0), modelBack.getHand(0));
        assertEquals(model.getMatchScore(1), modelBack.getMatchScore(1));

        List<List<PlayerMove>> moves = gameRunner.getMatchMoves();
        assertTrue(moves.get(0).size() > 0);
        // The first game must have moves, so the round trip compares real content rather than an
        // empty list.
        assertEquals(moves, mapper.fromJSon(mapper.toJSon(moves)));

        String matchJson = mapper.toJSon(match);
        Match matchBack = (Match) mapper.fromJSon(matchJson);
        assertEquals(matchJson, mapper.toJSon(matchBack));
        assertEquals(match.getSeed().toString(), matchBack.getSeed().toString());
        assertEquals(match.getVariantId(), matchBack.getVariantId());
    }

    @Test
    public void theGameResultMapperReadsBinaryObjectsOnlyOfItsClasses() throws Exception {
        JSonMapper mapper = BaseRatingManager.createGameResultMapper(SpiteConfig.class.getPackage().getName());
        List<String> list = new ArrayList<>(List.of("x"));
        // A Java-serialized ArrayList comes back equal, while a serialized File makes fromJSon
        // throw IOException.
        assertEquals(list, mapper.fromJSon(binary(list)));
        assertThrows(IOException.class, () -> mapper.fromJSon(binary(new File("x"))));
    }

    private static String binary(Object object) throws IOException {
        // Wraps the Base64 of the serialized object as the only value of a one-key JSON object
        // under BINARY_KEY.
        return "{\"" + JSonMapper.BINARY_KEY + "\":\"" + Base64.encode(IOUtil.serializeObject(object, true)) + "\"}";
    }
}
