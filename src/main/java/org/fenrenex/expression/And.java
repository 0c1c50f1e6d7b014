/*
 * Boolean conjunction over any number of sub-expressions: evaluate reports whether no argument
 * produced FALSE, and yield renders the tree as and(a,b,...).
 */
package org.fenrenex.expression;

public class And implements Expression {

	private final Expression[] arguments;

	public And(Expression... arguments) {
		this.arguments = arguments;
	}

	@Override
	public Object evaluate(Environment environment) {
		// Starts true, so and() with no arguments evaluates to true.
		boolean result = true;
		for (int i = 0; i < arguments.length; i++) {
			// Every argument is evaluated; only an exact Boolean.FALSE flips the result, so a
			// non-Boolean value such as a string leaves it true.
			if (arguments[i].evaluate(environment).equals(Boolean.FALSE)) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public String yield() {
		StringBuilder sb = new StringBuilder();
		sb.append("and(");
		boolean first = true;
		// The first flag puts a comma before every argument except the first.
		for (int i = 0; i < arguments.length; i++) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append(arguments[i].yield());
		}
		sb.append(")");
		return sb.toString();
	}

}
