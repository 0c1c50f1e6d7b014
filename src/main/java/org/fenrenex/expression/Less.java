/*
 * Numeric less-than comparison of two sub-expressions, rendered as less(a,b).
 */
package org.fenrenex.expression;

public class Less implements Expression {

	private final Expression e1;

	private final Expression e2;

	public Less(final Expression e1, final Expression e2) {
		this.e1 = e1;
		this.e2 = e2;
	}

	@Override
	public Object evaluate(final Environment environment) {
		final Object v1 = e1.evaluate(environment);
		final Object v2 = e2.evaluate(environment);
		if (v1 instanceof Number && v2 instanceof Number) {
			final Number n1 = (Number) v1;
			final Number n2 = (Number) v2;
			// Both values are compared as long, so fractions are truncated: 1.5 < 1.9 compares 1
			// with 1 and gives false. Non-numbers also fall through to false.
			if (n1.longValue() < n2.longValue()) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	@Override
	public String yield() {
		return "less(" + e1.yield() + "," + e2.yield() + ")";
	}

}
