/*
 * Combines expressions by conjunction, multiplying the beliefs of all its arguments into one
 * belief.
 */
package org.fenrenex.ai.expert;

import java.util.Arrays;
import java.util.List;

public class And implements FactExpression {

    private final FactExpression[] args;

    public And(FactExpression... args) {
        this.args = args;
    }

    @Override
    public float getBelieve() {
        // Starting at 1 means no arguments give full belief, and beliefs 0.9 and 0.5 give 0.45.
        float x = 1.0f;
        for (FactExpression e : args)
            x *= e.getBelieve();
        return x;
    }

    public boolean is() {
        return getBelieve() >= InferenceEngine.TRUE;
    }

    @Override
    public List<FactExpression> getPremises() {
        return Arrays.asList(args);
    }

    @Override
    public String toString() {
        return "AND";
    }

}
