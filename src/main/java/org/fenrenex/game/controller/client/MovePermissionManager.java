package org.fenrenex.game.controller.client;

import org.fenrenex.event.Subscription;
import org.fenrenex.util.Disposable;

/**
 * A MovePermissionManager takes care of interpreting model state for
 * determining whether a move is permitted or not. This class is used to
 * centralize move permission logic.
 * <p>
 * The manager listens for model changes and move processing events, and informs
 * listeners whenever the logical move permission value changes. The criteria by
 * which move permission is granted or not are:
 * <ul>
 * <li>The game is active.
 * <li>Play is not suspended.
 * <li>There is no move pending.
 * <li>We are currently in the move stage.
 * <li>The local player can move.
 * </ul>
 */
public interface MovePermissionManager extends Disposable {

	/**
	 * Adds as listener which will be notified whenever the move permission
	 * changes.
	 * 
	 * @param listener
	 */
	void addMovePermissionListener(MovePermissionListener listener);

	/**
	 * @return true if the local player is allowed to make a move.
	 */
	boolean isMoveAllowed();

	/**
	 * Removes a move permission listener.
	 * 
	 * @param listener
	 */
	void removeMovePermissionListener(MovePermissionListener listener);

	/**
	 * Same as adding the listener, but returns a subscription whose cancellation removes it again.
	 */
	Subscription subscribeMovePermissionListener(MovePermissionListener listener);

}
