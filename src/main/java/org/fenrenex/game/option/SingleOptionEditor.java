package org.fenrenex.game.option;

/**
 * Editor which controls just a single option value.
 */
public interface SingleOptionEditor<T> extends OptionEditor {

    /**
     * Implementations may return null before a value is set.
     */
    T getValue();

    void setValue(T value);

}
