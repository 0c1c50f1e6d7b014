package org.fenrenex.ai.expert;

import java.util.Collections;
import java.util.List;

/**
 * Returns the complement of its argument's belief, the same value Not gives.
 */
public class Is implements FactExpression {

    private final FactExpression arg;

    public Is(FactExpression arg) {
        this.arg = arg;
    }

    @Override
    public float getBelieve() {
        return 1.0f - arg.getBelieve();
    }

    @Override
    public List<FactExpression> getPremises() {
        return Collections.singletonList(arg);
    }

}
