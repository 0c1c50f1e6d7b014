/*
 * Resolves a variable name to its value when a Var is evaluated.
 */
package org.fenrenex.expression;

public interface Environment {

	public Object getValue(String name);
}
