/*
 * Base Options with listener support; the EventHelper is transient and created lazily on first
 * use.
 */
package org.fenrenex.game.option;

import java.io.Serializable;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;

public class OptionsImpl implements Options, Serializable {

    private static final long serialVersionUID = -8536479318774400800L;

    private transient EventHelper<OptionsListener> helper;

    /**
     * Both public methods call this first, so after deserialization the helper is rebuilt empty
     * and earlier subscriptions are gone.
     */
    private void initializeHelper() {
        if (helper == null) {
            helper = new EventHelper<OptionsListener>(OptionsListener.class);
        }
    }

    public Subscription subscribeOptionsListener(OptionsListener listener) {
        initializeHelper();
        return helper.subscribe(listener);
    }

    public OptionsListener getOptionsListenerDelegate() {
        initializeHelper();
        return helper.getDelegate();
    }

}
