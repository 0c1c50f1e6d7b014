/*
 * Accepts events of type E through a single posting method.
 */
package org.fenrenex.fsm;

public interface EventQueue<E> {

	public void postEvent(E event);

}
