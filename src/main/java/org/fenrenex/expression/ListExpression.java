/*
 * Holds sub-expressions whose evaluation produces a list of their values, in the same order. yield
 * renders the result as a bracketed literal.
 */
package org.fenrenex.expression;

import java.util.ArrayList;
import java.util.List;

public class ListExpression implements Expression {
	private final List<Expression> list;

	public ListExpression(final List<Expression> list) {
		this.list = list;
	}

	@Override
	public Object evaluate(final Environment environment) {
		return evaluateList(environment);
	}

	public List<Object> evaluateList(final Environment environment) {
		// Sized to the input list, with one evaluated value per expression in iteration order; for
		// example, [1,var('x')] yields [1, value of x].
		final List<Object> result = new ArrayList<Object>(list.size());
		for (final Expression expression : list) {
			result.add(expression.evaluate(environment));
		}
		return result;
	}

	@Override
	public String yield() {
		// Brackets mark a list literal, as opposed to the name(...) form of function expressions.
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		boolean first = true;
		for (int i = 0; i < list.size(); i++) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append(list.get(i).yield());
		}
		sb.append("]");
		return sb.toString();
	}

}
