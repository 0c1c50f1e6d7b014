/*
 * Option editor offering every integer from first to last inclusive, whose range can be replaced
 * later.
 */
package org.fenrenex.game.option;

import java.util.ArrayList;
import java.util.List;

public class IntegerOptionEditor extends ListOptionEditorImpl<Integer> {

    private static List<Integer> createList(int first, int last) {
        // For first 2 and last 4 this yields [2, 3, 4]; last one below first gives an empty list,
        // and a lower last makes the capacity negative so ArrayList throws.
        List<Integer> result = new ArrayList<Integer>(last - first + 1);
        for (int i = first; i <= last; i++) {
            result.add(i);
        }
        return result;
    }

    public IntegerOptionEditor(String group, String name, int first, int last,
            int defaultValue) {
        super(group, name, createList(first, last), defaultValue);
    }

    /**
     * Replaces the selectable values with the range from first to last.
     */
    public void setLimits(int first, int last) {
        setItems(createList(first, last));
    }

}
