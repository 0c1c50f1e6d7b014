/*
 * Dialog element that stands for one reply choice; each constructor passes its arguments, if any,
 * to the matching DialogElement constructor.
 */
package org.fenrenex.game.gui.dialog;

public class DialogAnswer extends DialogElement {

    public DialogAnswer() {

    }

    public DialogAnswer(String displayName) {

        super(displayName);
    }

    public DialogAnswer(String displayName, int ai) {

        super(displayName, ai);
    }

}
