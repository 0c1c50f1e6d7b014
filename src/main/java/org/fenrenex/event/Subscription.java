/*
 * Handle with a single cancel operation that ends an earlier registration.
 */
package org.fenrenex.event;

public interface Subscription
{

    void cancel();

}
