/*
 * Option editor whose only choices are true and false, in that order, with the given default
 * value.
 */
package org.fenrenex.game.option;

import java.util.Arrays;

public class BooleanOptionEditor extends ListOptionEditorImpl<Boolean> {

    public BooleanOptionEditor(String group, String name,
            boolean defaultValue) {
        super(group, name, Arrays.asList(true, false), defaultValue);
    }
}
