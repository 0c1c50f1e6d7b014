/*
 * Actions that a scenario player's waitForInitiative can report.
 */
package org.fenrenex.game.test;

public enum GameAction {
	MOVE,
	RESUME,
	CONTINUE,
	END_SESSION
}
