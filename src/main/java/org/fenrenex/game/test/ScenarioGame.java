/*
 * Handle to a scenario game that exposes its server-side model to tests.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.model.GameModel;

public interface ScenarioGame
{

	public GameModel<?, ?, ?> getServerModel();

}
