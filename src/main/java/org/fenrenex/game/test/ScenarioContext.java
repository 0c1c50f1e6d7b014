/*
 * Contract a test uses to create players and to configure game execution. The executor and viewer
 * factory set here are read when a game is built.
 */
package org.fenrenex.game.test;

import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.login.authentication.Credentials;

/**
 * Context in which scenario players are created and run.
 */
public interface ScenarioContext
{

	public ScenarioPlayer createPlayer();

	public ScenarioPlayer createPlayer(Credentials credentials);

	public OptionManager getGameOptionManager();

	public ThrottledExecutor getExecutor();

	public void setExecutor(ThrottledExecutor executor);
	
	public ViewerFactory getViewerFactory();
	
	public void setViewerFactory(ViewerFactory viewerFactory);
	
	/**
	 * Unlike ScenarioPlayer.waitForInitiative, returns the whole PlayerAction, so the caller also
	 * learns which seat must act.
	 */
	public PlayerAction waitForInitiative();

}
