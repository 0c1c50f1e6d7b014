package org.fenrenex.util.predicate;

/**
 * A condition on values of type T.
 */
public interface Predicate<T> {

	boolean evaluate(T value);
}
