/*
 * Plays a fixed number of consecutive games between the same robots and reports each result to
 * contest listeners. runScenario starts one full game and creates a robot per seat. It then
 * repeats playSingleGame, computes a GAME-stage result on seat 0's model after each game and calls
 * continueAll between games. Listeners receive one started event, one result per game and one done
 * event.
 */
package org.fenrenex.game.test.scenario;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.ResultCalculator;
import org.fenrenex.game.rating.RobotContestListener;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.game.robot.RobotDescriptor;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.test.GameScenario;
import org.fenrenex.game.test.PlayerAction;
import org.fenrenex.game.test.ScenarioPlayer;
import org.fenrenex.game.viewer.ViewerFactory;

public class RobotPit extends GameScenario {

    private boolean verbose;

    private final GameOptions options;

    /**
     * Number of games to play. With zero or less no game is played, yet listeners still get the
     * started and done events.
     */
    private final int gameCount;

    private final String[] robotNames;

    private final Robot[] robots;

    private final RobotRegister robotRegister;

    private final EventHelper<RobotContestListener> helper;

    public RobotPit(GameConfig config, GameOptions options, int gameCount,
            String... robotNames)
    {
        super(config);
        int seatCount = options.getSeatCount();
        // Exactly one robot name is required per seat.
        assertEquals(seatCount, robotNames.length);

        this.options = options;
        this.gameCount = gameCount;
        this.robotNames = robotNames;
        this.robots = new Robot[seatCount];
        this.robotRegister = config.createRobotRegister();
        this.helper = new EventHelper<RobotContestListener>(
                RobotContestListener.class);
    }

    public Subscription subscribeContestListener(RobotContestListener listener)
    {
        return helper.subscribe(listener);
    }

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    @Override
    protected GameOptions getOptions()
    {
        return options;
    }

    @Override
    public void runScenario()
    {
        startFullGame();

        int seatCount = options.getSeatCount();

        for (int seat = 0; seat < seatCount; seat++)
        {
            GameModel model = getPlayer(seat).getModel();

            String robotName = robotNames[seat];
            RobotDescriptor descriptor = new RobotDescriptor(robotName);
            PlayerInfo playerInfo = new PlayerInfo(robotNames[seat], seat, true);
            ViewerFactory factory = robotRegister
                    .getFactory(descriptor);
            robots[seat] = (Robot) factory.createViewer(model, seat, playerInfo);
        }

        // The calculator is created once and reused for every game.
        ResultCalculator calculator = getConfig().createGameFactory()
                .createResultCalculator(Stage.GAME);

        GameModel model = getPlayer(0).getModel();

        helper.getDelegate().contestsStarted(getConfig(), robots);
        for (int game = 0; game < gameCount; game++)
        {
            // Progress is printed for games 0, 1000, 2000 and so on, or for every game in verbose
            // mode.
            if (verbose || game % 1000 == 0)
                System.err.println("game: " + game);
            playSingleGame();
            ContestResult result = calculator.calculateResult(model);
            helper.getDelegate().contestResult(result);

            // There is no continueAll after the last game, so play stays at the finished game
            // until stopGame.
            if (game < gameCount - 1)
            {
                continueAll();
            }
        }
        helper.getDelegate().contestsDone();

        stopGame();
    }

    /**
     * Drives one game until every seat has reached CONTINUE. In verbose mode it logs each wait,
     * action and move, and any unexpected action raises a RuntimeException with its name.
     */
    private void playSingleGame()
    {
        int continues = 0;
        main: while (true)
        {
            if (verbose) System.err.println("  wait for initiative");

            PlayerAction action = waitForInitiative();

            GameAction gameAction = action.getAction();

            if (verbose) System.err.println("  action: " + action);

            switch (gameAction)
            {
            case CONTINUE:
                // CONTINUE signals a finished game to every seat; once all have it, the caller
                // decides whether to continue.
                if (++continues < options.getSeatCount()) break;
                break main;

            case RESUME:
                resumeAll();
                break;

            case MOVE:
            {
                int seat = action.getSeat();
                ScenarioPlayer player = getPlayer(seat);
                Move move = robots[seat].getMove();
                if (verbose) System.err.println("  " + seat
                        + " executing move: " + move);
                player.doMove(move);
                break;
            }

            default:
                throw new RuntimeException(gameAction.toString());
            }
        }
    }

}
