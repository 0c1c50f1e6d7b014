/*
 * Operations a test performs as one seat: joining a game in one of three ways, adding robots,
 * leaving, waiting for its turn and then moving, continuing or resuming. getSeat and getModel
 * describe the seat once it has joined.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.game.viewer.ViewerFactory;

public interface ScenarioPlayer
{

	/**
	 * Joins the given game; the controller for this player is created by the
	 * game itself.
	 */
	public void joinGame(ScenarioGame game, PlayerOptions options);

	public void joinGame(ScenarioGame game, PlayerOptions options, Viewer viewer);

	/**
	 * Builds a viewer from the factory, joins with it and returns it so the test can inspect it.
	 */
	public Viewer joinGame(ScenarioGame game, PlayerOptions options, ViewerFactory viewerFactory);

	public void addRobot(final PlayerInfo robotInfo, final PlayerOptions robotOptions);

	public void leaveGame();

	/**
	 * Blocks until this seat is asked to act and returns the kind of action expected.
	 */
	public GameAction waitForInitiative();

	public void doMove(Move move);

	public void doContinue();
	
	public void doResume();

	public int getSeat();

	public GameModel<?, ?, ?> getModel();

}
