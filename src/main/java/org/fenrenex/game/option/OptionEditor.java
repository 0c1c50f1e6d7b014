/*
 * Editor for one option, named by group and name, whose changes listeners can subscribe to.
 */
package org.fenrenex.game.option;

import org.fenrenex.event.Subscription;

public interface OptionEditor {

    public abstract Subscription subscribeOptionEditorListener(
            OptionEditorListener optionEditorListener);

    public abstract String getGroup();

    public abstract String getName();

}
