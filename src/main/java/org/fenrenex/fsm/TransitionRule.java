/*
 * Pairs an event with its destination state; the machine keys these rules by source state.
 */
package org.fenrenex.fsm;

class TransitionRule<S extends Enum<S>, E extends Enum<E>> {

	private final S to;

	private final E event;

	/**
	 * The parameter order is event first, then destination.
	 */
	public TransitionRule(final E event, final S to) {
		this.to = to;
		this.event = event;
	}

	public S getTo() {
		return to;
	}

	public E getEvent() {
		return event;
	}

}
