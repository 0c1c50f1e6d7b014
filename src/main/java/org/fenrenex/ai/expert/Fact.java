/*
 * A named belief value that acts as a leaf in fact expressions and as a key in the engine's fact
 * set and the origin table.
 */
package org.fenrenex.ai.expert;

import java.util.Collections;
import java.util.List;

public class Fact implements FactExpression {

    private final String name;
    /**
     * Defaults to 0, so a new fact is disbelieved until set.
     */
    private float believe;

    public Fact(String name) {
        this.name = name;
    }

    public Fact setBelieve(float believe) {
        this.believe = believe;
        return this;
    }

    public Fact setBelieve(boolean believe) {
        this.believe = believe ? 1.0f : 0.0f;
        return this;
    }

    @Override
    public float getBelieve() {
        return believe;
    }

    public boolean isBelieve() {
        return believe >= InferenceEngine.TRUE;
    }

    @Override
    public List<FactExpression> getPremises() {
        // Lists itself as its only premise; origin tracking stops at facts, so this does not
        // recurse there.
        return Collections.singletonList(this);
    }

    @Override
    public int hashCode() {
        // Identity is the name alone, so facts with equal names match in hash sets and maps
        // whatever their belief.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Fact other = (Fact) obj;
        return name.equals(other.name);
    }

    @Override
    public String toString() {
        return name;
    }

}
