/*
 * Connects the local human player's viewer to a Spite game. It listens to game and lifecycle
 * events from the controller context and pushes model state to the viewer. It also turns the
 * viewer's play requests into moves, checks them locally with SpiteRules and only then submits
 * them. The controller treats seat 0 as its own and shows the opponent's hand as unknown cards.
 * Subscriptions are collected in one manager so that dispose can cancel them before tearing down
 * the viewer and the context.
 */
package org.fenrenex.games.card.spite.human;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.event.SubscriptionManager;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.game.controller.client.PlayerManager;
import org.fenrenex.game.lifecycle.GameAdapter;
import org.fenrenex.game.lifecycle.LifecycleAdapter;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.SpiteRules;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;

public class SpiteHumanController extends LifecycleAdapter implements Controller
{
	private final ControllerContext context;
	private final PlayerManager playerManager;
	private final SpiteRules rules;
	private final SubscriptionManager subscriptionManager = new SubscriptionManager();
	/**
	 * Fixed seat for the local player; getHandCards and tryMove both use it.
	 */
	private static final int MY_SEAT = 0;
	private static final int OPPONENT = 1;

	public SpiteHumanController(ControllerContext context)
	{
		this.context = context;
		// Player info arriving through the context is forwarded straight to the viewer for that
		// seat.
		this.playerManager = new PlayerManager(context)
		{
			@Override
			public void setPlayer(int seat, PlayerInfo playerInfo)
			{
				SpiteHumanController.this.getViewer().setPlayerInfo(seat, playerInfo);
			}
		};
		SpiteModel model = (SpiteModel) context.getModel();
		int seat = context.getSeat();
		this.rules = new SpiteRules(model);
		// Subscriptions and the viewer delegate are set up before initializeViewer, so the last
		// step fills the viewer from the model's current stage and a controller created mid-game
		// still shows the existing board.
		manageGame(context);
		manageViewerEvents(context);
		manageLifeCycle(context);
		initializeViewer(model, seat);
	}
	@Override
	public ControllerContext getControllerContext()
	{
		return context;
	}
	@Override
	public SpiteViewer getViewer()
	{
		return (SpiteViewer) context.getViewer();
	}
	SpiteModel getModel()
	{
		return (SpiteModel) context.getModel();
	}
	void manageGame(ControllerContext context)
	{
		subscriptionManager.add(context.subscribeGameListener(new GameAdapter()
		{
			@Override
			public void moveAllowed()
			{
				startMove();
			}
			@Override
			public void moveExecuted(PlayerMove move)
			{
				if (!move.isSuccessful()) System.err.println("Warning, move failed: " + move);
			}

			@Override
			public void playSuspended()
			{
				getViewer().suspended();
			}
			
		}));
	}
	
	@Override
	protected void gameStarted()
	{
		SpiteViewer viewer = getViewer();
		SpiteModel model = getModel();
		viewer.setStockSize(model.getStockSize());
		viewer.setHand(MY_SEAT, getHandCards(MY_SEAT));
		viewer.setHand(OPPONENT, getHandCards(OPPONENT));
		for (int seat = 0; seat < SpiteRules.SEAT_COUNT; seat++)
		{
			viewer.setPayOffTop(seat, model.getPayOffTop(seat));
			viewer.setPayOffSize(seat, model.getPayOffSize(seat));
			for (int index = 0; index < SpiteRules.SIDE_STACK_COUNT; index++)
			{
				viewer.setSideStack(seat, index, model.getSideStack(seat, index));
			}
		}
		for (int index = 0; index < SpiteRules.CENTER_STACK_COUNT; index++)
		{
			viewer.setCenterTop(index, model.getCenterStackTop(index));
		}
	}
	@Override
	protected void gameEnded()
	{
		getViewer().showWinner(getModel().getGameWinner());
		getViewer().gameEnded(false);
	}
	@Override
	protected void moveStarted()
	{
		SpiteViewer viewer = getViewer();
		SpiteModel model = getModel();
		int currentPlayer = model.getCurrentPlayer();
		// The animate flag is false only when the move counter is 0, so the first hand fill of a
		// game is shown without animation.
		viewer.animateHandFill(currentPlayer, getHandCards(currentPlayer), model.getStockSize(), model.getStageCounter().getMove() != 0);
	}

	/**
	 * Opponent hands become the same number of Card.UNKNOWN cards, so the viewer learns only the
	 * size; a 5-card opponent hand shows as five unknown cards.
	 */
	private Cards getHandCards(int seat)
	{
		SpiteModel model = getModel();
		if (seat == MY_SEAT) return model.getHand(seat);
		Cards cards = new Cards();
		cards.fill(Card.UNKNOWN, model.getHandSize(seat));
		return cards;
	}
	@Override
	protected void moveEnded()
	{
		PlayerMove playerMove = getModel().getLastMove();
		int seat = playerMove.getSeat();
		SpiteViewer viewer = getViewer();
		// The viewer is itself a SpiteMoveHandler, so the last move replays on it through the same
		// dispatch the rules use.
		playerMove.getMove().handle(seat, viewer);
	}
	private void initializeViewer(SpiteModel model, int seat)
	{
		SpiteViewer viewer = getViewer();
		// Stage NONE leaves the viewer untouched, stage GAME calls gameEnded with the setup flag
		// true, and any other stage rebuilds the board through gameStarted.
		if (model.getStage() == Stage.NONE) return;
		if (model.getStage() == Stage.GAME)
		{
			viewer.gameEnded(true);
			return;
		}
		gameStarted();
	}
	private void manageLifeCycle(ControllerContext context)
	{
		subscriptionManager.add(context.subscribeLifecycleListener(this));
	}

	private MoveResult tryMove(Move move)
	{
		// Validates the move as MY_SEAT first; a failed result goes back to the viewer and nothing
		// is submitted to the context.
		MoveResult result = move.handle(MY_SEAT, rules);
		if (result.isSuccessful()) context.submitMove(move);
		return result;
	}
	
	private void manageViewerEvents(final ControllerContext context)
	{
		SpiteViewer.Delegate delegate = new SpiteViewer.Delegate()
		{
			
			@Override
			public MoveResult playCard(CardPos from, CardPos to)
			{
				// The card is taken from the model's top card at the source position, and the
				// rules then check it against the model again.
				return tryMove(new PlayCard(getModel().getTopCard(from), from, to));
			}
			
			@Override
			public void resumePlay()
			{
				context.resumePlay();
			}
			
			@Override
			public void continueGame()
			{
				context.continueGame();
			}
		};
		getViewer().setDelegate(delegate);
	}

	void startMove()
	{
		getViewer().startMove();
	}
	SpiteRules getRules()
	{
		return rules;
	}
	@Override
	public void dispose()
	{
		// Subscriptions are cancelled first, so no game or lifecycle callback reaches the viewer
		// through them after it is disposed.
		subscriptionManager.cancelSubscriptions();
		playerManager.dispose();
		getViewer().dispose();
		context.dispose();
	}
	

	
}
