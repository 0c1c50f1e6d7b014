package org.fenrenex.game.test;

import static org.junit.Assert.assertEquals;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.SpiteConfig;
import org.fenrenex.games.card.spite.SpiteVariant;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.fenrenex.json.JSonMapper;
import org.fenrenex.util.SoftwareVersion;
import org.junit.Test;

public class ScriptedGameTest {

    private static GameOptions options(SpiteConfig config) {
        // Default options with the EASY_15 variant; both runs must get the same options.
        GameOptions options = (GameOptions) config.createOptionManager().createDefaultOptions();
        ((VariantOptions) options).setVariant(SpiteVariant.EASY_15);
        return options;
    }

    /** Each seat in turn discards its first hand card onto its first side stack. */
    private static PlayCard discard(SpiteModel model, int seat) {
        CardPos from = seat == 0 ? CardPos.HAND_0_0 : CardPos.HAND_1_0;
        return new PlayCard(model.getHand(seat).get(0), from, seat == 0 ? CardPos.SIDE_0_0 : CardPos.SIDE_1_0);
    }

    @Test(timeout = 20000)
    public void generatedTestAndScenarioPlayTheSameScript() throws Exception {
        SpiteConfig config = new SpiteConfig(new SoftwareVersion("1.9.6"));
        // Both runs use one seed, so the generated test and the scenario deal the same cards.
        GameSeed seed = new GameSeed(1L, 2L, 3L);
        JSonMapper mapper = new JSonMapper();

        GeneratedTest generated = new GeneratedTest(config);
        generated.prepareTest(new PlayerInfo[] { new PlayerInfo("@Randy", 1, true), new PlayerInfo("@Randy", 2, true) },
                options(config), seed);
        SpiteModel model = (SpiteModel) generated.getModel();
        // Script moves are written as "seat:json", and the hand card is read from the model before
        // the move runs.
        String first = "0:" + mapper.toJSon(discard(model, 0));
        generated.executeMoves(first);
        // the same move again is refused: seat 1 is to move now
        generated.executeMoves(first + " " + mapper.toJSon(new org.fenrenex.game.move.MoveFailed("not the current player")));
        generated.executeMoves("1:" + mapper.toJSon(discard(model, 1)));

        GameScenario scenario = new GameScenario(config) {
            @Override
            protected GameOptions getOptions() {
                return options(config);
            }

            @Override
            public void runScenario() {
                startFullGame();
                doMove(0, discard((SpiteModel) getPlayer(0).getModel(), 0));
                expectResult(1, MoveResult.SUCCESS);
                move(1, discard((SpiteModel) getPlayer(1).getModel(), 1));
                expectResult(0, MoveResult.SUCCESS);
            }
        };
        LocalScenarioContext context = (LocalScenarioContext) scenario.getContext();
        // This is set before testScenario so that the scenario plays the same deal as the
        // generated test.
        context.setGameSeed(seed);
        scenario.testScenario();
        context.stop();

        SpiteModel played = (SpiteModel) scenario.getGame().getServerModel();
        // The same deal and the same moves must leave identical models, compared through toString.
        assertEquals(model.toString(), played.toString());
        // Seat 1's discard landed on its first side stack.
        assertEquals(1, model.getSideStack(1, 0).size());
    }
}
