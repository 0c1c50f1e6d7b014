/*
 * Expresses belief that the left numeric expression holds a larger number than the right, weighted
 * by both beliefs.
 */
package org.fenrenex.ai.expert;

import java.util.Arrays;
import java.util.List;

public class Greater implements FactExpression {
    private final NumberFactExpression lhs;
    private final NumberFactExpression rhs;

    public Greater(NumberFactExpression l, NumberFactExpression r) {
        this.lhs = l;
        this.rhs = r;
    }

    @Override
    public float getBelieve() {
        float f = lhs.getBelieve() * rhs.getBelieve();
        // Equal numbers count as not greater, so 5 against 5, both fully believed, yields 1 - 1 =
        // 0.
        return lhs.getNumber() > rhs.getNumber() ? f : 1.0f - f;
    }

    @Override
    public List<FactExpression> getPremises() {
        return Arrays.asList(lhs, rhs);
    }

    @Override
    public String toString() {
        return "GREATER";
    }
}
