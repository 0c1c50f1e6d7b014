/*
 * Replays the recorded game snapshots held by the report manager, one GameModel per step, under an
 * overlay made of a seek bar and a bar of navigation buttons. Jumps from the first, last, page and
 * previous-step buttons and from the seek bar go through changeSnapshot and updateAll, which
 * rebuild the viewer and controller for the chosen model. The next-step button instead animates
 * the one move between neighbouring snapshots on the existing viewer through the AndroidExecutor.
 * snapshotIndex is the shared cursor that every update method reads. A move that fails while
 * animating sets replayError, so the next step falls back to a plain snapshot change.
 */
package org.fenrenex.android.report;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.GameViewer;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.util.AndroidExecutor;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ControllerFactory;
import org.fenrenex.game.controller.client.PassiveControllerContext;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.MoveHandler;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.viewer.CurrentPlayerAware;
import org.fenrenex.game.viewer.GameModelChangeAware;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.login.authentication.Principal;

/**
 * Activity that is used to replay a recorded game.
 *
 */
public class ReplayActivity extends FenreNexActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final boolean DEBUG = false;

    // GUI ELEMENTS
    private LinearLayout overlay;
    /**
     * Root container: the game view is inserted at child index 0, so the overlay is drawn on top
     * of it.
     */
    private FrameLayout view;
    private TextView frameLabel;
    /**
     * View of the current viewer, recorded by setGameView and removed again in updateView before a
     * new viewer is built.
     */
    private View gameView;
    private SeekBar progress;
    private LinearLayout buttonBar;
    private Button close;
    private Button first;
    private Button last;
    private Button prevStep;
    private Button nextStep;
    private Button prevPage;
    private Button nextPage;

    // DATA
    private int snapshotIndex;
    /**
     * Snapshots in replay order; the seek bar range and the label are both derived from its size.
     */
    private ModelList models;
    private Controller controller;
    private Viewer viewer;

    /**
     * Set from an executor task when an animated move throws; the next next-step click reads it,
     * takes a plain snapshot change instead and clears it.
     */
    private boolean replayError;

    private ViewerFactory viewerFactory;

    private ControllerFactory controllerFactory;

    private PlayerInfo playerInfo;

    private ReportManager reportManager;

    /**
     * Created in onCreate and passed to the viewer factory; runWhenExecutorIdle polls the same
     * instance to know when queued animation work has finished.
     */
    private AndroidExecutor executor;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportManager = ((GameApplication) getApplication()).getReportManager();

        // A FrameLayout lets the overlay and the game view occupy the same full-screen area.
        setContentView(view = new FrameLayout(this));

        overlay = new LinearLayout(this);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // empty view that fills the space between the progress bar and the buttons
        TextView whiteSpace = new TextView(this);
        // Zero size with weight 1 makes this view take all the leftover height, pushing the button
        // bar to the bottom below the progress bar.
        whiteSpace.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));

        buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        Drawable board = getResources().getDrawable(R.drawable.g4a_border_darker_inner);
        buttonBar.setBackgroundDrawable(board);

        Rect boardPadding = new Rect();
        board.getPadding(boardPadding);
        buttonBar.setPadding(boardPadding.left, boardPadding.top, boardPadding.right / 2, boardPadding.bottom / 2);

        Resources resources = getResources();
        int padding = ResourceLoader.getPixels(resources, 20);

        progress = new SeekBar(this);
        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        progressLayoutParams.leftMargin = padding;
        progressLayoutParams.rightMargin = padding;
        progressLayoutParams.topMargin = padding;

        Drawable progressDraw = resources.getDrawable(R.drawable.g4a_replay_progress);
        progress.setProgressDrawable(progressDraw);
        progress.setLayoutParams(progressLayoutParams);
        progress.setOnSeekBarChangeListener(this);

        frameLabel = new TextView(this);
        frameLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                .14f));
        frameLabel.setTextSize(18);
        frameLabel.setGravity(Gravity.CENTER);
        frameLabel.setTextColor(0xffffffff);

        first = createButton("|<");
        first.setId(R.id.g4a_replayFirst);
        last = createButton(">|");
        last.setId(R.id.g4a_replayLast);
        prevPage = createButton("<<");
        prevPage.setId(R.id.g4a_replayPrevPage);
        nextPage = createButton(">>");
        nextPage.setId(R.id.g4a_replayNextPage);
        prevStep = createButton("<");
        prevStep.setId(R.id.g4a_replayPrevStep);
        nextStep = createButton(">");
        nextStep.setId(R.id.g4a_replayNextStep);

        buttonBar.addView(first);
        buttonBar.addView(prevPage);
        buttonBar.addView(prevStep);
        buttonBar.addView(frameLabel);
        buttonBar.addView(nextStep);
        buttonBar.addView(nextPage);
        buttonBar.addView(last);

        close = new Button(this);
        close.setId(R.id.g4a_replayClose);
        close.setTextSize(18);
        close.setText("X");
        close.setOnClickListener(this);
        LinearLayout.LayoutParams crossLayout = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, .14f);
        crossLayout.leftMargin = padding;
        close.setLayoutParams(crossLayout);
        buttonBar.addView(close);

        overlay.addView(progress);
        overlay.addView(whiteSpace);
        overlay.addView(buttonBar);

        view.addView(overlay);

        models = reportManager.getModels();
        // Replay starts at the newest snapshot; an empty list gives -1, which the check below
        // handles.
        snapshotIndex = models.size() - 1;

        GameApplication application = getGameApplication();

        viewerFactory = application.createViewerFactory(this, executor = new AndroidExecutor());
        controllerFactory = application.getHumanControllerFactory();

        Principal principal = application.getLoginManager().getPrincipal();
        playerInfo = new PlayerInfo(principal.getDisplayName(), principal.getUserId(), false);

        // With no snapshots, updateView would have no model to fetch, so only the buttons are
        // updated: with index -1 and size 0, both atStart (-1 <= 0) and atEnd (-1 >= -1) are true,
        // and every navigation button is disabled.
        if (snapshotIndex >= 0) {
            updateAll();
        } else {
            updateButtons();
            progress.setEnabled(false);
        }
    }

    private Button createButton(String name) {
        Button theButton;

        theButton = new Button(this);
        theButton.setTextSize(18);
        theButton.setText(name);

        theButton.setOnClickListener(this);
        // Zero width with weight 0.14 makes the buttons split the bar's width by weight rather
        // than by the width of their text.
        theButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
                0.14f));

        return theButton;
    }

    @Override
    protected void setGameView(View view) {
        gameView = view;
        // Adding the view at index 0 keeps it beneath the overlay, which was added earlier.
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        this.view.addView(view, 0);
    }

    /**
     * Requires snapshotIndex to be a valid index. The previous view, viewer and controller are
     * disposed before new ones are built for the current snapshot, always from seat 0 with the
     * local player's info, so only one viewer is live at a time.
     */
    private void updateView() {
        GameModel model = models.get(snapshotIndex);
        if (gameView != null) {
            view.removeView(gameView);
            gameView = null;
        }
        if (viewer != null) {
            viewer.dispose();
            viewer = null;
        }
        if (controller != null) {
            controller.dispose();
            controller = null;
        }
        viewer = viewerFactory.createViewer(model, 0, playerInfo);
        controller = controllerFactory.createController(new PassiveControllerContext(model, 0, viewer));
        view.invalidate();
    }

    private void updateProgress() {
        // A maximum of size - 1 maps progress values one to one onto snapshot indices: 5 snapshots
        // give a range of 0 to 4.
        progress.setMax(models.size() - 1);
        progress.setProgress(snapshotIndex);
    }

    void updateButtons() {
        // With 5 snapshots, index 0 disables the three backward buttons and index 4 disables the
        // three forward ones; a single snapshot disables all six.
        boolean atStart = snapshotIndex <= 0;
        boolean atEnd = snapshotIndex >= models.size() - 1;
        first.setEnabled(!atStart);
        prevPage.setEnabled(!atStart);
        prevStep.setEnabled(!atStart);
        last.setEnabled(!atEnd);
        nextPage.setEnabled(!atEnd);
        nextStep.setEnabled(!atEnd);
    }

    private void updateLabel() {
        // Shows a one-based position: index 2 of 5 snapshots reads "3/5".
        frameLabel.setText((snapshotIndex + 1) + "/" + models.size());
    }

    @Override
    public void onClick(View v) {

        if (v == close) {
            finish();
            return;
        }

        // The buttons stay disabled until updateButtons runs, either through updateAll or through
        // the idle callback after an animated step.
        disableAll();

        int maxIndex = models.size() - 1;
        int index = snapshotIndex;
        // A page is a tenth of the replay, but at least 4 steps: 101 snapshots give 100 / 10 = 10,
        // while 21 snapshots give 20 / 10 = 2, raised to 4.
        int pageSize = Math.max(4,  maxIndex / 10);
        if (v == first) {
            index = 0;
        } else if (v == last) {
            index = models.size() - 1;
        } else if (v == prevStep) {
            index = Math.max(0, index - 1);
        } else if (v == nextStep) {
            if (!replayError) {
                try {
                    animateNextMove();
                    return;
                } catch (Exception e) {
                    // animation failed; the snapshot stays unchanged
                    e.printStackTrace();
                }
            } else {
                // After a failed animation the next step rebuilds the view from the following
                // snapshot instead of animating, and clears the error flag.
                index = Math.min(maxIndex, index + 1);
                replayError = false;
            }
        } else if (v == prevPage) {
            index = Math.max(0, index - pageSize);
        } else if (v == nextPage) {
            index = Math.min(maxIndex, index + pageSize);
        }
        changeSnapshot(index);
    }

    private void animateNextMove() {
        // At the last snapshot toIndex equals snapshotIndex and the method does nothing.
        int toIndex = Math.min(models.size() - 1, snapshotIndex + 1);
        if (toIndex != snapshotIndex) {
            final GameModel fromModel = models.get(snapshotIndex);
            final GameModel toModel = models.get(toIndex);
            PlayerMove fromMove = fromModel.getLastMove();
            final PlayerMove move = toModel.getLastMove();
            // Animates only when the target snapshot has a last move that differs from the
            // source's and the source is in the MOVE stage; every other case falls through to a
            // full rebuild below.
            if (move != null && (fromMove == null || !fromMove.equals(move)) && fromModel.getStage() == Stage.MOVE) {
                // deliver move animated only
                controller.getControllerContext().changeGameModel(toModel);
                if (viewer instanceof GameModelChangeAware) {
                    ((GameModelChangeAware) viewer).changeGameModel(toModel);
                }

                StageCounter fromCounter = fromModel.getPublicModel().getStageCounter();
                StageCounter toCounter = toModel.getPublicModel().getStageCounter();
                // A change of round between the two snapshots is reported to the controller as
                // ROUND_END, provided it listens for lifecycle events.
                if (fromCounter.getRound() != toCounter.getRound()) {
                    // we need to signal the end of the round
                    if (controller instanceof LifecycleListener) {
                        ((LifecycleListener) controller).stageTransitionOccurred(StageTransition.ROUND_END);
                    }
                }

                // Captured so that the queued tasks act on this viewer even if the field is
                // replaced before they run.
                final Viewer theViewer = viewer;
                // Two tasks are queued in order: first the moving seat is highlighted, then the
                // move is applied to the viewer.
                executor.execute(new Runnable() {
                    public void run() {
                        final int seat = move.getSeat();
                        if (theViewer instanceof CurrentPlayerAware) {
                            // signal current player
                            ((CurrentPlayerAware) theViewer).showCurrentPlayer(seat);
                        }
                    }
                });

                executor.execute(new Runnable() {
                    public void run() {
                        int seat = move.getSeat();
                        try {
                            // The viewer is used as the MoveHandler; any exception here, including
                            // a failed cast, marks the replay with signalError.
                            move.getMove().handle(seat, (MoveHandler) theViewer);
                        } catch (Exception e) {
                            e.printStackTrace();
                            signalError();
                        }
                    }
                });

                // The cursor, label and progress bar move to the target at once, while the
                // animation may still be running.
                snapshotIndex = toIndex;
                updateLabel();
                updateProgress();

                // The buttons are re-enabled only after the queued animation and the sprites have
                // finished.
                runWhenExecutorIdle(new Handler(), new Runnable() {
                    public void run() {
                        updateButtons();
                    }});
                return;
            }

            // if we didn't return so far, we do a crisp change
            changeSnapshot(toIndex);
        }
    }

    void signalError() {
        replayError = true;
    }

    /**
     * Checks 100 ms after the call, then every 100 ms, until the executor is idle and no sprite is
     * animating, and then runs the task on the handler's thread. Requires the current viewer to be
     * a GameViewer.
     */
    public void runWhenExecutorIdle(Handler handler, final Runnable task) {
        final SpriteManager spriteManager = ((GameViewer) viewer).getSpriteManager();
        final AndroidExecutor theExecutor = executor;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (theExecutor.isIdle() && !spriteManager.isAnimating()) {
                    task.run();
                } else {
                    // retry in 100ms
                    handler.postDelayed(this, 100L);
                }
            }
        }, 100L);
    }

    void changeSnapshot(int nextIndex) {
        // Choosing the current index again does nothing, so nothing is rebuilt.
        if (nextIndex != snapshotIndex) {
            snapshotIndex = nextIndex;
            updateAll();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing here
    }

    /*
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
     * .widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // do nothing here
    }

    /*
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch
     * (android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar is applied only when the touch is released, so dragging does not rebuild
        // the viewer for every intermediate value.
        changeSnapshot(seekBar.getProgress());
    }

    public void disableAll() {
        first.setEnabled(false);
        prevPage.setEnabled(false);
        prevStep.setEnabled(false);
        last.setEnabled(false);
        nextPage.setEnabled(false);
        nextStep.setEnabled(false);
    }

    /**
     * Refreshes the label, buttons, progress bar and game view from snapshotIndex, which must be a
     * valid index.
     */
    public void updateAll() {
        updateLabel();
        updateButtons();
        updateProgress();
        updateView();
    }
}
