/*
 * Replays recorded games against a real game controller. It builds a model from options and a seed
 * and seats players with a robot per seat. It then feeds in moves, given as seat-prefixed JSON
 * strings or as PlayerMove objects, and compares each result with the expected one. With robot
 * checking on, each seat's robot must propose the move before the controller executes it.
 * prepareTest must run first, because it creates the controller, game, model and robots that the
 * other instance methods use.
 */
package org.fenrenex.game.test;

import java.io.IOException;
import java.io.StringReader;

import org.fenrenex.game.AbstractGame;
import org.fenrenex.game.Game;
import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.controller.server.BasicGameController;
import org.fenrenex.game.controller.server.BasicGameControllerImpl;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.MoveSucceeded;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.option.SingleVariantOptions;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.game.robot.RobotDescriptor;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.json.JSonMapper;

public class GeneratedTest {

	private BasicGameController controller;
	private Game game;
	private GameModel model;
	private Robot[] robots;
	private final GameFactory factory; 
	private final RobotRegister robotRegister;
	private final JSonMapper mapper;
	
	/**
	 * Builds a comma-separated list with the hidden model's initial seed first, then each seat's
	 * private-model seed in seat order; two seats give three numbers. Parses with a JSonMapper
	 * built without arguments, not the package-aware mapper.
	 */
	public static String extractSeed(String json) { 
		try {
			GameModel model = (GameModel) new JSonMapper().fromJSon(json);	
			StringBuilder ret = new StringBuilder();
			ret.append(model.getHiddenModel().getRandomGenerator().getInitialSeed());
			
			int nSeats = model.getSeatCount();
			for (int seat=0; seat < nSeats; seat++) {
				ret.append(",");
				ret.append(model.getPrivateModel(seat).getRandomGenerator().getInitialSeed());
			}
			
			System.err.println("seed: " + ret);
			return ret.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public GeneratedTest(GameConfig config) {
		factory = config.createGameFactory();
		robotRegister = config.createRobotRegister();
		GameDescriptor descriptor = config.getGameDescriptor();
		// The mapper gets the game's Java package and parses all models, options and moves in this
		// instance.
		mapper = new JSonMapper(descriptor.getJavaPackage());
	}
	
	public GameModel parseModel(String json) {
		GameModel ret;
		try {
			ret = (GameModel) mapper.fromJSon(json);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return ret;
	}
	
	public GameModel getModel() {
		return model;
	}
	
	public Game getGame() {
		return game;
	}
	
	public void prepareTest(PlayerInfo[] players, String variantJson, String seed, int nSkip) {
		// Games are skipped after the game has been started, because this overload starts it.
		prepareTest(players, variantJson, seed);
		skipGames(nSkip);
	}
	
	public void prepareTest(PlayerInfo[] players, int nSeats, GameVariant variant, String seedString) {
		prepareTest(players, new SingleVariantOptions(nSeats, variant), new GameSeed(seedString));
	}
	
	public void prepareTest(PlayerInfo[] players, String variantJson, String seedString) {
		GameOptions options;
		try {
			options = (GameOptions) mapper.fromJSon(variantJson);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		prepareTest(players, options, new GameSeed(seedString), true);
	}
	
	public void prepareTest(PlayerInfo[] players, GameOptions options, GameSeed seed) {
		prepareTest(players, options, seed, true);
	}
	
	public void prepareTest(PlayerInfo[] players, GameOptions options, GameSeed seed, boolean start) {
		// initializeModel applies the seed to the new model before the model is given a table and
		// a game.
		GameModel<?,?,?> model = factory.createModel(options);
		
		BasicGameControllerImpl.initializeModel(model, seed);
		
		prepareTest(players, options, model, start);
	}
	
	public void prepareTest(PlayerInfo[] players, GameOptions options, GameModel<?,?,?> model, boolean start) {
		this.model = model;
		// The seat count comes from the options, so players needs at least that many entries or
		// the loop throws ArrayIndexOutOfBoundsException.
		int nSeats = options.getSeatCount();
		
		TableModel tableModel = new TableModelImpl(nSeats);
		tableModel.initGameOptions(options);
		this.model.getPublicModel().initTableModel(tableModel);
		
		game = factory.createGame(this.model);

		controller = new BasicGameControllerImpl<>(game);
		
		robots = new Robot[nSeats];
		
		for (int seat=0; seat < nSeats; seat++) {
			PlayerInfo player = players[seat];
			// Each player gets default player options, and the robot for the seat is created right
			// after the player is added.
			controller.addPlayer(player, seat, new PlayerOptionsImpl());
			
			robots[seat] = createRobot(player, seat);
		}
		
		if (start) {
			startTest();
		}
	}
	
	public void startTest() {
		controller.checkActivation();
	}
	
	private Robot createRobot(PlayerInfo player, int seat) {
		String name;
		// Robot players use the robot registered under their own name; other players get the
		// register's default robot for the model's options.
		if (player.isRobot()) {
			name = player.getName();
		} else {
			name = robotRegister.getDefaultRobot(model.getGameOptions());
		}
		RobotDescriptor rd = new RobotDescriptor(name);
		
		// The viewer is cast to Robot, so a factory that produces another viewer type throws
		// ClassCastException.
		Robot ret = (Robot) robotRegister.getFactory(rd).createViewer(model, seat, player);
		return ret;
	}
	
	private PlayerMove parseMove(String moveSpec) {
		// A spec is a seat, a colon, the move JSON and optionally the expected result JSON; a spec
		// with no colon throws StringIndexOutOfBoundsException.
		int i = moveSpec.indexOf(':');
		int seat = Integer.parseInt(moveSpec.substring(0,i));
		try {
			StringReader sr = new StringReader(moveSpec.substring(i+1));
			Move move = (Move) mapper.fromJSon(sr);
			
			MoveResult result;
			// Reads one character past what the mapper consumed for the move. End of input means
			// success is expected; otherwise that character is skipped and the result is parsed
			// from the rest.
			int c = sr.read();
			if (c == -1) {
				result = new MoveSucceeded();
			} else {
				result = (MoveResult) mapper.fromJSon(sr);
			}
			return new PlayerMove(seat, move, result);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	public void executeMoves(String[][] moves) {
		executeMoves(moves, false);
	}
	
	public void executeMoves(String[][] moves, boolean robot) {
		executeMoves(moves, robot, null);
	}
	
	public void executeMoves(String... moves) {
		executeMoves(new String[][] { moves }, false);
	}
	
	public void executeMoves(String[][] moves, boolean robot, Runnable runnable) {
		// Null rows and null specs are skipped, so sparse arrays can leave gaps.
		for (String[] duple : moves) {
			if (duple == null) {
				continue;
			}
			
			for (String moveSpec : duple) {
				if (moveSpec == null) {
					continue;
				}
				
				PlayerMove playerMove = parseMove(moveSpec);
				int seat = playerMove.getSeat();
				Move move = playerMove.getMove();
				
				// First check move using robot
				if (robot) {
					Robot robot1 = robots[seat];
					if (robot1 != null) {
						// The robot is asked before makeMove runs, and seats whose robot is null
						// skip the check.
						Move m1 = robot1.getMove();
						
						if (! move.equals(m1)) {
							throw new RuntimeException("Robot move: " + m1 + ", expected " + move);
						}
						
						System.err.println("move by " + seat + " as expected: " + move);
					}
				}
				
				// Execute move
				MoveResult result = controller.makeMove(seat, move);
				MoveResult expectedResult = playerMove.getResult();
				System.err.println("move: " + move + ", result: " + result);
				// The result must equal the expected one through equals; merely succeeding, as
				// executeMove requires, is not enough here.
				if (! result.equals(expectedResult)) {
					throw new RuntimeException("Unexpected move result: " + result + " != " + expectedResult + ", spec: " +  moveSpec);
				}
				
				if (runnable != null) {
					runnable.run();
				}
			}			
		}
	}
	
	public void executeGameMoves(PlayerMove[] gameMoves) {
		executeGameMoves(gameMoves, false, null);
	}

	public void executeMatchMoves(PlayerMove[][] matchMoves) {
		executeMatchMoves(matchMoves, false, null);
	}
	
	public void executeMatchMoves(PlayerMove[][] matchMoves, boolean robot, Runnable runnable) {
		// Each inner array holds one game's moves; executeGameMoves skips a null game.
		for (PlayerMove[] gameMoves : matchMoves) {
			executeGameMoves(gameMoves, robot, runnable);
		}
	}
	
	/**
	 * Makes the same checks as the string form of executeMoves, but the moves arrive already
	 * parsed and failure messages show the PlayerMove instead of the spec.
	 */
	private void executeGameMoves(PlayerMove[] gameMoves, boolean robot, Runnable runnable) {
		if (gameMoves == null) {
			return;
		}
		
		for (PlayerMove playerMove : gameMoves) {
			if (playerMove == null) {
				continue;
			}
			
			int seat = playerMove.getSeat();
			Move move = playerMove.getMove();
			
			// First check move using robot
			if (robot) {
				Robot robot1 = robots[seat];
				if (robot1 != null) {
					Move m1 = robot1.getMove();
					
					if (! move.equals(m1)) {
						throw new RuntimeException("Robot move: " + m1 + ", expected " + move);
					}
					
					System.err.println("move by " + seat + " as expected: " + move);
				}
			}
			
			// Execute move
			MoveResult result = controller.makeMove(seat, move);
			MoveResult expectedResult = playerMove.getResult();
			System.err.println("move: " + move + ", result: " + result);
			if (! result.equals(expectedResult)) {
				throw new RuntimeException("Unexpected move result: " + result + " != " + expectedResult + ", move: " +  playerMove);
			}
			
			if (runnable != null) {
				runnable.run();
			}
		}
	}
	
	public void checkMove(String moveSpec) {
		// Always turns on the robot check.
		executeMove(moveSpec, true);
	}
	
	public void checkMove(PlayerMove playerMove) {
		executeMove(playerMove.getSeat(), playerMove.getMove(), true);
	}
	
	public void executeMove(String moveSpec, boolean robot) {
		PlayerMove playerMove = parseMove(moveSpec);
		execute(playerMove, robot);
	}
	
	public void execute(PlayerMove playerMove, boolean robot) {
		executeMove(playerMove.getSeat(), playerMove.getMove(), robot);
	}
	
	public void executeMove(int seat, Move move, boolean robot) {
			// robots[seat] is read here, so an unprepared test or a seat outside the table throws
			// at this point.
			System.err.println("execute move by " + seat + ", move=" + move + ", check=" + robot + ", robot=" + robots[seat]);
			if (robot) {
				Robot robot1 = robots[seat];
				
				if (robot1 != null) {
					Move m1 = robot1.getMove();
						
					if (! move.equals(m1)) {
						throw new RuntimeException("Robot move: " + m1 + ", expected " + move);
					}
						
					System.err.println("Move ok: " + move);
				}
			}
			MoveResult result = controller.makeMove(seat, move);
			// Any successful result passes; unlike executeMoves, no expected result is compared.
			if (! result.isSuccessful()) {
				throw new RuntimeException("Move failed: " + result);
			}
	}
	
	/**
	 * Ends the current game through AbstractGame, which the game must be or the cast throws, then
	 * calls the controller's nextMove.
	 */
	public void skipGame() {
		((AbstractGame) game).endGame();
		controller.nextMove();
	}
	
	public void skipGames(int n) {
		for (int i=0; i < n; i++) {
			skipGame();
		}
	}

	public GameModel<?,?,?> deserializeModel(String modelSpec) {
		// Uses a JSonMapper built without the game's package, unlike parseModel, and leaves this
		// test's state untouched.
		JSonMapper mapper = new JSonMapper();
		GameModel<?,?,?> ret;
		try {
			ret = (GameModel<?, ?, ?>) mapper.fromJSon(modelSpec);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return ret;
	}

}
