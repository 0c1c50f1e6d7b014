/*
 * Regular expression test of a sub-expression's value against a fixed pattern string.
 */
package org.fenrenex.expression;

import java.util.regex.Pattern;

public class Match implements Expression {

	private final String needle;

	private final Expression haystack;

	public Match(String needle, Expression haystack) {
		this.needle = needle;
		this.haystack = haystack;
	}

	@Override
	public Object evaluate(Environment environment) {
		Object value = haystack.evaluate(environment);
		// Pattern.matches requires the whole text to match, so the pattern a matches "a" but not
		// "ab"; non-string values are matched through toString.
		if (Pattern.matches(needle, value.toString())) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	@Override
	public String yield() {
		StringBuilder sb = new StringBuilder();
		sb.append("match(");
		// The pattern is printed as an escaped string literal so that backslashes and quotes
		// survive rendering.
		ExpressionUtil.valueToString(needle, sb);
		sb.append(',').append(haystack.yield());
		sb.append(")");
		return sb.toString();
	}

}
