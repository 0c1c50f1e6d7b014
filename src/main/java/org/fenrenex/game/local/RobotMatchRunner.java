/*
 * Runs game matches with a robot in every seat and collects one MatchResult per match. The static
 * runRobotMatch overloads build default options, set the variant when the options support it,
 * create a runner and play the requested number of rounds, then print a win/tie/loss table to
 * standard error. Each match goes through prepareMatch, which builds a LocalGameRunner whose
 * controller calls beforeMakeMove and afterMakeMove around makeMove and hands failed moves to
 * moveFailed. startMatch then seats the robots, and playMatch runs the shared executor's events
 * before reading the result. Subclasses customize behaviour through the protected hooks and
 * createPlayerOptions.
 */
package org.fenrenex.game.local;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.execute.SimpleExecutor;
import org.fenrenex.game.Game;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.controller.client.ControllerFactory;
import org.fenrenex.game.controller.server.BasicGameController;
import org.fenrenex.game.controller.server.BasicGameControllerImpl;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.LifecycleAdapter;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.logging.G4ALogger;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

/**
 * Plays a match by running a LocalGameRunner and having robots play all seats.
 * 
 * Derive from this class to customize.
 */
public class RobotMatchRunner extends LifecycleAdapter {

	/**
	 * Supplies the game, controller and robot factories for every match, and the descriptor
	 * version stamped on each Match.
	 */
	private final GameConfig config;

	/**
	 * Seat count and variant id for every round come from these options, and createMatch passes
	 * them to startNewGame.
	 */
	private final GameOptions options;

	/**
	 * One executor serves all matches of this runner, and playMatch drains its events to drive
	 * each game to its end.
	 */
	private final SimpleExecutor executor;

	private final G4ALogger logger;

	/**
	 * When true, moveFailed prints the move and model and throws; when false it only logs a
	 * warning.
	 */
	private final boolean failOnIllegalMove;

	//
	// Main methods --------------------------------------------------------
	//

	public static MatchResult runRobotMatch(GameConfig config, GameVariant variant, GameSeed gameSeed) {
		// A single round yields a one-element list, so index 0 is that round's result; the summary
		// table is still printed.
		List<MatchResult> runRobotMatch = runRobotMatch(config, variant, gameSeed, 1);
		return runRobotMatch.get(0);
	}

	public static List<MatchResult> runRobotMatch(GameConfig config, GameVariant variant, GameSeed gameSeed, int rounds) {
		// A null name array makes startMatch pick the register's default robot for every seat.
		return runRobotMatch(config, variant, gameSeed, rounds, null);
	}

	public static List<MatchResult> runRobotMatch(GameConfig config, GameVariant variant, GameSeed gameSeed, int rounds, String[] robotNames) {
		// The variant is applied only when the default options implement VariantOptions; otherwise
		// the variant argument has no effect.
		GameOptions options = (GameOptions) config.createOptionManager().createDefaultOptions();
		if (options instanceof VariantOptions) {
			((VariantOptions) options).setVariant((Enum) variant);
		}
		return runRobotMatch(config, options, gameSeed, rounds, robotNames);
	}

	public static List<MatchResult> runRobotMatch(GameConfig config, GameOptions gameOptions, GameSeed gameSeed, int rounds, String[] robotNames) {
		RobotMatchRunner runner = new RobotMatchRunner(config, gameOptions);
		return runner.runRobotMatch(gameSeed, rounds, robotNames);
	}

	/**
	 * Every round builds a new Match with id 0, so rounds differ only by seed. When a seed is
	 * given, all rounds replay that same seed. Results are returned in round order.
	 */
	public List<MatchResult> runRobotMatch(GameSeed gameSeed, int rounds, String[] robotNames) {
		List<MatchResult> result = new ArrayList<>();
		for (int round = 0; round < rounds; round++) {
			// without a given seed, every round gets a fresh one
			GameSeed roundSeed = gameSeed == null ? new GameSeed(options.getSeatCount()) : gameSeed;
			MatchResult runSingleMatch = playMatch(new Match(0, options.getVariantId(), config.getGameDescriptor().getVersion(), roundSeed), robotNames);
			result.add(runSingleMatch);
		}
		printResultSummary(robotNames, result);
		return result;
	}

	/**
	 * Tallies team outcomes over all matches and prints one row per seat. The arrays are sized by
	 * seat count but indexed by team, and each seat shows its team's totals, so seats on one team
	 * print identical numbers.
	 */
	public static void printResultSummary(String[] robotNames, List<MatchResult> result) {
		
		// The seat-to-team layout is read from the first game of the first match and applied to
		// all results.
		ContestResult first = result.get(0).getGameResult(0);
		
		int seatCount = first.getSeatCount();
		int teamCount = first.getTeamCount();

		int wins[] = new int[seatCount];
		int ties[] = new int[seatCount];
		int losses[] = new int[seatCount];
		
		for (MatchResult currentResult : result) {
			ContestResult matchResult = currentResult.getMatchResult();
		
		
			// Every team is compared with every other team, one count per opponent. In a
			// three-team match where team 0 beats both others, wins[0] grows by 2.
			for (int team1 = 0; team1 < teamCount; team1++) {
				for (int team2 = 0; team2 < teamCount; team2++) {
					if (team2 != team1) {
						switch (matchResult.getOutcome(team1, team2)) {
						case WIN:
							wins[team1]++;
							break;
						case TIE:
							ties[team1]++;
							break;
						case LOSS:
							losses[team1]++;
							break;
						default:
							break;
						}
					}
				}
			}
		}
		
		System.err.println("Robot        wins ties loss");
		for (int seat = 0; seat < seatCount; seat++) {
			int team = first.getTeam(seat);
			
			// Names are indexed by seat; a null array prints an empty name column.
			System.err.format("%-12s %4d %4d %4d\n", robotNames==null ? "" : robotNames[seat], wins[team], ties[team], losses[team]);
		}
	}

	//
	// Constructor -----------------------------------------------------------
	//

	public RobotMatchRunner(GameConfig config, long variant, G4ALogger logger) {
		super();
		this.config = config;
		// Passing no logger selects strict mode, where a failed move throws; passing a logger
		// makes failed moves only log.
		this.failOnIllegalMove = logger == null;
		this.logger = logger != null ? logger : G4ALogger.getLogger(RobotMatchRunner.class);
		// The numeric variant is resolved through the game descriptor before it is set on the
		// default options.
		GameVariant gameVariant = config.getGameDescriptor().getVariant(variant);
		this.options = (GameOptions) config.createOptionManager().createDefaultOptions();
		if (this.options instanceof VariantOptions) {
			((VariantOptions) this.options).setVariant((Enum) gameVariant);
		}
			
		this.executor = new SimpleExecutor();
	}

	public RobotMatchRunner(GameConfig config, GameOptions options) {
		super();
		this.config = config;
		this.options = options;
		// This constructor is always strict: any failed move throws MoveFailedException.
		this.failOnIllegalMove = true;
		this.executor = new SimpleExecutor();
		this.logger = G4ALogger.getLogger(RobotMatchRunner.class);
	}

	/**
	 * Lets callers that drive createMatch and startMatch themselves run the same executor's
	 * events.
	 */
	public SimpleExecutor getExecutor() {
		return executor;
	}

	//
	// Match creation and execution ---------------------------------------------
	//

	public LocalGameRunner createMatch(Match match) {
		LocalGameRunner gameRunner = prepareMatch();

		// Subscribing the runner lets subclasses react to lifecycle callbacks through their
		// LifecycleAdapter overrides; continueMatch does not subscribe it.
		gameRunner.subscribeLifecycleListener(this);

		// The game starts without players; startMatch must be called afterwards to seat the
		// robots.
		gameRunner.startNewGame(options, match.getMatchId(), match.getSeed());

		return gameRunner;
	}
	
	public LocalGameRunner continueMatch(GameModel model, MatchResult matchResult, List<List<PlayerMove>> allMoves) {
		LocalGameRunner gameRunner = prepareMatch();
		
		gameRunner.continueExistingGame(model, matchResult, allMoves);
		
		return gameRunner;
	}

	/**
	 * Builds a runner from fresh factories taken from the config. Its controller routes move
	 * handling through this runner, and it ends its own session when the match ends.
	 */
	private LocalGameRunner prepareMatch() {
		GameFactory gameFactory = config.createGameFactory();
		ControllerFactory controllerFactory = config.createHumanControllerFactory();
		RobotRegister robotRegister = config.createRobotRegister();
		PlayerFactory playerFactory = new PlayerFactory(controllerFactory, null, robotRegister);

		final LocalGameRunner gameRunner = new LocalGameRunner(gameFactory, playerFactory, executor) {

			@Override
			protected BasicGameController createGameController(Game game) {
				// A special controller: reports failed moves to this runner
				// and calls its hooks around each move
				BasicGameController theController = new BasicGameControllerImpl(game) {

					@Override
					public void moveFailed(int seat, Move move, MoveResult result) {
						RobotMatchRunner.this.moveFailed(getModel(), seat, move, result);
					}

					@Override
					public MoveResult makeMove(int seat, Move move) {
						// Hook order per move: beforeMakeMove, then the real move, then
						// afterMakeMove with the result that is also returned to the caller.
						RobotMatchRunner.this.beforeMakeMove(seat, move);
						MoveResult moveResult = super.makeMove(seat, move);
						RobotMatchRunner.this.afterMakeMove(seat, move, moveResult);

						return moveResult;
					}
				};

				return theController;
			}
		};
		gameRunner.setTrackMoves(true);
		// Ends the runner's session once the match ends.
		gameRunner.subscribeLifecycleListener(new LifecycleAdapter() {

			@Override
			protected void matchEnded() {
				gameRunner.endSession();
			}
		});
		return gameRunner;
	}

	public void startMatch(LocalGameRunner gameRunner, String[] robotNames) {

		// A fresh register is created on each call and is used only to choose default robots.
		RobotRegister robotRegister = config.createRobotRegister();

		int seatCount = options.getSeatCount();
		for (int seat = 0; seat < seatCount; seat++) {
			String robotName;
			// The empty branch exists only to assign robotName inside the condition. With names
			// {"a", null} on two seats, seat 0 plays "a" and seat 1 gets the default robot. A
			// non-empty array needs an entry for each seat.
			if (robotNames != null && robotNames.length != 0 && (robotName = robotNames[seat]) != null) {
			} else {
				robotName = robotRegister.getDefaultRobot(this.options);
			}

			// Player options request the loop's seat index as the preferred seat, through the
			// overridable createPlayerOptions.
			gameRunner.addRobotPlayer(new PlayerInfo(robotName, -1, true), createPlayerOptions(seat));
		}
	}

	public MatchResult playMatch(Match match, String[] robotNames) {
		LocalGameRunner gameRunner = createMatch(match);

		startMatch(gameRunner, robotNames);

		// run simulation till end
		executor.runEvents();

		MatchResult result = gameRunner.getMatchResult();

		return result;
	}

	/**
	 * Default player options set only the preferred seat; override to add more.
	 */
	protected PlayerOptions createPlayerOptions(int seat) {
		PlayerOptions options = new PlayerOptionsImpl();
		options.setPreferredSeat(seat);
		return options;
	}

	//
	// Customization points -------------------------
	//

	/** Called when a robot move fails: throws if failOnIllegalMove is set, otherwise logs a warning. */
	protected void moveFailed(GameModel model, int seat, Move move, MoveResult reason) {
		if (failOnIllegalMove) {
			// Printing before the throw keeps the move, reason and full model visible even if the
			// exception is caught higher up.
			System.err.println("MOVE " + move + " FAILED: " + reason.toString());
			System.err.println("MODEL: " + model);

			throw new MoveFailedException(seat, move, reason);
		} else {
			// The model's string form is appended, which for GameModelImpl is its JSON rendering.
			logger.warn("illegal move by robot " + seat + " " + move + " -> " + reason + ", model: " + model);
		}
	}

	void moveMade(int seat, Move move, MoveResult reason) {}

	/**
	 * Called by the controller before each move is applied; empty by default.
	 */
	protected void beforeMakeMove(int seat, Move move) {}

	/**
	 * Called after each move with the result the controller returns; empty by default.
	 */
	protected void afterMakeMove(int seat, Move move, MoveResult moveResult) {}

}
