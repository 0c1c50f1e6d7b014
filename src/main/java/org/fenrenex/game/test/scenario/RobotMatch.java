/*
 * Plays a whole match between robots in a local game. It starts the game, has the runner end its
 * session when the match ends, and builds one robot per seat. It then answers actions until the
 * session is over. Between games it collects every seat's CONTINUE before all players continue
 * together, and the match result can then be read from the game runner.
 */
package org.fenrenex.game.test.scenario;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.lifecycle.LifecycleAdapter;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.game.robot.RobotDescriptor;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.test.GameScenario;
import org.fenrenex.game.test.LocalScenarioGame;
import org.fenrenex.game.test.PlayerAction;
import org.fenrenex.game.test.ScenarioPlayer;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.match.MatchResult;

/**
 * Robot scenario for letting robots play a full match against each other.
 */
public class RobotMatch extends GameScenario {

    private final GameOptions options;

    private final String[] robotNames;

    private final Robot[] robots;

    private final RobotRegister robotRegister;

    /**
     * robotNames may be null or empty, in which case every seat gets the register's default robot
     * for these options.
     */
    public RobotMatch(GameConfig config, GameOptions options, String... robotNames)
    {
        super(config);
        int seatCount = options.getSeatCount();
        this.options = options;
        this.robotNames = robotNames;
        this.robots = new Robot[seatCount];

        this.robotRegister = config.createRobotRegister();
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

        // The cast requires the started game to be a LocalScenarioGame, because the runner and its
        // lifecycle events come from it.
        LocalScenarioGame scenarioGame = (LocalScenarioGame) getGame();
        final LocalGameRunner gameRunner = scenarioGame.getGameRunner();
        // The listener ends the runner's session at match end, and playSession's only exit is an
        // END_SESSION action.
        gameRunner.subscribeLifecycleListener(new LifecycleAdapter() {
            @Override
            protected void matchEnded()
            {
                gameRunner.endSession();
            }
        });
        int seatCount = options.getSeatCount();
        for (int i = 0; i < seatCount; i++)
        {
            GameModel model = getPlayer(i).getModel();

            String robotName;
            // A non-empty array is read by seat index, so it needs at least seatCount entries, and
            // a null entry falls back to the default robot. For example, names {"a", null} with
            // two seats give "a" for seat 0 and the default robot for seat 1.
            if (robotNames == null || robotNames.length == 0)
            {
                robotName = robotRegister.getDefaultRobot(options);
            }
            else
            {
                robotName = robotNames[i];
                if (robotName == null)
                {
                    robotName = robotRegister.getDefaultRobot(options);
                }
            }
            RobotDescriptor robotDescriptor = new RobotDescriptor(robotName);

            PlayerInfo playerInfo = new PlayerInfo(robotName, i, true);
            ViewerFactory factory = robotRegister.getFactory(robotDescriptor);
            // The cast assumes the factory found for this name produces a Robot.
            robots[i] = (Robot) factory.createViewer(model, i, playerInfo);
        }

        playSession();

        stopGame();
    }

    /**
     * Loops until END_SESSION arrives; any other unexpected action raises a RuntimeException with
     * its name.
     */
    private void playSession()
    {
        int continues = 0;
        main: while (true)
        {
            PlayerAction action = waitForInitiative();

            GameAction gameAction = action.getAction();

            switch (gameAction)
            {
            case CONTINUE:
                // Unlike the single-game scenarios, CONTINUE moves on to the next game of the
                // match instead of ending the loop, once every seat has had it.
                if (++continues < options.getSeatCount()) break;
                // Resetting lets the next game count its CONTINUE actions from zero.
                continues = 0;
                continueAll();
                break;
            case RESUME:
                resumeAll();
                break;

            case MOVE:
            {
                int seat = action.getSeat();
                ScenarioPlayer player = getPlayer(seat);
                Move move = robots[seat].getMove();
                player.doMove(move);
                break;
            }

            case END_SESSION:
                break main;

            default:
                throw new RuntimeException(gameAction.toString());
            }
        }
    }

    /**
     * Reads the result from the runner of the current game, which again must be a
     * LocalScenarioGame.
     */
    public MatchResult getMatchResult()
    {
        LocalScenarioGame scenarioGame = (LocalScenarioGame) getGame();
        LocalGameRunner gameRunner = scenarioGame.getGameRunner();
        return gameRunner.getMatchResult();
    }

}
