/*
 * Computes the elements common to every argument, after coercing each argument's value to a list.
 * The function name only affects how yield prints the call, so subclasses can reuse the same logic
 * under another name.
 */
package org.fenrenex.expression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Intersection implements Expression {

    /**
     * Printed as the call name by yield.
     */
    private final String function;

    private final Expression[] args;

    public Intersection(final String function, final Expression[] args) {
        this.function = function;
        this.args = args;
    }

    @Override
    public Object evaluate(final Environment environment) {
        // A fresh list is always returned, so callers and Intersect can rely on getting a List
        // even with no arguments.
        final List<Object> result = new ArrayList<Object>();
        if (args.length == 0) {
            return result;
        }
        // The first argument's elements are copied, so later removals never touch the source list
        // or an unmodifiable singleton.
        result.addAll(ExpressionUtil.toList(args[0].evaluate(environment)));
        for (int i = 1; i < args.length; i++) {
            final List<Object> elements = ExpressionUtil.toList(args[i].evaluate(environment));
            final Iterator<Object> iterator = result.iterator();
            while (iterator.hasNext()) {
                final Object next = iterator.next();
                // Keeps the order and duplicates of the first argument. For example, "a;b;c" with
                // [b,c,d] leaves [b, c].
                if (!elements.contains(next)) {
                    iterator.remove();
                }
            }
        }
        return result;
    }

    @Override
    public String yield() {
        final StringBuilder sb = new StringBuilder();
        sb.append(function);
        sb.append('(');
        boolean first = true;
        for (final Expression arg : args) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }
            sb.append(arg.yield());
        }
        sb.append(')');
        return sb.toString();
    }

}
