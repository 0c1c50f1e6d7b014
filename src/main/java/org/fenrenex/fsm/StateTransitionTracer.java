package org.fenrenex.fsm;

/**
 * Subscribe to state transitions of a finite state machine.
 *
 * Just encapsulates the logging
 *
 * @param <S>
 * @param <E>
 */
public abstract class StateTransitionTracer<S extends Enum<S>, E extends Enum<E>> implements StateTransitionListener<S, E> {
	private final String label;

	/**
	 * The label prefixes every traced line to tell machines apart.
	 */
	public StateTransitionTracer(String label) {
		this.label = label;
	}

	@Override
	public void stateTransition(S from, E event, S to) {
		// Produces, for example, "fsm - transition from A to B on event GO".
		trace(label + " - transition from " + from + " to " + to + " on event " + event);
	}

	protected abstract void trace(String msg);

}
