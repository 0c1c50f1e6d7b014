/*
 * Declares a per-seat model where move-execution and suspension listeners subscribe, delegates
 * used to fire those events, and the seat's own random generator.
 */
package org.fenrenex.game.model;

import org.fenrenex.event.Subscription;
import org.fenrenex.game.controller.MoveExecutionListener;
import org.fenrenex.game.lifecycle.SuspensionListener;
import org.fenrenex.util.RandomGenerator;

public interface PrivateModel {

	Subscription subscribeMoveExecutionListener(MoveExecutionListener listener);

	MoveExecutionListener getMoveExecutionListenerDelegate();

	Subscription subscribeSuspensionListener(SuspensionListener listener);

	SuspensionListener getSuspensionListenerDelegate();

	void initRandomGenerator(RandomGenerator randomGenerator);

	/** The random generator is private */
	RandomGenerator getRandomGenerator();
}
