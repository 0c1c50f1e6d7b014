/*
 * Shared helpers for expression values: valueToString renders strings, nested lists and other
 * values as literal text, and toList coerces any evaluated value into a list for In and
 * Intersection.
 */
package org.fenrenex.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpressionUtil {

	/**
	 * Used as a regular expression by String.split in toList.
	 */
	public static String SEPARATOR = ";";

	public static void valueToString(final Object value, final StringBuilder out) {
		if (value instanceof String) {
			final String str = (String) value;
			// Backslashes are doubled before quotes are escaped, so the backslashes added for
			// quotes are not doubled again; a"b becomes "a\"b".
			final String escaped = str.replace("\\", "\\\\").replace("\"", "\\\"");
			out.append('"');
			out.append(escaped);
			out.append('"');
		} else if (value instanceof List<?>) {
			final List<?> list = (List<?>) value;
			out.append("[");
			boolean first = true;
			for (final Object element : list) {
				if (first) {
					first = false;
				} else {
					out.append(",");
				}
				valueToString(element, out);
			}
			out.append("]");
		} else {
			out.append(value.toString());
		}
	}

	/**
	 * A list is returned as the same object; a string is split on SEPARATOR; anything else becomes
	 * a one-element list.
	 */
	public static List<Object> toList(final Object evaluate) {
		if (evaluate instanceof List<?>) {
			return (List<Object>) evaluate;
		} else if (evaluate instanceof String) {
			final List<Object> result = new ArrayList<Object>();
			String input = (String) evaluate;
			// For example, "a;b;c" gives [a, b, c]; String.split drops trailing empty pieces, so
			// "a;" gives only [a].
			String[] split = input.split(SEPARATOR);
			for (String string : split) {
				result.add(string);
			}
			return result;
		}
		else {
			// The singleton list cannot be modified, which is why Intersection copies results
			// before removing elements.
			return Collections.singletonList(evaluate);
		}
	}
}
