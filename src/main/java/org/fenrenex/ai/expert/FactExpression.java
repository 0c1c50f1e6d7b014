/*
 * Common contract for expressions that report a belief and the premises it derives from.
 */
package org.fenrenex.ai.expert;

import java.util.List;

public interface FactExpression {
    public static final float TRUE = 0.999f;

    float getBelieve();

    List<FactExpression> getPremises();

}
