/*
 * Runs a scripted UI scenario on its own thread against the live Android app, and reports start,
 * finish and abort events and screenshot regression checks to an optional web-app. The runner must
 * be constructed on the UI thread, and runScenario must also be called there. Scenario-side
 * helpers push each UI action through a pausable executor whose wrapper runs it on the UI thread,
 * and they block until it has run. Predicates are polled on the UI thread until they hold, and
 * view trees are stabilized before screenshots. Activities and dialogs report themselves through
 * onResume, onPause and setCurrentDialog. A failure on the UI side is stored in guiException and
 * aborts the scenario thread with it as the cause.
 */
package org.fenrenex.android.test;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.GameViewer;
import org.fenrenex.android.FenreNexConfig;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.report.Screenshot;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.util.AndroidExecutor;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.android.view.OnDrawListener;
import org.fenrenex.android.view.OnDrawListenerEnabled;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ActiveControllerContext;
import org.fenrenex.game.controller.client.MovePermissionManagerImpl;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.gui.dialog.DialogQuestion;
import org.fenrenex.game.gui.dialog.GameDialog;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.local.LocalMoveController;
import org.fenrenex.game.move.MoveHandler;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.test.LocalScenarioPlayer;
import org.fenrenex.game.test.PlayerAction;
import org.fenrenex.game.test.ScenarioController;
import org.fenrenex.game.test.ScenarioPlayer;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.gamestore.client.ByteArrayBody;
import org.fenrenex.util.ThreadUtil;
import org.fenrenex.util.concurrent.predicatelock.PredicateLock;
import org.fenrenex.util.predicate.Predicate;

public class DroidScenarioRunner implements Runnable {

    /**
     * Replaced on every onResume. It is read by findViewById when no dialog is showing, by
     * screenshots and by the menu helpers.
     */
    private FenreNexActivity currentActivity;

    private final GameApplication appl;

    /**
     * Both URLs are null when no web-app URL was given. event then reports success without sending
     * anything, and regression checks are skipped.
     */
    private final String eventUrl;

    private final String regressionUrl;

    /**
     * Created paused and resumed only by onResume, so scenario actions queue up until an activity
     * is resumed. onPause of the current activity pauses it again.
     */
    private final AndroidExecutor scenarioExecutor;

    private final AndroidExecutor appExecutor;

    /**
     * The thread that built the runner. Every checkFromUIThread compares against it, so the
     * constructor has to run on the UI thread.
     */
    private final Thread uiThread;

    /**
     * Shared with the LocalScenarioPlayer that enterGame creates.
     */
    private final PredicateLock<PlayerAction> initiativeLock;

    private final HttpClient httpClient;

    private ScenarioController controller;

    private LocalScenarioPlayer player;

    private DroidScenario currentScenario;

    /**
     * Set on the UI thread when an action or a regression check fails. It becomes the cause of the
     * exceptions the scenario thread throws after an abort or interrupt.
     */
    private Throwable guiException;

    /**
     * Cleared only after a scenario finishes without throwing.
     */
    private Thread scenarioThread;

    /**
     * Stays set until the next runScenario, so every later checkFromScenarioThread throws.
     */
    private boolean aborted;

    /**
     * Written on the UI thread by waitFor's runnable and read on the scenario thread after
     * invokeOnUIThread returns. The runnable's monitor, held on both sides, orders the write
     * before the read.
     */
    private boolean waitForResult;

    private boolean exitOnFinish;

    private FenreNexDialog currentDialog;

    private boolean autocheckScreenshot;

    /**
     * Suffix counter for automatic dialog screenshots, giving the names auto-dialog-0,
     * auto-dialog-1 and so on.
     */
    private int autocheckScreenshotIndex;

    /**
     * These values are sent as the event part of the web-app events.
     */
    public static final String SCENARIO_STARTED = "STARTED";
    public static final String SCENARIO_FINISHED = "FINISHED";
    public static final String SCENARIO_ABORTED = "ABORTED";

    public DroidScenarioRunner(FenreNexActivity currentActivity,
            AndroidExecutor appExecutor, String screenshotUrl, boolean unioneUncaughtException) {
        this.appl = currentActivity.getGameApplication();
        if (screenshotUrl == null) {
            eventUrl = null;
            regressionUrl = null;
        } else {
            // For a base URL B the endpoints are B/event and B/regression.
            eventUrl = screenshotUrl + "/event";
            regressionUrl = screenshotUrl + "/regression";
        }

        this.currentActivity = currentActivity;
        this.scenarioExecutor = new AndroidExecutor();
        this.appExecutor = appExecutor;
        // Paused until the first onResume, so nothing posted before then runs.
        scenarioExecutor.pause();

        this.uiThread = Thread.currentThread();
        this.initiativeLock = new PredicateLock<PlayerAction>();
        // The single client used by the synchronized post.
        this.httpClient = appl.getGameStoreClient().createNewHttpClient();

        // Wraps the UI thread's existing handler so that an uncaught UI exception first aborts the
        // scenario thread and then reaches the previous handler. abort interrupts scenarioThread
        // only when one has been started.
        if (unioneUncaughtException) {
            final Thread uiThread = Thread.currentThread();
            final Thread.UncaughtExceptionHandler defaultHandler = uiThread.getUncaughtExceptionHandler();
            Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    System.err.println("**** uncaughtException: " + ex.getMessage());
                    ex.printStackTrace();
                    abort();
                    defaultHandler.uncaughtException(thread, ex);
                }

            };
            uiThread.setUncaughtExceptionHandler(exceptionHandler);
        }
        // The default is to finish the activity after a successful run; setExitOnFinish can turn
        // this off.
        exitOnFinish = true;
    }

    public void setAutoCheckScreenshot(boolean check) {
        this.autocheckScreenshot = check;
    }

    public void setExitOnFinish(boolean exitOnFinish) {
        this.exitOnFinish = exitOnFinish;
    }

    public FenreNexDialog getCurrentDialog() {
        return currentDialog;
    }

    public GameApplication getGameApplication() {
        return appl;
    }

    public FenreNexActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Can be called from any thread. The flag makes the next checkFromScenarioThread throw. The
     * interrupt wakes a scenario thread blocked in invokeOnUIThread's wait, which then throws with
     * guiException as the cause.
     */
    void abort() {
        aborted = true;
        if (scenarioThread != null)
            scenarioThread.interrupt();
    }

    private void checkFromUIThread() {
        if (Thread.currentThread() != uiThread)
            throw new IllegalStateException("Must be called from UI thread");
    }

    private void checkFromScenarioThread() {
        if (Thread.currentThread() != scenarioThread)
            throw new IllegalStateException("Must be called from scenario thread");
        // Once an abort has happened, this stops every scenario-side helper that checks its
        // thread.
        if (aborted)
            throw new RuntimeException("scenario aborted", guiException);
    }

    /**
     * Wires a ScenarioController for player 0 to the local runner's model and the current
     * activity's viewer. The player created here makes inGame true, which waitForGame polls for.
     */
    public void enterGame() {
        LocalGameRunner localRunner = getGameRunner();
        LocalMoveController moveController = new LocalMoveController(localRunner, localRunner.getModel(), 0);
        MovePermissionManagerImpl movePermissionManager = new MovePermissionManagerImpl(moveController);

        ActiveControllerContext context = new ActiveControllerContext(localRunner.getModel(), 0,
                getViewer(), movePermissionManager, moveController);

        this.controller = new ScenarioController(context);
        this.player = new LocalScenarioPlayer(null, scenarioExecutor, initiativeLock);
        this.player.setController(controller);
    }

    public void exitGame() {
        if (controller != null) {
            controller.dispose();
        }
        // Clearing player makes inGame false again.
        this.controller = null;
        this.player = null;
    }

    public void runScenario(DroidScenario scenario) {
        // fixed seed so scenario runs are reproducible
        GameSeed.initRandomGenerator(new Random(0));

        // Cleared so that an earlier abort does not make the new thread's first check in run
        // throw.
        this.aborted = false;
        checkFromUIThread();
        scenario.setRunner(this);
        this.currentScenario = scenario;
        // scenarioThread is assigned before start, so the check at the top of run matches the new
        // thread.
        scenarioThread = new Thread(this);
        scenarioThread.start();
    }

    /**
     * Requires a running scenario: both currentScenario and scenarioThread are dereferenced.
     */
    public void stopScenario() {
        currentScenario.stop();
        scenarioThread.interrupt();
    }

    public MoveHandler createActuator() {
        return appl.createScenarioActuator();
    }

    public boolean inScenario() {
        return currentScenario != null;
    }

    /**
     * While a scenario is active, every resumed activity has its views stabilized before scenario
     * work may continue, and becomes the current activity. onPause pauses the executor only for
     * the current activity.
     */
    public void onResume(FenreNexActivity currentActivity) {
        checkFromUIThread();
        this.currentActivity = currentActivity;
        if (inScenario()) {
            // Stabilized before the executor resumes, so queued scenario actions never see the
            // fresh views unstabilized.
            doStabilizeGui(currentActivity.getContentView());
        }
        scenarioExecutor.resume();
    }

    public void onPause(FenreNexActivity currentActivity) {
        checkFromUIThread();
        // A pause from an activity that another onResume has already replaced leaves the executor
        // running.
        if (currentActivity == this.currentActivity) {
            scenarioExecutor.pause();
        }
    }

    public void setCurrentDialog(FenreNexDialog currentDialog) {
        checkFromUIThread();
        this.currentDialog = currentDialog;
        if (currentDialog != null) {
            if (inScenario()) {
                doStabilizeGui(currentDialog.getContentView());
            }
            // One listener is shared by every view of the dialog. Its flag makes the first draw of
            // any of them trigger exactly one screenshot for that dialog.
            if (autocheckScreenshot) {
                OnDrawListener listener = new OnDrawListener() {

                    private boolean checked = false;

                    @Override
                    public void onDraw(View view) {
                        if (!checked) {
                            checked = true;
                            autoCheckScreenshot();
                        }
                    }

                };
                instrumentViews(currentDialog.getContentView(), listener);
            }
        }
    }

    void autoCheckScreenshot() {
        // The index grows with each check, so successive dialogs get distinct names.
        doCheckScreenshot("auto-dialog-" + autocheckScreenshotIndex++);
    }

    /**
     * Walks the whole tree depth first, attaching the same listener to each view that accepts one.
     */
    private void instrumentViews(View contentView, OnDrawListener listener) {
        if (contentView instanceof OnDrawListenerEnabled) {
            ((OnDrawListenerEnabled) contentView).setOnDrawListener(listener);
        }
        if (contentView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) contentView;
            int n = group.getChildCount();
            for (int i = 0; i < n; i++) {
                instrumentViews(group.getChildAt(i), listener);
            }
        }
    }

    @Override
    public void run() {
        checkFromScenarioThread();
        FenreNexConfig.INVISIBLE_ADS = true;
        event(SCENARIO_STARTED, "");

        try {
            currentScenario.run();
            // Settling first lets pending executor work and sprite animations end before the final
            // screenshot.
            waitForExecutorSettle();
            checkScreenshot("final");
            event(SCENARIO_FINISHED, "");

            if (currentActivity != null && exitOnFinish) {
                // finish runs on the UI thread and rereads the current activity there, since it
                // may have changed by then.
                invokeOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        FenreNexActivity currentActivity = getCurrentActivity();
                        if (currentActivity != null) {
                            currentActivity.finish();
                        }
                    }
                });
            }
            // Cleared only after the helpers above, because they compare against scenarioThread.
            // After a failure both fields stay set, so inScenario remains true.
            currentScenario = null;
            scenarioThread = null;
        } catch (Throwable e) {
            // log event
            System.err.println("CAUGHT EXCEPTION IN SCENARIO: " + e.getMessage());
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String msg = sw.toString();
            // The full stack trace travels in the url part of the ABORTED event.
            event(SCENARIO_ABORTED, msg);
        }
    }

    public void waitForExecutorSettle() {
        waitForExecutorSettle(1000);
    }

    /**
     * Idle means both executors have nothing to run and player 0's sprite manager is not
     * animating. If there is no controller or no GameViewer, only the executors count.
     */
    public boolean isIdle() {
        SpriteManager spriteManager = null;
        Controller controller = appl.getGameRunner().getPlayerController(0);
        if (controller != null) {
            Viewer viewer = controller.getControllerContext().getViewer();
            if (viewer != null && viewer instanceof GameViewer) {
                spriteManager = ((GameViewer) viewer).getSpriteManager();
            }
        }

        return scenarioExecutor.isIdle() && appExecutor.isIdle()
                && (spriteManager == null || !spriteManager.isAnimating());
    }

    /**
     * Each pass does a UI round trip, sleeps waitTime ms, does another round trip, and repeats
     * until isIdle. With the default 1000 a call therefore takes at least one second even when
     * already idle. Interrupted sleeps are ignored, but an abort still ends the loop, because
     * invokeOnUIThread rechecks the thread state.
     */
    public void waitForExecutorSettle(int waitTime) {
        if (uiThread == Thread.currentThread())
            throw new RuntimeException("Cannot be called from ui thread!");

        do {
            invokeOnUIThread(new Runnable() {

                @Override
                public void run() {
                }
            });
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException ex) {
                // ignore
            }

            invokeOnUIThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        } while (!isIdle());
    }

    /**
     * Queues the action without waiting for it.
     */
    public void post(Runnable action) {
        checkFromScenarioThread();
        scenarioExecutor.execute(action);
    }

    public void invokeOnUIThread(final Runnable action) {
        // On the UI thread the action runs inline, since blocking here would wait on the thread
        // that has to run it.
        if (Thread.currentThread() == uiThread) {
            action.run();
        } else {

            checkFromScenarioThread();
            // The monitor is held from before execute until wait releases it, and doInvoke needs
            // the same monitor to notify. So the notify cannot come before the wait.
            synchronized (action) {
                scenarioExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        doInvoke(action);
                    }
                    // this code will be executed on the UI thread
                });
                try {
                    // If the action throws, doInvoke sends no notify and interrupts this thread
                    // instead, which lands in the catch below.
                    action.wait();
                } catch (InterruptedException ex) {
                    throw new RuntimeException("Scenario interrupted", guiException);
                }
            }
        }
    }

    /**
     * Sends the event to the web-app from the scenario thread. Without a web-app there is nothing
     * to send; otherwise it returns whether the web-app took the event.
     */
    public boolean event(String text, String url) {
        // Uses the bare thread test rather than checkFromScenarioThread, so the ABORTED event can
        // still be sent after abort has set the flag.
        if (Thread.currentThread() != scenarioThread)
            throw new IllegalStateException("Must be called from scenario thread");
        if (eventUrl == null)
            return true;

        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("event", new StringBody(text));
            entity.addPart("url", new StringBody(url));
            // Any successful reply counts, whatever its body.
            return post(eventUrl, entity) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the web-app's answer, or null when it answers with an error. Requests from the
     * scenario thread and the regression check share the one client, one at a time.
     */
    private synchronized String post(String url, HttpEntity entity) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        HttpResponse response = httpClient.execute(post);
        HttpEntity answer = response.getEntity();
        // Error bodies are consumed so the shared client can go on to the next request.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || answer == null) {
            EntityUtils.consume(answer);
            return null;
        }
        return EntityUtils.toString(answer);
    }

    /**
     * Deselecting and stabilizing come before settling, so their redraws are done before the
     * capture on the UI thread.
     */
    public void checkScreenshot(final String type) {
        checkFromScenarioThread();
        deselectAll();
        stablilizeGui();
        waitForExecutorSettle();

        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                doCheckScreenshot(type);
            }
        });
    }

    void doCheckScreenshot(final String type) {
        // Without a web-app the check is skipped, and no thread check is made.
        if (regressionUrl == null) {
            System.err.println("ignoring regression check because no web-app registered");
        } else {
            checkFromUIThread();
            FenreNexActivity currentActivity = this.currentActivity;
            if (currentActivity != null) {
                Screenshot screenshot = currentActivity.drawScreenshot(1);
                if (screenshot != null) {
                    // The name gets a .png suffix, for example final becomes final.png.
                    checkRegression(type + ".png", screenshot.getImageData());
                }
            }
        }
    }

    /**
     * Evaluates the predicate on the UI thread and polls every 200 ms until it is true. An abort
     * ends the wait because the next invokeOnUIThread throws.
     */
    public void waitFor(final Predicate<DroidScenarioRunner> predicate) {
        checkFromScenarioThread();
        do {
            // check in ui thread
            invokeOnUIThread(new Runnable() {

                @Override
                public void run() {
                    setWaitForResult(predicate.evaluate(DroidScenarioRunner.this));
                }
            });

            if (!waitForResult)
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    // ignore
                }
        } while (!waitForResult);
    }

    void setWaitForResult(boolean waitForResult) {
        this.waitForResult = waitForResult;
    }

    public void waitForView(int viewId) {
        waitFor(new Predicate<DroidScenarioRunner>(){

            @Override
            public boolean evaluate(DroidScenarioRunner scenario) {
                // findViewById searches the open dialog in preference to the activity.
                View view = scenario.findViewById(viewId);
                if (view == null) {
                    return false;
                }
                
                // The view counts only if it and every ancestor up to the first parent that is not
                // a View are enabled and neither INVISIBLE nor GONE.
                while (view != null) {
                    if (view.isEnabled() == false) {
                        return false;
                    }
                    int visibility = view.getVisibility();
                    if (visibility == View.INVISIBLE || visibility == View.GONE) {
                        return false;
                    }
                    ViewParent parent = view.getParent();
                    if (parent instanceof View) {
                        view = (View) parent;
                    } else {
                        view = null;
                    }
                }
                return true;
            }});
    }
    public void waitForDialog(final Class<? extends FenreNexDialog> dialogClass) {
        waitFor(new Predicate<DroidScenarioRunner>() {

            @Override
            public boolean evaluate(DroidScenarioRunner scenario) {
                FenreNexDialog dialog = scenario.getCurrentDialog();
                // Subclasses of dialogClass match too. On a match, cursors and selection are
                // cleared before the scenario continues.
                if (dialog != null && dialogClass.isAssignableFrom(dialog.getClass())) {
                    turnOffTextCursors(dialog.getContentView());
                    return true;
                }
                return false;
            }
        });
    }

    public void waitForDialog(final Class<? extends FenreNexDialog> dialogClass, final int dialogId) {
        waitFor(new Predicate<DroidScenarioRunner>() {

            @Override
            public boolean evaluate(DroidScenarioRunner scenario) {
                FenreNexDialog dialog = scenario.getCurrentDialog();
                if (dialog != null && dialogClass.isAssignableFrom(dialog.getClass())
                        && dialog.getId() == dialogId) {
                    turnOffTextCursors(dialog.getContentView());
                    return true;
                }
                return false;
            }
        });
    }

    public void waitForQuestion(final DialogQuestion question) {
        waitFor(new Predicate<DroidScenarioRunner>() {

            @Override
            public boolean evaluate(DroidScenarioRunner scenario) {
                FenreNexDialog dialog = scenario.getCurrentDialog();
                // The question is compared by identity, not equality.
                return dialog != null && dialog instanceof GameDialog
                        && ((GameDialog) dialog).getQuestion() == question;
            }
        });
    }

    public void answerQuestion(final int answerId) {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                // Any exception here, for example when the dialog is not a GameDialog, goes
                // through doInvoke and aborts the scenario thread's wait.
                GameDialog dialog = (GameDialog) getCurrentDialog();
                dialog.getQuestion().questionAnswered(dialog.getAnswer(answerId));
                dialog.dismiss();
            }
        });
    }

    /**
     * Recurses over the whole tree. Unlike doDeselectAll, it expects a non-null view.
     */
    void turnOffTextCursors(View view) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setCursorVisible(false);
        }
        if (view.isSelected()) {
            view.setSelected(false);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int n = group.getChildCount();
            for (int i = 0; i < n; i++) {
                turnOffTextCursors(group.getChildAt(i));
            }
        }
    }

    public void deselectAll() {
        checkFromScenarioThread();
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                doDeselectAll();
            }
        });
    }

    /**
     * Dialog tree first, then activity tree; either may be absent.
     */
    void doDeselectAll() {
        if (currentDialog != null) {
            doDeselectAll(currentDialog.getContentView());
        }
        if (currentActivity != null) {
            doDeselectAll(currentActivity.getContentView());
        }
    }

    void doDeselectAll(View view) {
        if (view != null) {
            if (view.isSelected()) {
                view.setSelected(false);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int n = group.getChildCount();
                for (int i = 0; i < n; i++) {
                    doDeselectAll(group.getChildAt(i));
                }
            }
        }
    }

    public void stablilizeGui() {
        checkFromScenarioThread();
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                doStabilizeGui();
            }
        });
    }

    void doStabilizeGui() {
        checkFromUIThread();
        if (currentActivity != null) {
            doStabilizeGui(currentActivity.getContentView());
        }
        if (currentDialog != null) {
            doStabilizeGui(currentDialog.getContentView());
        }
    }

    void doStabilizeGui(View view) {
        checkFromUIThread();

        view.setFocusable(false);
        // AbsSeekBar extends ProgressBar, so seek bars are excluded and stay visible while other
        // progress bars are hidden.
        if (view instanceof ProgressBar && !(view instanceof AbsSeekBar)) {
            // make progress bar invisible
            ((ProgressBar) view).setVisibility(View.INVISIBLE);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int n = group.getChildCount();
            for (int i = 0; i < n; i++) {
                doStabilizeGui(group.getChildAt(i));
            }
        }

    }

    public void waitForDialogDismiss() {
        waitFor(new Predicate<DroidScenarioRunner>() {

            @Override
            public boolean evaluate(DroidScenarioRunner about) {
                return about.getCurrentDialog() == null;
            }
        });
    }

    public void waitForActivity(final Class<? extends FenreNexActivity> activityClass) {
        waitFor(new Predicate<DroidScenarioRunner>() {

            @Override
            public boolean evaluate(DroidScenarioRunner about) {
                FenreNexActivity a = about.getCurrentActivity();
                // Needs the exact class, whereas waitForDialog also accepts subclasses.
                return a != null && a.getClass() == activityClass;
            }
        });
    }

    public void openMenu() {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                getCurrentActivity().openOptionsMenu();
            }
        });
    }

    public void selectMenuItem(final int menuItemId) {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                // Triggers the item through the activity's stored menu with no flags.
                getCurrentActivity().getMenu().performIdentifierAction(menuItemId, 0);
            }
        });
    }

    public ScenarioPlayer getPlayer() {
        return player;
    }

    public boolean inGame() {
        return player != null;
    }

    public ScenarioPlayer waitForGame() {
        // Settles first, then polls until enterGame has created the player.
        waitForExecutorSettle();
        waitFor(new Predicate<DroidScenarioRunner>() {

            @Override
            public boolean evaluate(DroidScenarioRunner scenario) {
                return scenario.inGame();
            }
        });
        return player;
    }

    public GameAction waitForInitiative() {
        checkFromScenarioThread();
        // If no game has been entered yet, waits for one before blocking in the player's
        // waitForInitiative.
        if (player == null) {
            waitForGame();
        }
        return player.waitForInitiative();
    }

    public void enterText(final int textViewId, final String string) {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                // The view is looked up on the UI thread, in the dialog if one is open. A wrong id
                // fails inside doInvoke and aborts the scenario.
                TextView text = (TextView) findViewById(textViewId);
                text.setText(string);
            }
        });
    }

    public void setProgress(final int seekbarId, final int progress) {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                SeekBar bar = (SeekBar) findViewById(seekbarId);
                bar.setProgress(progress);
            }
        });
    }

    /**
     * Runs on the UI thread under the action's monitor. On success notify wakes the waiting
     * scenario thread. On failure the error is stored in guiException, the scenario stack is
     * printed, the scenario thread is interrupted and the error is rethrown on the UI thread.
     */
    void doInvoke(Runnable action) {
        checkFromUIThread();
        synchronized (action) {
            try {
                action.run();
            } catch (Throwable ex) {
                guiException = ex;
                ThreadUtil.printStackTrace(scenarioThread, "Exception caught in action.run, scenario stack:");
                scenarioThread.interrupt();
                throw new RuntimeException(ex);
            }
            action.notify();
        }
    }

    public void click(final int viewId) {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                doClick(viewId);
            }
        });
    }

    /**
     * An open dialog shadows the activity: while currentDialog is set, ids are looked up only in
     * the dialog.
     */
    View findViewById(int viewId) {
        checkFromUIThread();
        View view;
        FenreNexDialog currentDialog = this.currentDialog;
        if (currentDialog == null) {
            view = currentActivity.findViewById(viewId);
        } else {
            view = currentDialog.findViewById(viewId);
        }
        return view;
    }

    /**
     * Both failures throw inside doInvoke, so a missing or disabled view aborts the scenario.
     */
    void doClick(int viewId) {
        View view = findViewById(viewId);
        if (view == null) {
            throw new RuntimeException("View not found: " + viewId);
        }
        if (!view.isEnabled()) {
            throw new RuntimeException("View not enabled: " + viewId);
        }
        view.performClick();
    }

    public void cancelDialog() {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                doCancelDialog();
            }
        });
    }

    void doCancelDialog() {
        FenreNexDialog dialog = getCurrentDialog();
        dialog.cancel();
    }

    public Viewer getViewer() {
        return currentActivity.getViewer();
    }

    public LocalGameRunner getGameRunner() {
        return appl.getGameRunner();
    }

    /**
     * Down and up are separate UI round trips, each with its own timestamp.
     */
    public void click(View view, Point point) {
        touchDown(view, point);
        touchUp(view, point);
    }

    public void touchDown(final View view, final Point point) {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                doTouchDown(view, point);
            }
        });
    }

    public void touchUp(final View view, final Point point) {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                doTouchUp(view, point);
            }
        });
    }

    public void touchMove(final View view, final Point point) {
        invokeOnUIThread(new Runnable() {

            @Override
            public void run() {
                doTouchMove(view, point);
            }
        });
    }

    /**
     * The event goes straight to onTouchEvent, so point is in the view's own coordinates. Down and
     * event time are both now, and the meta state is 0. The event is recycled right after
     * dispatch.
     */
    void doTouchDown(View view, Point point) {
        long when = System.currentTimeMillis();
        MotionEvent event = MotionEvent.obtain(when, when, MotionEvent.ACTION_DOWN, point.x,
                point.y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    void doTouchMove(View view, Point point) {
        long when = System.currentTimeMillis();
        MotionEvent event = MotionEvent.obtain(when, when, MotionEvent.ACTION_MOVE, point.x,
                point.y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    void doTouchUp(View view, Point point) {
        long when = System.currentTimeMillis();
        MotionEvent event = MotionEvent.obtain(when, when, MotionEvent.ACTION_UP, point.x, point.y,
                0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Asks the web-app whether the screenshot is the one it holds under that name. Android allows
     * no network on the UI thread, so the request runs on its own thread while the UI thread waits
     * for the answer. A screenshot that differs, or a check that can't be made, aborts the
     * scenario, with the reason as the GUI exception.
     */
    private void checkRegression(String name, byte[] data) {
        // Built before the task so the callable can capture it. Its parts are added inside the try
        // because constructing StringBody declares a checked exception.
        final MultipartEntity entity = new MultipartEntity();
        FutureTask<String> check = new FutureTask<String>(new Callable<String>() {

            @Override
            public String call() throws IOException {
                return post(regressionUrl, entity);
            }
        });
        try {
            entity.addPart("name", new StringBody(name));
            entity.addPart("screenshot", new ByteArrayBody(name, data));
            // Get blocks the UI thread until the answer arrives. A failure in post arrives wrapped
            // in ExecutionException and is caught below.
            new Thread(check).start();
            String answer = check.get();
            // Only the exact body "true" passes. A null answer from an HTTP error fails the check.
            if ("true".equals(answer))
                return;
            guiException = new AssertionError("Screenshot " + name + " failed the web-app's check: " + answer);
        } catch (Exception e) {
            guiException = e;
        }
        System.err.println("regression check failed: " + guiException);
        // When this check came from checkScreenshot, the scenario thread is waiting in
        // invokeOnUIThread. The interrupt makes it throw with guiException as the cause.
        abort();
    }

}
