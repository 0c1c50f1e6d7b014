/*
 * Starts a game during construction by building a LocalGameRunner from the config's factories, the
 * context's viewer factory and the context's executor. The runner and executor are fixed for the
 * object's life, so set the executor and viewer factory on the context before constructing it.
 * eventLoop delegates to the executor's runEvents, which for ScenarioExecutor waits until the
 * events queued so far have run. Players and tests reach the runner and its server model through
 * the accessors.
 */
package org.fenrenex.game.test;

import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.controller.client.ControllerFactory;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.local.PlayerFactory;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.game.viewer.ViewerFactory;

/**
 * Wraps around the game running on the server side.
 * 
 */
public class LocalScenarioGame implements ScenarioGame
{
	private final LocalGameRunner gameRunner;

	private final ThrottledExecutor executor;

	LocalScenarioGame(final LocalScenarioContext context,
			final GameOptions gameOptions, final GameSeed gameSeed)
	{
		final GameConfig gameConfig = context.getGameConfig();
		final GameFactory gameFactory = gameConfig.createGameFactory();
		final ControllerFactory humanControllerFactory = gameConfig.createHumanControllerFactory();
		final RobotRegister robotRegister = gameConfig.createRobotRegister();
		// Read from the context now, so a later setViewerFactory on the context does not affect
		// this game.
		final ViewerFactory viewerFactory = context.getViewerFactory();
		final PlayerFactory playerFactory = new PlayerFactory(humanControllerFactory, viewerFactory, robotRegister);
		// The same executor drives the runner and eventLoop, so tasks the runner queues are the
		// ones eventLoop waits for.
		executor = context.getExecutor();
		gameRunner = new LocalGameRunner(gameFactory, playerFactory, executor);
		// startNewGame runs inside the constructor, before any ScenarioPlayer has joined.
		gameRunner.startNewGame(gameOptions, -1, gameSeed);
	}

	public void eventLoop()
	{
		executor.runEvents();
	}

	public GameModel<?, ?, ?> getServerModel()
	{
		return gameRunner.getModel();
	}

	public LocalGameRunner getGameRunner()
	{
		return gameRunner;
	}

}
