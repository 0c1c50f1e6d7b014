package org.fenrenex.android.menu;

import org.fenrenex.android.R;
import org.fenrenex.android.games.spite.AndroidSpiteViewer;
import org.fenrenex.android.games.spite.SpiteTable;
import org.fenrenex.android.play.AppDriver;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.game.move.Move;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Drives the app for the menu tests on top of AppDriver: the display's frames (Robolectric draws
 * none, and the table's animations advance frame by frame), the in-game menu, and finding views
 * by their text. Test classes using it instrument org.fenrenex.android.sprite, so the animations
 * follow Robolectric's clock.
 */
class MenuApp {

    final AppDriver app;

    final GamePlayActivity activity;

    MenuApp(AppDriver app) {
        this.app = app;
        this.activity = app.activity;
    }

    /** Lets the app run for the given time, drawing a frame every 100 ms as the display would. */
    void run(int millis) {
        for (int t = 0; t < millis; t += 100) {
            app.idle(100);
            draw(activity);
        }
    }

    static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    SpiteTable table() {
        return ((AndroidSpiteViewer) activity.getViewer()).getTable();
    }

    ControllerContext seat0() {
        return activity.getGameRunner().getPlayerController(0).getControllerContext();
    }

    /** The move the hint robot would make for the player. */
    Move hint() {
        return activity.getGameApplication().getRobotMoveForPlayer();
    }

    /** Opens the menu row and clicks one of its buttons. */
    void menu(int buttonId) {
        if (!activity.findViewById(buttonId).isShown()) {
            click(activity.findViewById(R.id.g4a_menuToggle));
        }
        click(activity.findViewById(buttonId));
    }

    /** The shop button, which has no id: it follows the hint button in the menu row. */
    View shopButton() {
        View hint = activity.findViewById(R.id.g4a_menuHint);
        ViewGroup row = (ViewGroup) hint.getParent();
        return row.getChildAt(row.indexOfChild(hint) + 1);
    }

    void click(View view) {
        view.performClick();
        run(300);
    }

    void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Clicks the view of the dialog that shows the given string. */
    void clickText(Dialog dialog, int stringId) {
        click(withText(dialog.getWindow().getDecorView(), activity.getString(stringId)));
    }

    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the text a view shows, its children's included. */
    static String text(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                b.append(text(group.getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Drags with a finger on the table from one point to another. */
    void drag(Point from, Point to) {
        View table = table();
        long down = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (from.x + to.x) / 2, (from.y + to.y) / 2, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, to.x, to.y, 0));
        run(2000);
    }
}
