package org.fenrenex.util;

/**
 * Turns values of type T into Java source text, for generated tests.
 */
public interface JavaLiteralSerializer<T> {
}
