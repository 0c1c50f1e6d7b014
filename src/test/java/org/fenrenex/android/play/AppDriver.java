package org.fenrenex.android.play;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.fenrenex.android.R;
import org.fenrenex.android.games.spite.AndroidSpiteViewer;
import org.fenrenex.android.games.spite.SpiteTable;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Starts the launcher activity as Android does and drives it as a user would, for the app's tests.
 */
public class AppDriver {

    public final ActivityController<GamePlayActivity> controller;

    public final GamePlayActivity activity;

    public AppDriver() {
        this(new Intent());
    }

    public AppDriver(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so it is laid out
        // as a launched one and its views can be read at once.
        controller = Robolectric.buildActivity(GamePlayActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Lets the main looper run for the given time, so tasks, animations and delays come due. */
    public void idle(int millis) {
        // Looper time passes only here. Work posted with a delay runs once that much looper time
        // has gone by, whatever the real clock says.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public FenreNexDialog dialog() {
        return activity.getCurrentDialog();
    }

    public void click(FenreNexDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The 100 ms let the work the click posts, such as closing the dialog, run before the next
        // step.
        idle(100);
    }

    /**
     * Closes the first-run help and accepts the default options, until a match is dealt.
     */
    public AppDriver startPlaying() {
        // At most 50 passes of 200 ms, 10 s of looper time. If no match is dealt by then, the loop
        // just ends and the caller's assertions fail.
        for (int i = 0; i < 50 && !activity.getFSM().isInState(PlayState.PLAYING); i++) {
            idle(200);
            FenreNexDialog dialog = dialog();
            if (dialog instanceof HelpDialog) {
                click(dialog, R.id.g4a_closeButton);
            } else if (dialog instanceof GameSettingsDialog) {
                click(dialog, R.id.g4a_acceptButton);
            }
        }
        // A further second lets the deal's animations and any posted start-up work come due.
        idle(1000);
        return this;
    }

    public SpiteModel model() {
        return (SpiteModel) activity.getGameRunner().getModel();
    }

    public SpiteTable table() {
        return ((AndroidSpiteViewer) activity.getViewer()).getTable();
    }

    /** The move the app's hint robot would make for the human. */
    public PlayCard hint() {
        return (PlayCard) activity.getGameApplication().getRobotMoveForPlayer();
    }

    /**
     * Presses on the card at from, moves over to and lets go there, with touches through the
     * window as a finger gives them.
     */
    public void drag(CardPos from, CardPos to) {
        Point start = table().getCardCenter(from);
        Point end = table().getCardCenter(to);
        // All four events share this down time, as one gesture does, and each gets the current
        // uptime as its own event time.
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, start.x, start.y);
        // A move half way and one onto the target make a drag in progress, not a tap, before the
        // release.
        touch(MotionEvent.ACTION_MOVE, down, (start.x + end.x) / 2, (start.y + end.y) / 2);
        touch(MotionEvent.ACTION_MOVE, down, end.x, end.y);
        touch(MotionEvent.ACTION_UP, down, end.x, end.y);
    }

    void touch(int action, long down, int x, int y) {
        int[] origin = new int[2];
        // Card centres are in the table's own coordinates. Adding the table's offset in the window
        // turns them into the window coordinates the decor view expects.
        table().getLocationInWindow(origin);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, origin[0] + x,
                origin[1] + y, 0);
        // Dispatching at the decor view sends the event down the whole hierarchy as a real touch
        // does, so views over the table can take it first.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event comes from a pool and recycle returns it there, so it must not be used after
        // this line.
        event.recycle();
        // 20 ms of looper time let the handlers this event posts run before the next event.
        idle(20);
    }

    /**
     * Draws the activity's window every 50 ms of the main looper's time, as the display's renderer
     * does: the views invalidated since the last frame draw again (into their display lists), until
     * the activity is destroyed. Robolectric draws no frame itself (its ViewRootImpl takes the
     * window for invisible, or under native graphics has no surface to draw on), and the boards'
     * animations advance only as frames are drawn. The sprite manager times animations with
     * System.currentTimeMillis, the real clock outside instrumented packages: the tests that use
     * this instrument org.fenrenex.android.sprite, so that clock is Robolectric's.
     */
    public static void showFrames(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable posts itself again only while the activity lives, so the chain of
                // frames ends when it is destroyed.
                if (!activity.isDestroyed()) {
                    activity.getWindow().getDecorView().updateDisplayListIfDirty();
                    handler.postDelayed(this, 50);
                }
            }
        });
    }

    /**
     * Runs the main looper, for at most 120 s, until done, while another thread (a scenario) plays:
     * each pass lets 200 ms pass on the looper and sleeps a little so that thread can act.
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is on the real clock, not the looper's, because the other thread acts in real
        // time.
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The sleep gives the scenario thread a chance to run between passes.
            Thread.sleep(1);
        }
    }

    /** The first view of the type in the tree that passes the test, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        // Search is depth-first, a parent before its children, and the first match in that order
        // is returned.
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text view in the tree whose text is the given one, or null. */
    public static TextView withText(View view, String text) {
        // contentEquals compares with any CharSequence, such as styled text a TextView may hold.
        return find(view, TextView.class, textView -> text.contentEquals(textView.getText()));
    }
}
