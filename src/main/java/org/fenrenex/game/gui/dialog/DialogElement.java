package org.fenrenex.game.gui.dialog;

/**
 * Text shown in a dialog, with the value a robot associates with it.
 */
public abstract class DialogElement {

    private String text;

    /**
     * This is 0 unless given to the constructor.
     */
    private int ai;

    /**
     * This leaves text null.
     */
    public DialogElement() {
    }

    public DialogElement(String text) {

        this.text = text;
    }

    public DialogElement(String text, int ai) {

        this.text = text;
        this.ai = ai;
    }

    public String getText() {

        return text;
    }

}
