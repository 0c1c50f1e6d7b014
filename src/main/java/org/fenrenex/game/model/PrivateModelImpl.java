/*
 * Per-seat model holding a random generator and two listener helpers. The helpers are transient:
 * the constructor creates them, and readObject rebuilds them after deserialization, so only the
 * generator is serialized. Subscribing adds a listener to a helper, and the matching delegate
 * getter returns the object used to fire that event type.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.game.controller.MoveExecutionListener;
import org.fenrenex.game.lifecycle.SuspensionListener;
import org.fenrenex.util.RandomGenerator;

public class PrivateModelImpl implements PrivateModel, Serializable {

	/** For Serializable. */
	private static final long serialVersionUID = -1964497870610558251L;

	/**
	 * Rebuilt by initializeTransients, so subscriptions do not survive serialization.
	 */
	private transient EventHelper<MoveExecutionListener> moveExecutionHelper;

	private transient EventHelper<SuspensionListener> suspensionHelper;

	private RandomGenerator randomGenerator;

	public PrivateModelImpl() {
		super();
		initializeTransients();
	}

	private void initializeTransients() {
		moveExecutionHelper = new EventHelper<MoveExecutionListener>(
				MoveExecutionListener.class);
		suspensionHelper = new EventHelper<SuspensionListener>(
				SuspensionListener.class);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		// Must follow defaultReadObject, because both helpers come back null from the stream.
		initializeTransients();
	}

	@Override
	public Subscription subscribeMoveExecutionListener(MoveExecutionListener listener) {
		return moveExecutionHelper.subscribe(listener);
	}

	@Override
	public MoveExecutionListener getMoveExecutionListenerDelegate() {
		return moveExecutionHelper.getDelegate();
	}

	@Override
	public Subscription subscribeSuspensionListener(SuspensionListener listener) {
		return suspensionHelper.subscribe(listener);
	}

	@Override
	public SuspensionListener getSuspensionListenerDelegate() {
		return suspensionHelper.getDelegate();
	}

	@Override
	public RandomGenerator getRandomGenerator() {
		return randomGenerator;
	}

	@Override
	public void initRandomGenerator(RandomGenerator randomGenerator) {
		// Replaces any earlier generator; getRandomGenerator returns null until this is called.
		this.randomGenerator = randomGenerator;
	}

	@Override
	public String toString() {
		return "PrivateModelImpl[randomGenerator=" + randomGenerator + "]";
	}

}
