package org.fenrenex.fsm;

/**
 * Subscribe to state transitions of a finite state machine.
 *
 * Just logs the transitions.
 *
 * @param <S>
 * @param <E>
 */
public class StateTransitionPrinter<S extends Enum<S>, E extends Enum<E>> extends StateTransitionTracer<S, E> {

	/**
	 * Writes transitions to standard error.
	 */
	public StateTransitionPrinter(String label) {
		super(label);
	}

	@Override
	protected void trace(String msg) {
		System.err.println(msg);
	}

}
