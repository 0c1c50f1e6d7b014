/*
 * Receives notice when an editor's items or its chosen value change.
 */
package org.fenrenex.game.option;

public interface OptionEditorListener {

    void itemsChanged();

    void optionChanged();

}
