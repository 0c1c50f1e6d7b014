package org.fenrenex.game.controller;

import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.util.Disposable;

/**
 * A Controller mediates the interaction between the user and a GameModel.
 * It can be an Agent (software), a GUI or a Web Interface.
 *
 */
public interface Controller extends Disposable {

	/**
	 * @return the viewer that visualizes the game model.
	 */
	public Viewer getViewer();

	/**
	 * Returns the context this controller was created with; it carries the model, seat and the
	 * means to submit moves.
	 */
	public ControllerContext getControllerContext();

}
