/*
 * Every node evaluates against an Environment and renders itself as call-style text through yield.
 */
package org.fenrenex.expression;

public interface Expression {

	public Object evaluate(Environment environment);

	public String yield();
}
