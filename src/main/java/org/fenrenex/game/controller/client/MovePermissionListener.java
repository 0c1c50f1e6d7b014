package org.fenrenex.game.controller.client;

/**
 * Listens for changes in the move permission state; i.e. whether the local
 * player is allowed to make a move or not.
 * 
 *
 */
public interface MovePermissionListener {

	/**
	 * The local player is now allowed to make a move.
	 */
	public void moveAllowed();

	/**
	 * The local player is no longer allowed to make a move.
	 */
	public void moveForbidden();

}
