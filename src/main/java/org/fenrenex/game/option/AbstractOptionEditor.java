/*
 * Shared base for option editors: keeps the group and name given at construction, the current
 * Options, and an EventHelper of editor listeners. Subclasses announce item and value changes
 * through the fire methods, which call the helper's delegate.
 */
package org.fenrenex.game.option;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;

public abstract class AbstractOptionEditor implements OptionEditor {

    private Options options;

    private final String group;

    private final String name;

    /**
     * Delegate for fire methods.
     */
    private final EventHelper<OptionEditorListener> helper;

    public AbstractOptionEditor(String group, String name) {
        this.group = group;
        this.name = name;
        helper = new EventHelper<OptionEditorListener>(OptionEditorListener.class);
    }

    /**
     * Every call, even with the same options, notifies listeners through itemsChanged.
     */
    public void setOptions(Options options) {
        this.options = options;
        fireItemsChanged();
    }

    protected Options getOptions() {
        return options;
    }

    public Subscription subscribeOptionEditorListener(OptionEditorListener listener) {
        return helper.subscribe(listener);
    }

    public void fireItemsChanged() {
        helper.getDelegate().itemsChanged();
    }

    public void fireOptionChanged() {
        helper.getDelegate().optionChanged();
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

}
