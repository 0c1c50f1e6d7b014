package org.fenrenex.util;

/**
 * Something that holds resources or subscriptions to release when it is no longer used.
 */
public interface Disposable {

	void dispose();
}
