/*
 * Membership test: the needle's value is looked up in the haystack after the haystack has been
 * coerced to a list.
 */
package org.fenrenex.expression;

import java.util.List;

public class In implements Expression {

	private final Expression needle;

	private final Expression haystack;

	public In(final Expression needle, final Expression haystack) {
		this.needle = needle;
		this.haystack = haystack;
	}

	@Override
	public Object evaluate(final Environment environment) {
		final Object value = needle.evaluate(environment);
		// A string haystack such as "x;y" is split into elements, so in("y","x;y") is true.
		final List<Object> list = ExpressionUtil.toList(haystack.evaluate(environment));
		Boolean result = Boolean.FALSE;
		for (Object object : list) {
			// The list element's equals is used, so in(1,"1;2") is false because the string "1"
			// does not equal the number 1.
			if (object.equals(value)) {
				result = Boolean.TRUE;
			}
		}
		return result;
	}

	@Override
	public String yield() {
		return "in(" + needle.yield() + "," + haystack.yield() + ")";
	}

}
