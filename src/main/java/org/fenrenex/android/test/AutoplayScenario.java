/*
 * Lets a robot play seat 0 automatically. run() waits for a game, then init() reads the model,
 * table model, actuator and a robot factory from the application. run() then loops on initiative
 * and posts makeMove() to the handler for each MOVE. makeMove() retries every 200 ms until the
 * runner is idle, makes a new robot when the application's model instance changes, and submits the
 * robot's move, either directly or through the actuator first. stop() clears running and turns off
 * autoplay mode on EndGameDialog.
 */
package org.fenrenex.android.test;

import android.os.Handler;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.rating.EndGameDialog;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveHandler;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.game.robot.RobotDescriptor;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.viewer.ViewerFactory;

public class AutoplayScenario extends DroidScenario {

	/**
	 * The robot and its player info use this seat, while executeMove and move.handle pass a
	 * literal 0.
	 */
	private static final int SEAT = 0;

	/**
	 * Handler() binds to the Looper of the thread that builds this scenario, so makeMove runs
	 * there rather than on the thread executing run().
	 */
	private final Handler handler = new Handler();

	private Robot robot;

	private ViewerFactory robotFactory;

	private boolean running;

	private GameModel model;

	private TableModel tableModel;

	private GameApplication appl;

	private MoveHandler actuator;

	/**
	 * Must follow waitForGame(), since it reads the application's current game model; the robot
	 * type is the register's default for the default options, not for the user's settings.
	 */
	private void init() {
		this.appl = getRunner().getGameApplication();
		GameConfig config = appl.createConfig();

		GameOptions defaultOptions = (GameOptions) config.createOptionManager()
				.createDefaultOptions();

		model = appl.getGameModel();

		RobotRegister<?> register = config
				.createRobotRegister();

		String desc = register.getDefaultRobot(defaultOptions);
		robotFactory = register.getFactory(new RobotDescriptor(desc));

		tableModel = model.getPublicModel().getTableModel();
		actuator = appl.createScenarioActuator();
	}

	@Override
	public void run() {
		running = true;
		// Cleared so makeMove builds a robot for this game's model.
		robot = null;

		waitForGame();
		init();
		EndGameDialog.setAutoplayMode(true);

		while (running) {
			System.err.println("waiting for initiative");
			if (waitForInitiative() == GameAction.MOVE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						makeMove();
					}
				});

			}
		}

		EndGameDialog.setAutoplayMode(false);
	}

	private void makeMove() {
		// Retry later while the runner is still busy
		if (!getRunner().isIdle()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					makeMove();
				}

			}, 200);
			return;
		}

		// Reference comparison: a different GameModel instance means a new game, so the robot tied
		// to the old model is dropped.
		if (model != appl.getGameModel()) {
			robot = null;
			model = appl.getGameModel();
		}

		if (robot == null) {
			robot = (Robot) robotFactory.createViewer(model, SEAT,
					tableModel.getPlayerInfo(SEAT));
		}

		Move move = robot.getMove();
		System.err.println("my initiative: " + model + "\nmove: " + move);

		if (actuator == null) {
			executeMove(appl.getGameRunner(), move);
		} else {
			System.err.println("actuating move: " + move);
			// A null result submits nothing; only a non-null unsuccessful result falls back to
			// direct submission.
			MoveResult result = move.handle(0, actuator);
			if (result != null) {
				if (!result.isSuccessful()) {
					executeMove(appl.getGameRunner(), move);
				}
			}
		}
	}

	public void executeMove(LocalGameRunner runner, Move move) {
		System.err.println("AutoplayScenario, player 0 executing move: " + move);
		runner.getPlayerController(0).getControllerContext().submitMove(move);
	}

	@Override
	public void stop() {
		EndGameDialog.setAutoplayMode(false);
		// The loop in run() sees this only after waitForInitiative() next returns.
		this.running = false;
	}
}
