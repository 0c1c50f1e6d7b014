/*
 * Plays a seat automatically: when the game signals that a move is allowed, it asks the context's
 * viewer, which must be a Robot, for a move and submits it through the same context.
 */
package org.fenrenex.game.robot;

import org.fenrenex.event.Subscription;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.game.lifecycle.GameAdapter;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.viewer.Viewer;

public class RobotController implements Controller {

	private final ControllerContext context;
	
	private final Subscription gameSubscription;
	
	public RobotController(ControllerContext context) {
		this.context = context;
		
		gameSubscription = context.subscribeGameListener(new GameAdapter() {

			@Override
			public void moveAllowed() {
				Robot robot = (Robot) RobotController.this.getViewer();
				Move move = robot.getMove();
				context.submitMove(move);
			}
		});
	}
	
	
	@Override
	public void dispose() {
		// Cancelling the subscription stops the listener from submitting further moves.
		gameSubscription.cancel();
	}
	
	@Override
	public Viewer getViewer() {
		return context.getViewer();
	}


	@Override
	public ControllerContext getControllerContext() {
		return context;
	}

}
