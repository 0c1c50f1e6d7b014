/*
 * Contract for a dialog that shows messages or one question with answer choices, gives access to
 * them by index, and can be cleared or dismissed.
 */
package org.fenrenex.game.gui.dialog;

public interface GameDialog {

    public void clear();

    public void showMessage(String message);

    public DialogAnswer getAnswer(int no);

    public int getAnswerCount();

    public DialogQuestion getQuestion();

    public void showQuestion(DialogQuestion question, DialogAnswer... answers);

    public void dismiss();
}
