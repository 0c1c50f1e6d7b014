/*
 * Keeps the value inside a list of allowed items: a value outside the list is replaced by the
 * default, or by the first item when the default is not allowed either. A second list remembers
 * the constructor's items so freeze can narrow the choice to one value and thaw can restore it.
 */
package org.fenrenex.game.option;

import java.util.ArrayList;
import java.util.List;

public class ListOptionEditorImpl<T> extends SingleOptionEditorImpl<T>
        implements ListOptionEditor<T> {

    private final List<T> items;

    private final List<T> unrestrictedItems;

    public ListOptionEditorImpl(String group, String name, List<T> items,
            T defaultValue) {
        super(group, name, defaultValue);
        this.items = new ArrayList<T>();
        this.items.addAll(items);
        this.unrestrictedItems = new ArrayList<T>(items);
    }

    /**
     * Restricts the list to one single value.
     */
    public void freeze(T newValue) {
        // The list is narrowed before setValue, so the new value passes the membership check.
        items.clear();
        items.add(newValue);
        fireItemsChanged();
        setValue(newValue);
    }

    /**
     * Thaws a frozen list by restoring the original state of the list.
     */
    public void thaw() {
        items.clear();
        items.addAll(unrestrictedItems);
        fireItemsChanged();
    }

    /**
     * Example: items [2, 3, 4] with default 5 select 2. An empty item list makes items.get(0)
     * throw.
     */
    void setDefault() {
        T def = getDefaultValue();
        if (items.contains(def)) {
            super.setValue(def);
        } else {
            super.setValue(items.get(0));
        }
    }

    @Override
    public void setValue(T value) {
        if (!items.contains(value)) {
            setDefault();
        } else {
            super.setValue(value);
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        fireItemsChanged();

        T value = getValue();
        if (!items.contains(value)) {
            setDefault();
        }
    }

    @Override
    public void setOptions(Options options) {
        super.setOptions(options);
        T value = getValue();
        if (value == null) {
            setDefault();
        }
    }
}
