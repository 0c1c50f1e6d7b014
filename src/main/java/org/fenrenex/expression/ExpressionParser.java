/*
 * Turns text into an Expression tree, whose yield renders it as text.
 */
package org.fenrenex.expression;

public interface ExpressionParser {

	public Expression parse(String string);
}
