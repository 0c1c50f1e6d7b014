/*
 * Boolean negation of a single sub-expression.
 */
package org.fenrenex.expression;

public class Not implements Expression {

	private final Expression argument;

	public Not(Expression argument) {
		this.argument = argument;
	}

	@Override
	public Object evaluate(Environment environment) {
		// Only an exact Boolean.TRUE yields false; FALSE and any non-Boolean value yield true.
		if (argument.evaluate(environment).equals(Boolean.TRUE)) {
			return Boolean.FALSE;
		} else {
			return Boolean.TRUE;
		}
	}

	@Override
	public String yield() {
		return "not(" + argument.yield() + ")";
	}

}
