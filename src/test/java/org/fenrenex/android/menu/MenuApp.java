package org.fenrenex.android.menu;

import org.fenrenex.android.R;
import org.fenrenex.android.play.AppDriver;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.games.card.spite.CardPos;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Drives the app for the menu tests on top of AppDriver, with the window's frames shown: the
 * in-game menu, clicks and drags, each followed by the time the app takes to answer.
 */
class MenuApp {

    final AppDriver app;

    final GamePlayActivity activity;

    MenuApp(AppDriver app) {
        this.app = app;
        this.activity = app.activity;
        AppDriver.showFrames(activity);
    }

    ControllerContext seat0() {
        // Seat 0 is the one the tests read and move for.
        return activity.getGameRunner().getPlayerController(0).getControllerContext();
    }

    /** Opens the menu row and clicks one of its buttons. */
    void menu(int buttonId) {
        // The toggle is clicked only when the button is hidden, since toggling an open row would
        // close it.
        if (!activity.findViewById(buttonId).isShown()) {
            click(activity.findViewById(R.id.g4a_menuToggle));
        }
        click(activity.findViewById(buttonId));
    }

    /** The shop button, which has no id: it follows the hint button in the menu row. */
    View shopButton() {
        View hint = activity.findViewById(R.id.g4a_menuHint);
        ViewGroup row = (ViewGroup) hint.getParent();
        // This rests on the row's order: a button put between the two would be clicked instead.
        return row.getChildAt(row.indexOfChild(hint) + 1);
    }

    void click(View view) {
        view.performClick();
        app.idle(300);
    }

    void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Clicks the view of the dialog that shows the given string. */
    void clickText(Dialog dialog, int stringId) {
        click(AppDriver.withText(dialog.getWindow().getDecorView(), activity.getString(stringId)));
    }

    /** All the text a view shows, its children's included. */
    static String text(View view) {
        StringBuilder b = new StringBuilder();
        // Buttons are TextViews and count too; a view that is neither adds nothing.
        if (view instanceof TextView) {
            // Each text ends in a newline, so checks can match whole lines, as "Matches
            // played\n1\n".
            b.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                b.append(text(group.getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Drags the card at from onto to, then lets the app run for 2 s. */
    void drag(CardPos from, CardPos to) {
        app.drag(from, to);
        app.idle(2000);
    }
}
