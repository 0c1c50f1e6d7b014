/*
 * Runs pairs of games that share one set of random seed values. Each run draws fresh seeds, plays
 * one game with the first robot line-up and then one with the second, and reports each game to the
 * subscribed contest listeners. getOptions stores the current seed array in the options. runGame
 * builds a robot for each seat before playSingleGame hands the robots' moves to the players until
 * every seat has reached CONTINUE. The robots array is shared by both games, so each runGame
 * overwrites it.
 */
package org.fenrenex.game.test.scenario;

import java.util.Random;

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

public class RobotDuplicatePit extends GameScenario {

    private boolean verbose;

    /**
     * Created without a seed, so the seed sequence differs from one program run to the next.
     */
    private final Random rand = new Random();

    /**
     * Holds one value per seat plus one. nextSeed refills it before each pair of games, and
     * getOptions hands it to the options.
     */
    private long[] seed;

    private final GameOptions options;

    private final int runCount;

    private final String[] robots1;

    private final String[] robots2;

    /**
     * Robots of the game now being played, indexed by seat; each runGame call refills it.
     */
    private final Robot[] robots;

    private final RobotRegister robotRegister;

    private final EventHelper<RobotContestListener> helper;

    public RobotDuplicatePit(GameConfig config, GameOptions options, int runCount,
            String[] robots1, String[] robots2)
    {
        super(config);
        int seatCount = options.getSeatCount();
        // Both line-ups must name exactly one robot per seat, so a wrong length fails here rather
        // than later at a seat lookup.
        assertEquals(seatCount, robots1.length);
        assertEquals(seatCount, robots2.length);

        this.seed = new long[seatCount + 1];
        this.options = options;
        this.runCount = runCount;
        this.robots1 = robots1;
        this.robots2 = robots2;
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

    public boolean isVerbose()
    {
        return verbose;
    }

    /**
     * Overwrites every slot of the seed array in place with a new random long, so the array keeps
     * its length of seatCount + 1.
     */
    protected void nextSeed()
    {
        int seatCount = options.getSeatCount();
        for (int i = 0; i < seatCount + 1; i++)
        {
            seed[i] = rand.nextLong();
        }
    }

    protected String[] getRobots1()
    {
        return robots1;
    }

    protected String[] getRobots2()
    {
        return robots2;
    }

    @Override
    protected GameOptions getOptions()
    {
        // Attaches the current seed array under the "seed" extra each time the options are
        // requested.
        options.setExtra("seed", seed);
        return options;
    }

    @Override
    public void runScenario()
    {
        for (int i = 0; i < runCount; i++)
        {
            runSingle();
        }
    }

    /**
     * Both calls receive the same seed array, so the two line-ups get identical seed values. In
     * verbose mode both final models are then printed to standard error.
     */
    protected void runSingle()
    {
        nextSeed();

        GameModel model = runGame(robots1, seed);
        GameModel model2 = runGame(robots2, seed);

        if (verbose)
        {
            System.err.println("team1: " + model);
            System.err.println("team2: " + model2);
            System.err.println();
        }
    }

    protected GameModel runGame(String[] robotNames, long[] seed)
    {
        // Assigning the parameter keeps getOptions pointing at the seed for this game.
        this.seed = seed;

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
            // The cast assumes the register's factory for this name produces a Robot; any other
            // viewer raises a ClassCastException.
            robots[seat] = (Robot) factory.createViewer(model, seat, playerInfo);
        }

        // The result is computed at GAME stage on seat 0's model, after the game's loop has
        // exited.
        ResultCalculator calculator = getConfig().createGameFactory()
                .createResultCalculator(Stage.GAME);

        GameModel model = getPlayer(0).getModel();

        // Each runGame sends its own started, result and done events, so listeners see two
        // complete contests per run.
        helper.getDelegate().contestsStarted(getConfig(), robots);
        playSingleGame();
        ContestResult result = calculator.calculateResult(model);
        helper.getDelegate().contestResult(result);
        helper.getDelegate().contestsDone();

        // The game is stopped only after its result has been computed from the model.
        stopGame();

        return model;
    }

    /**
     * Drives one game by reacting to each action from waitForInitiative. Any action other than
     * CONTINUE, RESUME or MOVE raises a RuntimeException carrying the action's name.
     */
    private void playSingleGame()
    {
        int continues = 0;
        main: while (true)
        {
            PlayerAction action = waitForInitiative();

            GameAction gameAction = action.getAction();

            switch (gameAction)
            {
            case CONTINUE:
                // CONTINUE marks the end of one game here, once for every seat; the loop exits
                // instead of continuing to the next game.
                if (++continues < options.getSeatCount()) break;
                break main;

            case RESUME:
                resumeAll();
                break;

            case MOVE:
            {
                int seat = action.getSeat();
                ScenarioPlayer player = getPlayer(seat);
                // The robot of the acting seat chooses the move, which is then applied through
                // that seat's player.
                Move move = robots[seat].getMove();
                player.doMove(move);
                break;
            }

            default:
                throw new RuntimeException(gameAction.toString());
            }
        }
    }
}
