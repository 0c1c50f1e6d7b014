/*
 * Negates an expression's belief by complementing it, so 0.2 becomes 0.8; the engine also uses it
 * to record premises that failed.
 */
package org.fenrenex.ai.expert;

import java.util.Collections;
import java.util.List;

public class Not implements FactExpression {

    private final FactExpression arg;

    public Not(FactExpression arg) {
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

    @Override
    public String toString() {
        return "NOT";
    }

}
