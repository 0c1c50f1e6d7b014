/*
 * Wraps one expression so it shows up in rule origins as its own node, with that expression as its
 * single premise.
 */
package org.fenrenex.ai.expert;

import java.util.Collections;
import java.util.List;

/**
 * Returns its argument's belief unchanged.
 */
public class Is implements FactExpression {

    private final FactExpression arg;

    public Is(FactExpression arg) {
        this.arg = arg;
    }

    @Override
    public float getBelieve() {
        return arg.getBelieve();
    }

    @Override
    public List<FactExpression> getPremises() {
        return Collections.singletonList(arg);
    }

}
