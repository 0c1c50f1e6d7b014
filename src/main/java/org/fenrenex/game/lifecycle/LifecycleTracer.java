/*
 * Formats each transition as the label, " - ", two spaces per ordinal of its stage, and the
 * transition name, then hands the finished line to the subclass's trace.
 */
package org.fenrenex.game.lifecycle;

/**
 * A base class for writing lifecycle listeners that print all events.
 */
public abstract class LifecycleTracer implements LifecycleListener {

	private final String label;

	public LifecycleTracer(String label) {

		this.label = label;
	}

	private void trace(String message, int depth) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		trace(label + " - " + sb.toString() + message);
	}

	@Override
	public void stageTransitionOccurred(StageTransition transition) {

		// Indent depth is the stage ordinal, e.g. GAME_START with label "A" becomes "A - "
		// followed by six spaces and "GAME_START", since GAME has ordinal 3.
		trace(transition.toString(), transition.getStage().ordinal());
	}

	protected abstract void trace(String message);

}
