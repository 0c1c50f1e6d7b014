/*
 * Callback given the name of an option whose value changed.
 */
package org.fenrenex.game.option;

public interface OptionsListener {

    public void optionChanged(String optionName);

}
