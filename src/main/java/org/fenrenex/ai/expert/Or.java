/*
 * Combines expressions by disjunction, merging their beliefs like independent probabilities.
 */
package org.fenrenex.ai.expert;

import java.util.Arrays;
import java.util.List;

public class Or implements FactExpression {

    private final FactExpression[] args;

    public Or(FactExpression... args) {
        this.args = args;
    }

    @Override
    public float getBelieve() {
        float b = 0.0f;
        for (FactExpression e : args)
            b += (1 - b) * e.getBelieve();
        return b;
    }

    @Override
    public List<FactExpression> getPremises() {
        return Arrays.asList(args);
    }

    @Override
    public String toString() {
        return "OR";
    }

}
