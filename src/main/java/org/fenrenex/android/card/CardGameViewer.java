/*
 * Viewer that ties a board viewer to a CardTable. getTable is a typed alias for getBoard. The
 * current-player callbacks and label clearing hold no state of their own and are passed straight
 * on to that table.
 */
package org.fenrenex.android.card;

import org.fenrenex.android.BoardGameViewer;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.viewer.CurrentPlayerAware;

public class CardGameViewer<T extends CardTable> extends BoardGameViewer<T> implements CurrentPlayerAware {

    public CardGameViewer(FenreNexActivity context, ThrottledExecutor throttledExecutor, T board) {
        super(context, throttledExecutor, board);
    }

    public T getTable() {
        return getBoard();
    }

    @Override
    public void showCurrentPlayer(int playerNo) {
        getTable().animateActivePlayer(playerNo);
    }

    @Override
    public void clearCurrentPlayer() {
        getTable().clearActivePlayer();
    }

    public void clearLabelDetails() {
        getTable().clearLabelDetails();
    }

}
