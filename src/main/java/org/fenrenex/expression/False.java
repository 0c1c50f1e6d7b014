/*
 * Constant false expression, rendered as the literal false.
 */
package org.fenrenex.expression;

public class False implements Expression {

	@Override
	public Object evaluate(Environment environment) {
		return Boolean.FALSE;
	}

	@Override
	public String yield() {
		return "false";
	}

}
