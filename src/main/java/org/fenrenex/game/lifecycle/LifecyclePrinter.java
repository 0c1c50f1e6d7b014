package org.fenrenex.game.lifecycle;

/**
 * Lifecycle tracer that writes each indented trace line to standard error.
 */
public class LifecyclePrinter extends LifecycleTracer {

    public LifecyclePrinter(String label) {

        super(label);
    }

    @Override
    protected void trace(String message) {

        System.err.println(message);
    }


}
