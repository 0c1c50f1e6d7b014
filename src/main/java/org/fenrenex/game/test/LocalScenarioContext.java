/*
 * Builds what a test needs to run a game locally: players, option managers, seeds and a shared
 * executor. Every player created here gets the same executor and the same initiative lock. A test
 * thread can therefore wait on the context for any player's turn, or on one player for its own
 * turn. The executor defaults to a ScenarioExecutor, whose thread starts in the constructor, and
 * setExecutor can replace it; players already created keep the executor they were given. Call stop
 * when done to end the default executor's thread.
 */
package org.fenrenex.game.test;

import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.login.authentication.Credentials;
import org.fenrenex.util.concurrent.predicatelock.PredicateLock;
import org.fenrenex.util.predicate.Predicate;

/**
 * A test context to start the local game without starting the whole game
 * server.
 * 
 */
public class LocalScenarioContext implements ScenarioContext
{
	/**
	 * Optional fixed seed; while it is null, getGameSeed builds a fresh seed on each call.
	 */
	private GameSeed seed;

	private ViewerFactory viewerFactory;
	
	private final GameConfig gameConfig;

	private ThrottledExecutor executor;

	/**
	 * Shared with every player this context creates; their controllers post PlayerAction notices
	 * to it.
	 */
	private final PredicateLock<PlayerAction> initiativeLock;

	public LocalScenarioContext(GameConfig gameConfig)
	{
		this.gameConfig = gameConfig;
		this.executor = new ScenarioExecutor();
		this.initiativeLock = new PredicateLock<PlayerAction>();
	}

	public GameConfig getGameConfig()
	{
		return gameConfig;
	}

	@Override
	public ScenarioPlayer createPlayer()
	{
		// Each call draws a new name from MockUserDirectory, e.g. test-0 and then test-1, so
		// players differ by name.
		final PlayerInfo playerInfo = getPlayerInfo(MockUserDirectory.getValidCredentials().getName());
		return new LocalScenarioPlayer(playerInfo, executor, initiativeLock);
	}

	@Override
	public ScenarioPlayer createPlayer(Credentials credentials)
	{
		final PlayerInfo playerInfo = getPlayerInfo(credentials.getName());
		return new LocalScenarioPlayer(playerInfo, executor, initiativeLock);
	}
	
	@Override
	public PlayerAction waitForInitiative()
	{
		// Accepts the first action from any seat, unlike LocalScenarioPlayer.waitForInitiative,
		// which filters on its own seat.
		return initiativeLock.wait(new Predicate<PlayerAction>()
		{
			
			@Override
			public boolean evaluate(final PlayerAction action)
			{
				return true;
			}
		});
	}
	
	public PlayerInfo getPlayerInfo(final String name)
	{
		// A name starting with '@' sets the third PlayerInfo argument to true, e.g. "@x" gives
		// true and "test-0" gives false. An empty name throws StringIndexOutOfBoundsException from
		// charAt(0), and the second argument is always 0.
		return new PlayerInfo(name, 0, (name.charAt(0) == '@'));
	}

	@Override
	public OptionManager getGameOptionManager()
	{
		// Builds a new option manager from the config on every call rather than caching one.
		return gameConfig.createOptionManager();
	}

	@Override
	public void setExecutor(final ThrottledExecutor executor)
	{
		this.executor = executor;

	}

	@Override
	public ThrottledExecutor getExecutor()
	{
		return executor;
	}

	@Override
	public void setViewerFactory(final ViewerFactory viewerFactory)
	{
		this.viewerFactory = viewerFactory;

	}

	@Override
	public ViewerFactory getViewerFactory()
	{
		return viewerFactory;
	}

	public GameSeed getGameSeed(final GameOptions options)
	{
		final GameSeed result = seed;
		// Falls back to a new seed sized by the options' seat count when none was set.
		return (result == null ? new GameSeed(options.getSeatCount()) : result);
	}

	public void setGameSeed(final GameSeed seed)
	{
		this.seed = seed;
	}

	public void stop()
	{
		// Only the default executor type has a thread to end here; an executor supplied through
		// setExecutor is not touched.
		if (executor instanceof ScenarioExecutor)
		{
			((ScenarioExecutor) executor).stop();
		}
	}

}
