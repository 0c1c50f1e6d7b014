/*
 * Callback that receives a question together with the answer chosen for it.
 */
package org.fenrenex.game.gui.dialog;

public interface DialogAnswerListener {

    void dialogQuestionAnswered(DialogQuestion source, DialogAnswer answer);
}
