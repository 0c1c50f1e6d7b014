package org.fenrenex.game.controller.client;

import org.fenrenex.game.controller.Controller;

/**
 * Factory for {@link Controller}s that governs the relationships of the
 * Controller to a Model and a Viewer.
 *
 */
public interface ControllerFactory {

	/**
	 * @param context
	 *            The context for creating components.
	 * @return a controller.
	 */
	Controller createController(ControllerContext context);
}
