/*
 * Reduces the intersection list to a Boolean: true when the arguments share any element.
 */
package org.fenrenex.expression;

import java.util.List;

public class Intersect extends Intersection {

	public Intersect(final String function, final Expression[] expressions) {
		super(function, expressions);
	}

	@Override
	public Object evaluate(final Environment environment) {
		final List<Object> list = (List<Object>) super.evaluate(environment);
		// With no arguments the intersection is empty, so the result is false.
		if (list.isEmpty()) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

}
