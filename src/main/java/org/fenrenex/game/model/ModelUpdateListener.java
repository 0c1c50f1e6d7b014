package org.fenrenex.game.model;

/**
 * Is notified by the game model if an update occurs and it needs to be
 * rendered.
 */
public interface ModelUpdateListener {

	/**
	 * Fired through fireModelUpdate on the game model.
	 */
	void modelUpdate();
}
