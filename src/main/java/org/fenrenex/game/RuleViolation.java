package org.fenrenex.game;

/**
 * Exception thrown when a player violates the rules of the game.
 */
public class RuleViolation extends RuntimeException {
	/**
	 * Fixed serialization id.
	 */
	private static final long serialVersionUID = -2206541898979924221L;

	public RuleViolation(String msg) {
		super(msg);
	}
}
