/*
 * Wraps a fixed value that evaluate returns unchanged, whatever the environment.
 */
package org.fenrenex.expression;

public class Constant implements Expression {

    private final Object value;

    public Constant(final Object value) {
        this.value = value;
    }

    @Override
    public Object evaluate(final Environment environment) {
        return value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String yield() {
        // Strings are rendered between double quotes; other values use their own toString.
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        return value.toString();
    }

}
