/*
 * Registers the spite game with the surrounding framework. It names its options class and nine
 * variants (three difficulties times card counts 15, 20 and 25), with MEDIUM_20 as the default. It
 * also builds the rating calculators, the game factory, the human controller factory, the option
 * manager and a register of named robots. Each create method returns a new object on every call
 * and keeps no state.
 */
package org.fenrenex.games.card.spite;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.config.AbstractGameConfig;
import org.fenrenex.game.controller.client.ControllerFactory;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.game.rating.AvgGamePoints;
import org.fenrenex.game.rating.AvgHandDuplicatePct;
import org.fenrenex.game.rating.AvgMatchDuplicatePct;
import org.fenrenex.game.rating.GameWinStreak;
import org.fenrenex.game.rating.MatchWinStreak;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.TotalMatchesWon;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.games.card.spite.human.SpiteHumanControllerFactory;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.rating.SweepCountRating;
import org.fenrenex.games.card.spite.robot.BlackBird;
import org.fenrenex.games.card.spite.robot.Sparrow;
import org.fenrenex.games.card.spite.robot.SpiteMultiBot;
import org.fenrenex.games.card.spite.robot.SpiteRandy;
import org.fenrenex.games.card.spite.robot.Swift;
import org.fenrenex.util.SoftwareVersion;

public class SpiteConfig extends AbstractGameConfig<SpiteVariant> {

    /**
     * The variant array lists every combination of EASY, MEDIUM and HARD with 15, 20 and 25 cards.
     */
    public SpiteConfig(SoftwareVersion version) {
        super("spite", version, SpiteOptions.class, SpiteVariant.MEDIUM_20, new SpiteVariant[] { SpiteVariant.EASY_15,
                SpiteVariant.EASY_20, SpiteVariant.EASY_25, SpiteVariant.MEDIUM_15, SpiteVariant.MEDIUM_20,
                SpiteVariant.MEDIUM_25, SpiteVariant.HARD_15, SpiteVariant.HARD_20, SpiteVariant.HARD_25 });
    }

    /**
     * Each calculator gets a distinct number from 1 to 7 as its second argument. The two
     * duplicate-percentage ratings are added only when there are more players than seats, so the
     * list holds 7 calculators in that case and 5 otherwise. SweepCountRating keeps number 7
     * either way.
     */
    @Override
    public List<RatingCalculator> createRatingCalculators(GameVariant variant, boolean morePlayersThanSeats) {
        List<RatingCalculator> result = new ArrayList<>();

        result.add(new TotalMatchesWon(variant, 1));

        result.add(new AvgGamePoints(variant, 2, 100, EnumSet.noneOf(RatingDescriptor.Flag.class), 10));

        result.add(new GameWinStreak(variant, 3));
        result.add(new MatchWinStreak(variant, 4));

        if (morePlayersThanSeats) {
            result.add(new AvgHandDuplicatePct(variant, 5, 1000, 10));
            result.add(new AvgMatchDuplicatePct(variant, 6, 1000, 10));
        }

        result.add(new SweepCountRating(variant, 7));

        return result;
    }

    @Override
    public GameFactory<?, ?> createGameFactory() {
        return new SpiteGameFactory();
    }

    @Override
    public ControllerFactory createHumanControllerFactory() {
        return new SpiteHumanControllerFactory();
    }

    /**
     * Registers ten robot names, each with a null second argument and a ViewerFactory that ignores
     * playerInfo and builds the robot for the given model and seat.
     */
    @Override
    public RobotRegister<?> createRobotRegister() {
        RobotRegister<SpiteModel> result = new RobotRegister<>();

        result.registerRobotFactory("@Randy", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new SpiteRandy(model, seat);
            }
        }, false);

        // The -0, -1 and -2 suffixes fix the difficulty at EASY, MEDIUM and HARD, whatever variant
        // the game uses.
        result.registerRobotFactory("@BlackBird-0", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new BlackBird(model, seat, SpiteDifficulty.EASY);
            }
        }, false);

        result.registerRobotFactory("@BlackBird-1", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new BlackBird(model, seat, SpiteDifficulty.MEDIUM);
            }
        }, false);

        result.registerRobotFactory("@BlackBird-2", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new BlackBird(model, seat, SpiteDifficulty.HARD);
            }
        }, false);

        result.registerRobotFactory("@Sparrow-0", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new Sparrow(model, seat, SpiteDifficulty.EASY);
            }
        }, false);

        result.registerRobotFactory("@Sparrow-1", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new Sparrow(model, seat, SpiteDifficulty.MEDIUM);
            }
        }, false);

        result.registerRobotFactory("@Sparrow-2", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new Sparrow(model, seat, SpiteDifficulty.HARD);
            }
        }, false);

        // Takes its difficulty from the model's variant when the viewer is created, so the same
        // name plays at the game's chosen difficulty.
        result.registerRobotFactory("@Sparrow", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new Sparrow(model, seat, model.getVariant().getDifficulty());
            }
        }, false);

        result.registerRobotFactory("@Swift", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new Swift(model, seat, model.getVariant().getDifficulty());
            }
        }, false);

        // The only registration whose final argument is true.
        result.registerRobotFactory("@Multi", null, new ViewerFactory<SpiteModel>() {

            @Override
            public Viewer createViewer(SpiteModel model, int seat, PlayerInfo playerInfo) {
                return new SpiteMultiBot(model, seat, model.getVariant().getDifficulty());
            }
        }, true);

        return result;
    }

    @Override
    public OptionManager createOptionManager() {
        return new SpiteOptionManager();
    }

    /**
     * Returns false even though createRatingCalculators can add duplicate-percentage ratings.
     */
    @Override
    public boolean isDuplicateEnabled() {
        return false;
    }
}
