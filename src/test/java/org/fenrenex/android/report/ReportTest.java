package org.fenrenex.android.report;

import static org.fenrenex.android.play.AppDriver.withText;
import static org.fenrenex.android.play.StandInApp.closedUrl;
import static org.fenrenex.android.play.StandInApp.running;
import static org.fenrenex.android.play.StandInApp.start;
import static org.fenrenex.android.play.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.fenrenex.android.R;
import org.fenrenex.android.play.AppDriver;
import org.fenrenex.gamestore.server.GameStoreStandIn;
import org.fenrenex.gamestore.server.GameStoreStandIn.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

/**
 * Report a problem (reporting turned on by a long press on info, the report screen, submit to the
 * game-store stand-in, the notification), a submission that fails and is sent on the next start,
 * and the crash report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Replaced before each test, so a report recorded by one test never answers getLastReport() in
     * another.
     */
    private GameStoreStandIn store;

    @Before
    public void startStore() throws Exception {
        store = new GameStoreStandIn(0).start();
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /** Turns reporting on from the menu and opens the report screen with the submitted fields. */
    private static ReportActivity openReport(AppDriver app, String summary, boolean includeState) {
        // Opening the menu before reporting is on must show the report entry as GONE; this proves
        // that the long press on info is what reveals it.
        app.activity.findViewById(R.id.g4a_menuToggle).performClick();
        app.idle(100);
        assertEquals(View.GONE, app.activity.findViewById(R.id.g4a_menuReport).getVisibility());
        // performLongClick returns false when no long-click listener handled the press, so the
        // assertion fails if info lost its listener.
        assertTrue(app.activity.findViewById(R.id.g4a_menuInfo).performLongClick());
        app.idle(100);
        String turnOn = app.activity.getString(R.string.g4a_enableReportingButton);
        // The long press opened a dialog; its button is found by its text in the dialog's decor
        // view, and clicking it turns reporting on.
        withText(app.dialog().getWindow().getDecorView(), turnOn).performClick();
        app.idle(100);
        // The menu is toggled again; the report entry must now be VISIBLE before it is clicked.
        app.activity.findViewById(R.id.g4a_menuToggle).performClick();
        app.idle(100);
        View report = app.activity.findViewById(R.id.g4a_menuReport);
        assertEquals(View.VISIBLE, report.getVisibility());
        report.performClick();
        app.idle(100);

        // Robolectric records the request instead of starting the activity; this takes the intent
        // the app passed to startActivityForResult, so the screen is built with the app's own
        // extras.
        Intent intent = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.g4a_reportFieldName)).setText("Tester");
        ((EditText) screen.findViewById(R.id.g4a_reportFieldSummary)).setText(summary);
        ((EditText) screen.findViewById(R.id.g4a_reportFieldDetails)).setText("The robot played twice.");
        ((CheckBox) screen.findViewById(R.id.g4a_reportIncludeState)).setChecked(includeState);
        // The fields are only filled; each caller decides whether to press submit.
        return screen;
    }

    private static String notificationText(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification is read; each test posts at most one per app that it reads.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // String.valueOf gives "null" for a missing text, so a missing text fails the comparison
        // rather than throwing here.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void reportIsSubmittedWithScreenshotAndState() throws Exception {
        AppDriver app = start(store.getBaseUrl());
        ReportActivity screen = openReport(app, "Odd move", true);
        // Submitting finishes the screen at once; the send runs in the background, hence the waits
        // that follow.
        screen.findViewById(R.id.g4a_reportSubmitButton).performClick();
        assertTrue(screen.isFinishing());

        waitFor(app, () -> store.getLastReport() != null);
        Request r = store.getLastReport();
        assertEquals("submit-report", r.endpoint());
        assertTrue(r.parts().get("report").text().contains("Odd move"));
        assertTrue(r.parts().get("screenshot").data().length > 0);
        // With includeState true, all four state parts must be present; the queued test, which
        // submits with it false, expects no model part.
        for (String part : new String[] { "seed", "moves", "model", "log" })
            assertNotNull(part, r.parts().get(part));
        waitFor(app, () -> shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .size() > 0);
        assertEquals(app.activity.getString(R.string.g4a_reportOkMessage, r.id()), notificationText(app.activity));
    }

    @Test
    public void reviewShowsTheCapturedModelsOrNone() throws Exception {
        // Nothing listens at this URL, but this test never submits, so the URL only keeps the app
        // from reaching a store.
        AppDriver app = start(closedUrl());
        ReportActivity screen = openReport(app, "Odd move", true);
        ReportManager manager = app.activity.getGameApplication().getReportManager();
        ModelList models = manager.getModels();
        assertEquals(1, models.size());
        screen.findViewById(R.id.g4a_reportReviewGame).performClick();
        // Building the replay from the intent the review button asked to start is what makes it
        // read the captured models.
        Robolectric.buildActivity(ReplayActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        // the replay read the oldest model; the moves after it are captured until it makes room
        int size;
        // The loop stops at the first capture that leaves the size unchanged, so it ends once the
        // list is full.
        do {
            size = models.size();
            manager.captureModel();
        } while (models.size() > size);

        // the history as a change of the game options clears it; a drag on the seek bar
        manager.resetHistory();
        // Review is opened again on the cleared history; the drag below must have no effect on a
        // disabled bar.
        screen.findViewById(R.id.g4a_reportReviewGame).performClick();
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The predicate accepts any SeekBar, so this is the first one found in the replay's view
        // tree.
        SeekBar bar = AppDriver.find(replay.getWindow().getDecorView(), SeekBar.class, b -> true);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2, bar.getHeight() / 2, 0));
        assertFalse(bar.isEnabled());
    }

    @Test
    public void failedReportIsQueuedAndSentOnTheNextStart() throws Exception {
        AppDriver app = start(closedUrl());
        ReportActivity screen = openReport(app, "Lost", false);
        screen.findViewById(R.id.g4a_reportSubmitButton).performClick();
        // Waiting for the ReportSender thread to end as well as for the queue file ensures that
        // the notification read next is the final one.
        waitFor(app, () -> app.activity.getFileStreamPath("report.data-0").exists() && !running("ReportSender"));
        assertTrue(notificationText(app.activity).startsWith("It will be sent later"));
        // The first app is taken down as Android would before the second start sends the queue.
        app.controller.pause().stop().destroy();

        AppDriver next = start(store.getBaseUrl());
        waitFor(next, () -> !next.activity.getFileStreamPath("report.data-0").exists() && !running("CrashReport"));
        Request r = store.getLastReport();
        assertTrue(r.parts().get("report").text().contains("Lost"));
        // Submitted with includeState false, so the stored report has no model part.
        assertNull(r.parts().get("model"));
        assertEquals(next.activity.getString(R.string.g4a_reportOkMessage, r.id()), notificationText(next.activity));
    }

    @Test
    public void crashIsStoredAndSentOnTheNextStart() throws Exception {
        Throwable[] passedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        // This recording handler must be in place before start, so that the handler the app
        // installs passes the crash on to it, as the assertion below requires.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        try {
            AppDriver app = start(closedUrl());
            RuntimeException crash = new RuntimeException("Boom");
            // The crash is handed to the current default handler directly on the test thread;
            // throwing it for real would end the test.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, passedOn[0]);
            // The crash file must exist as soon as the handler returns, before anything else has
            // run.
            assertTrue(app.activity.getFileStreamPath("crash.data").exists());
            app.controller.pause().stop().destroy();

            AppDriver next = start(store.getBaseUrl());
            waitFor(next, () -> !next.activity.getFileStreamPath("crash.data").exists());
            Request r = store.getLastReport();
            assertEquals("submit-crash", r.endpoint());
            assertTrue(r.id() > 0);
            assertTrue(r.parts().get("report").text().contains("Automatic report after crash: Boom"));
        } finally {
            // Restores the handler saved before the test, so neither the recording lambda nor the
            // app's handler stays in place for later tests.
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }
}
