/*
 * Abstract dialog element for a question that reports chosen answers to listeners held in an
 * EventHelper. Listeners are added and removed through the helper, and subclasses supply
 * getHintAnswer.
 */
package org.fenrenex.game.gui.dialog;

import org.fenrenex.event.EventHelper;

public abstract class DialogQuestion extends DialogElement {

    /**
     * Created once per question, so each question keeps its own listener set.
     */
    private final EventHelper<DialogAnswerListener> helper = new EventHelper<DialogAnswerListener>(
            DialogAnswerListener.class);

    public DialogQuestion() {
    }

    public DialogQuestion(String text) {

        super(text);
    }

    public DialogQuestion(String text, int ai) {

        super(text, ai);
    }

    public void addDialogAnswerListener(DialogAnswerListener listener) {

        this.helper.addListener(listener);
    }

    public void removeDialogAnswerListener(DialogAnswerListener listener) {

        this.helper.removeListener(listener);
    }

    /**
     * Passes the answer, with this question as the source, to the helper's delegate, which is
     * typed as DialogAnswerListener.
     */
    public void questionAnswered(DialogAnswer answer) {

        this.helper.getDelegate().dialogQuestionAnswered(this, answer);
    }

    public abstract int getHintAnswer();

}
