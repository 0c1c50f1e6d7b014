/*
 * Creates a SpiteHumanController for each context it receives; the constructor does all setup, so
 * the returned controller is already subscribed and its viewer initialized.
 */
package org.fenrenex.games.card.spite.human;

import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.game.controller.client.ControllerFactory;

/**
 * Access point to human controller for a spite game.
 *
 */
public class SpiteHumanControllerFactory implements ControllerFactory
{

	@Override
	public Controller createController(ControllerContext controllerContext)
	{
		return new SpiteHumanController(controllerContext);
	}
	
}
