/*
 * Boolean disjunction over sub-expressions, rendered as or(a,b,...).
 */
package org.fenrenex.expression;

public class Or implements Expression {

	private final Expression[] arguments;

	public Or(Expression[] arguments) {
		this.arguments = arguments;
	}

	@Override
	public Object evaluate(Environment environment) {
		boolean result = false;
		for (int i = 0; i < arguments.length; i++) {
			// Every argument is evaluated; only an exact Boolean.TRUE sets the result. With no
			// arguments the result stays false.
			if (arguments[i].evaluate(environment).equals(Boolean.TRUE)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public String yield() {
		StringBuilder sb = new StringBuilder();
		sb.append("or(");
		boolean first = true;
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
