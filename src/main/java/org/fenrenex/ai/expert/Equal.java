/*
 * Expresses belief that two numeric expressions hold the same number, weighted by how strongly
 * both are believed.
 */
package org.fenrenex.ai.expert;

import java.util.Arrays;
import java.util.List;

public class Equal implements FactExpression {
    private final NumberFactExpression lhs;
    private final NumberFactExpression rhs;

    public Equal(NumberFactExpression l, NumberFactExpression r) {
        this.lhs = l;
        this.rhs = r;
    }

    @Override
    public float getBelieve() {
        float f = lhs.getBelieve() * rhs.getBelieve();
        // When the numbers differ the belief is inverted, so beliefs 0.8 and 1 give 0.8 if equal
        // and 0.2 if not.
        return lhs.getNumber() == rhs.getNumber() ? f : 1.0f - f;
    }

    @Override
    public List<FactExpression> getPremises() {
        return Arrays.asList(lhs, rhs);
    }

    @Override
    public String toString() {
        return "EQUAL";
    }
}
