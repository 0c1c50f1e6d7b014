/*
 * Multi-way equality test: evaluate compares every later argument with the first, and yield
 * renders equals(a,b,...).
 */
package org.fenrenex.expression;

public class Equals implements Expression {

	private final Expression[] arguments;

	public Equals(Expression... arguments) {
		this.arguments = arguments;
	}

	@Override
	public Object evaluate(Environment environment) {
		// The first argument is the basis every other value is compared against, so at least one
		// argument is needed.
		Object basis = arguments[0].evaluate(environment);
		boolean result = true;
		for (int i = 1; i < arguments.length; i++) {
			Object other = arguments[i].evaluate(environment);
			// A null basis matches only null; otherwise the basis's equals decides. For example,
			// equals(1,1,2) gives false because 1 is not equal to 2.
			if (basis == null ? other != null : !basis.equals(other)) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public String yield() {
		StringBuilder sb = new StringBuilder();
		sb.append("equals(");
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
