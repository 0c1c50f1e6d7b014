/*
 * An expression that, besides a belief, supplies an integer for comparisons.
 */
package org.fenrenex.ai.expert;

public interface NumberFactExpression extends FactExpression {
    int getNumber();
}
