/*
 * Gives every controller context a RobotController, so the seat it belongs to is played
 * automatically.
 */
package org.fenrenex.game.robot;

import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.game.controller.client.ControllerFactory;

public class RobotControllerFactory implements ControllerFactory {

	@Override
	public Controller createController(ControllerContext context) {
		return new RobotController(context);
	}
	
}
