/*
 * Base for scripted game tests: a subclass implements runScenario and uses these helpers to seat
 * players, make moves and check results. Unless a context was set, one is created lazily as a
 * LocalScenarioContext from the config. Several helpers cast the context to that class, so a set
 * context of another type makes them throw ClassCastException. startFullGame must run before the
 * seat-based helpers, because it creates the players array they index.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.option.PlayerOptionsImpl;

public abstract class GameScenario {

	private ScenarioContext context;
	
	private ScenarioGame game;
	
	private ScenarioPlayer[] players;
	
	private final GameConfig config;

	public GameScenario(GameConfig config) {
		this.config = config;
	}
	
	public GameConfig getConfig() {
		return config;
	}
	
	public String getName() {
		String ret = getClass().getSimpleName();
		return ret;
	}
	
	public void setContext(ScenarioContext context) {
		this.context = context;
	}
	
	public ScenarioContext getContext() {
		// Created on first use only when none was set through setContext.
		if (context == null) {
			context = new LocalScenarioContext(config);
		}
		return context;
	}
	
	public ScenarioPlayer createPlayer() {
		ScenarioPlayer ret = getContext().createPlayer();
		return ret;
	}
	
	public PlayerInfo getPlayerInfo(String name) {
		PlayerInfo ret = ((LocalScenarioContext) getContext()).getPlayerInfo(name);
		return ret;
	}
	
	public PlayerOptions createPlayerOptions(int seat) {
		PlayerOptions ret = new PlayerOptionsImpl();
		ret.setPreferredSeat(seat);
		return ret;
	}
	
	public GameOptions createDefaultGameOptions() {
		GameOptions ret = (GameOptions) config.createOptionManager().createDefaultOptions();
		return ret;
	}
	
	public ScenarioGame createGame(GameOptions options) {
		GameSeed seed = getGameSeed(options);
		ScenarioGame ret = new LocalScenarioGame((LocalScenarioContext) getContext(), options, seed);
		return ret;
	}
	
	protected void startFullGame() {
		// The seat count comes from getOptions, which subclasses may override; by default these
		// are the config's default options.
		GameOptions options = getOptions();
		int seatCount = options.getSeatCount();
		
		initPlayers(seatCount);
		
		// All players are created before the game exists and join only after it is created, each
		// asking for the seat equal to its index.
		for (int i=0; i < seatCount; i++) {
			players[i] = getContext().createPlayer();
		}
		
		game = createGame(options);
		
		for (int seat=0; seat < seatCount; seat++) {
			players[seat].joinGame(game, createPlayerOptions(seat));
		}
	}

	public ScenarioGame getGame() {
		return game;
	}
	
	private void initPlayers(int seatCount) {
		players = new ScenarioPlayer[seatCount];
	}
	
	protected void continueAll() {
		for (int i=0; i < players.length; i++) {
			players[i].doContinue();
		}
	}
	
	/**
	 * Waits on the whole context, unlike waitForInitiative(int), which waits on one seat's player.
	 */
	protected PlayerAction waitForInitiative() {
		PlayerAction ret = getContext().waitForInitiative();
		return ret;
	}
	
	protected void stopGame() {
		for (int i=0; i < players.length; i++) {
			players[i].leaveGame();
		}
	}

	protected GameOptions getOptions() {
		GameOptions ret = createDefaultGameOptions();
		return ret;
	}
	
	protected ScenarioPlayer getPlayer(int seat) {
		return this.players[seat];
	}

	protected GameAction waitForInitiative(int seat) {
		GameAction ret = this.players[seat].waitForInitiative();
		return ret;
	}
	
	public void expectResult(int seat, MoveResult expected) {
		// The action returned by the wait is ignored; only the seat's last recorded move result is
		// compared.
		waitForInitiative(seat);
		PlayerMove move = getPlayer(seat).getModel().getLastMove();
		MoveResult actual = move.getResult();
		if (! expected.equals(actual)) {
			throw new RuntimeException("expected move result " + expected + " but got " + actual);
		}
	}
	
	protected void doMove(int seat, Move move) {
		waitForInitiative(seat);
		players[seat].doMove(move);
	}
	
	/**
	 * Unlike doMove, this submits the move without first waiting for the seat's initiative.
	 */
	protected void move(int seat, Move move) {
		players[seat].doMove(move);
	}
	
	protected void doResumeAll() {
		waitForInitiative();
		resumeAll();
	}
	
	protected void resumeAll() {
		for (int i=0; i < players.length; i++) {
			players[i].doResume();
		}
	}
	
	public abstract void runScenario();
	
	public void testScenario() {
		// Any exception from the scenario is printed and rethrown wrapped in a RuntimeException;
		// AssertionErrors are Errors, not Exceptions, so they pass through unwrapped.
		try {
			runScenario();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void assertFailed(String message) {
		throw new AssertionError(message);
	}
	
	public void assertEquals(int expected, int actual) {
		if (expected != actual) {
			assertFailed("Expected " + expected + ", got " + actual);			
		}
	}
	
	public void assertEquals(Object expect, Object actual) {
		// Calls equals on expect, so a null expected value throws NullPointerException.
		if (! expect.equals(actual)) {
			assertFailed("Expected " + expect + ", got " + actual);			
		}
	}

	public GameSeed getGameSeed(GameOptions options) {
		// The options' seed if they carry one, else the context's (a fresh one unless it was set).
		long[] seeds = (long[]) options.getExtra(GameOptions.EXTRA_SEED);
		// A seed extra of any type other than long[] makes the cast above throw
		// ClassCastException.
		return seeds != null ? new GameSeed(seeds) : ((LocalScenarioContext) getContext()).getGameSeed(options);
	}

}
