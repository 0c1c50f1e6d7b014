/*
 * Constant true expression, rendered as the literal true.
 */
package org.fenrenex.expression;

public class True implements Expression {

	@Override
	public Object evaluate(Environment environment) {
		return Boolean.TRUE;
	}

	@Override
	public String yield() {
		return "true";
	}

}
