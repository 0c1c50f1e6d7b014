/*
 * Drives one seat of a locally run game from a test thread. Each join, robot addition or removal
 * is queued on the game runner's executor and followed by eventLoop, which waits on this player's
 * executor until queued events have run. When both executors are the same, the call returns with
 * the change applied. Moves, continue and resume go through the ScenarioController that only the
 * two-argument joinGame sets. waitForInitiative blocks on the shared lock until the controller
 * reports an action for this seat, and a move listener records the latest move result until
 * dispose cancels it.
 */
package org.fenrenex.game.test;

import org.fenrenex.event.SubscriptionManager;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.MoveExecutionListener;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.util.concurrent.predicatelock.PredicateLock;
import org.fenrenex.util.predicate.Predicate;

/**
 * Scenario player that joins a locally running game and forwards its actions
 * through the game runner's executor.
 */
public class LocalScenarioPlayer implements ScenarioPlayer
{

	private final ThrottledExecutor executor;

	/**
	 * Set on the executor thread by the queued addPlayer task of the two-argument joinGame; the
	 * other joinGame overloads leave it unset.
	 */
	private ScenarioController controller;

	private LocalScenarioGame game;

	/**
	 * Seat recorded at join time and used by leaveGame; getSeat asks the controller instead.
	 */
	private int seat;

	private final PlayerInfo playerInfo;

	private final PredicateLock<PlayerAction> initiativeLock;

	private final SubscriptionManager subscriptionManager;

	/**
	 * Written on the executor thread by the move listener and read by the test thread through
	 * getLastMoveResult.
	 */
	private MoveResult lastMoveResult;

	public LocalScenarioPlayer(final PlayerInfo playerInfo,
			final ThrottledExecutor executor,
			final PredicateLock<PlayerAction> initiativeLock)
	{
		super();
		this.playerInfo = playerInfo;
		this.executor = executor;
		this.initiativeLock = initiativeLock;
		subscriptionManager = new SubscriptionManager();
	}

	public void setController(final ScenarioController controller)
	{
		this.controller = controller;
		// Points the controller at the shared lock in place of the private lock ScenarioController
		// creates, so its notices reach context and player waits.
		controller.setInitiativeLock(initiativeLock);
	}

	@Override
	public void joinGame(final ScenarioGame game, final PlayerOptions options)
	{
		// The cast requires a LocalScenarioGame; any other ScenarioGame throws ClassCastException.
		final LocalGameRunner gameRunner = (this.game = (LocalScenarioGame) game)
				.getGameRunner();

		// this triggers asynchronous creation of the player and its controller,
		// it is not completed until the event loop has run
		gameRunner.getExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				setController(gameRunner.addScenarioPlayer(playerInfo, options));
			}

			@Override
			public String toString()
			{
				return "addPlayer:" + playerInfo.getName();
			}
		}
		, "addPlayer");
		eventLoop();
		// at this point the controller and the model should be ready and available
		this.seat = controller.getSeat();
		// Subscribes on this seat's private model of the client-side game, and keeps the
		// subscription so dispose can cancel it.
		final PrivateModel privateModel = controller.getClientModel().getPrivateModel(seat);
		subscriptionManager.add(privateModel.subscribeMoveExecutionListener(new MoveExecutionListener()
		{
			// updated asynchronously via callback in the executor thread
			@Override
			public void moveExecuted(final PlayerMove result)
			{
				// Keeps only the latest result; each executed move overwrites the previous one.
				setLastMoveResult(result.getResult());
			}
		}));
	}
	
	void setLastMoveResult(final MoveResult lastMoveResult)
	{
		this.lastMoveResult = lastMoveResult;
	}
	
	public MoveResult getLastMoveResult()
	{
		return lastMoveResult;
	}

	@Override
	public void joinGame(final ScenarioGame game, final PlayerOptions options, final Viewer viewer)
	{
		final LocalScenarioGame localScenarioGame = (LocalScenarioGame) game;
		this.game = localScenarioGame;
		// Here the seat comes straight from the runner on the calling thread, unlike the queued
		// path of the two-argument overload, and no controller is set.
		seat = localScenarioGame.getGameRunner().addHumanPlayer(playerInfo, options, viewer);
		eventLoop();
	}

	@Override
	public Viewer joinGame(final ScenarioGame game, final PlayerOptions options,
			final ViewerFactory viewerFactory)
	{
		// The viewer is built with the current seat field before the join assigns it, so a fresh
		// player passes 0.
		final Viewer viewer = viewerFactory.createViewer((this.game = (LocalScenarioGame) game).getServerModel(), seat, playerInfo);
		joinGame(this.game, options, viewer);
		return viewer;
	}

	@Override
	public void addRobot(final PlayerInfo robotInfo, final PlayerOptions robotOptions)
	{
		// Uses the game stored by a prior joinGame; calling this before any join fails on the null
		// game.
		final LocalGameRunner gameRunner = game.getGameRunner();
		gameRunner.getExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				gameRunner.addRobotPlayer(robotInfo, robotOptions);
			}

			@Override
			public String toString()
			{
				return "addRobot:" + robotInfo.getName();
			}
		}
		, "addRobot");
		eventLoop();
	}

	private void eventLoop()
	{
		executor.runEvents();
	}

	@Override
	public void leaveGame()
	{
		final LocalGameRunner gameRunner = game.getGameRunner();
		// Copied into a final local so the anonymous task can capture it; the seat removed is the
		// one recorded at join time.
		final int mySeat = seat;

		gameRunner.getExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				gameRunner.removePlayer(mySeat);
			}

			@Override
			public String toString()
			{
				return "removePlayer:" + mySeat;
			}
		}
		, "removePlayer");
		eventLoop();
	}

	@Override
	public GameAction waitForInitiative()
	{
		// Runs pending events first, so controller notices they trigger are posted before the wait
		// starts.
		eventLoop();
		return initiativeLock.wait(new Predicate<PlayerAction>()
		{

			@Override
			public boolean evaluate(final PlayerAction action)
			{
				// Matches only actions for this player's seat, e.g. a MOVE posted for seat 2 wakes
				// only the player at seat 2.
				return action.getSeat() == getSeat();
			}
		}).getAction();
	}

	@Override
	public void doMove(final Move move)
	{
		// ScenarioController.doMove throws AssertionError when the context does not allow a move;
		// eventLoop then lets the submitted move be processed before this method returns.
		controller.doMove(move);
		eventLoop();
	}

	@Override
	public void doContinue()
	{
		controller.doContinue();
		eventLoop();
	}

	@Override
	public void doResume()
	{
		controller.doResume();
		eventLoop();
	}
	
	@Override
	public int getSeat()
	{
		// Reads the seat from the controller, not from the seat field.
		return controller.getSeat();
	}

	@Override
	public GameModel<?, ?, ?> getModel()
	{
		return controller.getClientModel();
	}

	public void dispose()
	{
		subscriptionManager.cancelSubscriptions();
	}

 }
