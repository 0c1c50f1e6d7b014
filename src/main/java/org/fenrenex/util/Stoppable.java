package org.fenrenex.util;

/**
 * Something running that can be asked to stop.
 */
public interface Stoppable {

	void stop();
}
