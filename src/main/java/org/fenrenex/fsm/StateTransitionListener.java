package org.fenrenex.fsm;

/**
 * Subscriptions are performed on instances of this type
 *
 * @param <S>
 * @param <E>
 */
public interface StateTransitionListener<S extends Enum<S>, E extends Enum<E>> {

	/**
	 * Called after the state changes and before the new state's enter handler.
	 */
	public void stateTransition(S from, E event, S to);
}
