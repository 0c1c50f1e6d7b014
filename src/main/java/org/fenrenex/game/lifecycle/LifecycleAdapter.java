/*
 * Implements LifecycleListener by splitting each transition first on START or END and then on its
 * stage, ending in one empty hook per stage and direction. It also returns the priority given at
 * construction from getListenerPriority.
 */
package org.fenrenex.game.lifecycle;

import org.fenrenex.event.PrioritizedListener;

/**
 * An adapter for stage transitions: every transition is dispatched to a
 * start or end method for its {@link Stage}. Any of these delegation methods
 * can be overridden.
 */
public class LifecycleAdapter implements LifecycleListener,
		PrioritizedListener {

	/**
	 * Set once by the constructor; the no-argument constructor uses 0.
	 */
	private final int priority;

	public LifecycleAdapter() {

		priority = 0;
	}

	public LifecycleAdapter(int priority) {

		this.priority = priority;
	}

	@Override
	public int getListenerPriority() {

		return priority;
	}

	@Override
	public void stageTransitionOccurred(StageTransition transition) {

		// Transition has only START and END, so the default branch never runs for a real
		// transition.
		switch (transition.getTransition()) {
		case START:
			stageStarted(transition.getStage());
			break;
		case END:
			stageEnded(transition.getStage());
			break;
		default:
			break;
		}
	}

	/**
	 * SESSION to MOVE map one to one onto start hooks, e.g. ROUND calls roundStarted; NONE and
	 * DONE throw a RuntimeException. No StageTransition constant carries NONE or DONE, so only a
	 * direct call with them can throw.
	 */
	protected void stageStarted(Stage stage) {

		switch (stage) {
		case SESSION:
			sessionStarted();
			break;
		case MATCH:
			matchStarted();
			break;
		case GAME:
			gameStarted();
			break;
		case ROUND:
			roundStarted();
			break;
		case TURN:
			turnStarted();
			break;
		case MOVE:
			moveStarted();
			break;
		default:
			throw new RuntimeException("illegal stage: " + stage);
		}
	}

	/**
	 * Mirrors stageStarted for ends, e.g. MATCH calls matchEnded, and throws the same way for NONE
	 * and DONE.
	 */
	protected void stageEnded(Stage stage) {

		switch (stage) {
		case SESSION:
			sessionEnded();
			break;
		case MATCH:
			matchEnded();
			break;
		case GAME:
			gameEnded();
			break;
		case ROUND:
			roundEnded();
			break;
		case TURN:
			turnEnded();
			break;
		case MOVE:
			moveEnded();
			break;
		default:
			throw new RuntimeException("illegal stage: " + stage);
		}
	}

	/**
	 * All twelve hooks are empty, so a subclass overrides only the events it needs; LifecycleGuard
	 * overrides stageStarted and stageEnded directly instead.
	 */
	protected void gameEnded() {

	}

	protected void gameStarted() {

	}

	protected void matchEnded() {

	}

	protected void matchStarted() {

	}

	protected void moveEnded() {

	}

	protected void moveStarted() {

	}

	protected void roundEnded() {

	}

	protected void roundStarted() {

	}

	protected void sessionEnded() {

	}

	protected void sessionStarted() {

	}

	protected void turnEnded() {

	}

	protected void turnStarted() {

	}

}
