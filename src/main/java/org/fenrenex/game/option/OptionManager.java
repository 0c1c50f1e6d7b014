/*
 * Creates default options and copies values between Options objects and a list of option editors.
 */
package org.fenrenex.game.option;

import java.util.List;

public interface OptionManager {

    Options createDefaultOptions();

    void setEditorState(Options options)
            throws UnsupportedOptionCombination;

    void getEditorState(Options options);

    List<OptionEditor> getOptionEditors();

}
