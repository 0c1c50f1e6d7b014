/*
 * Options objects let listeners subscribe and expose a delegate for announcing changes.
 */
package org.fenrenex.game.option;

import org.fenrenex.event.Subscription;

public interface Options {

    public Subscription subscribeOptionsListener(OptionsListener listener);

    public OptionsListener getOptionsListenerDelegate();
}
