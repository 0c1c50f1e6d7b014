/*
 * ScenarioActivity is built through Robolectric with the extras a harness would pass, naming one
 * of the two scenarios declared here by class name. OneMove deals a full game and has the seat
 * holding the initiative play a single card chosen by an easy Sparrow robot, and FailedCheck fails
 * its own check without dealing. Each test runs the main looper until the activity finishes, then
 * reads the result code and the KEY_RESULT text from the activity's shadow. The successful run
 * also checks the done file and the screenshot files whose names come from the pattern and the
 * marks.
 */
package org.fenrenex.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;

import org.fenrenex.android.activity.ScenarioActivity;
import org.fenrenex.android.games.spite.AndroidSpiteViewer;
import org.fenrenex.android.games.spite.SpiteTable;
import org.fenrenex.android.play.AppDriver;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.test.GameScenario;
import org.fenrenex.game.test.LocalScenarioPlayer;
import org.fenrenex.games.card.spite.SpiteConfig;
import org.fenrenex.games.card.spite.SpiteDifficulty;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.robot.Sparrow;
import org.fenrenex.util.SoftwareVersion;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

/**
 * ScenarioActivity, started with its extras as a test harness would start it, runs the named game
 * scenario on its table, takes the screenshots asked for and answers with the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "org.fenrenex.android.sprite")
public class ScenarioActivityTest {

    /**
     * Deals a game between two scenario players; the first to move plays a robot's card, which the
     * game must accept.
     */
    public static class OneMove extends GameScenario {

        public OneMove() throws ParseException {
            // The constructor is public and takes no arguments, because the scenario reaches the
            // activity only as a class name in the intent; a ParseException from the version
            // string is passed on.
            super(new SpiteConfig(new SoftwareVersion("1.9.6")));
        }

        @Override
        public void runScenario() {
            startFullGame();
            // waitForInitiative blocks until a seat may move; its seat then picks the player whose
            // model the robot reads.
            int seat = waitForInitiative().getSeat();
            SpiteModel model = (SpiteModel) getPlayer(seat).getModel();
            move(seat, new Sparrow(model, seat, SpiteDifficulty.EASY).getMove());
            // The move must have been accepted; any other result fails the scenario and would turn
            // the activity's answer into a failure.
            assertEquals(MoveResult.SUCCESS, ((LocalScenarioPlayer) getPlayer(seat)).getLastMoveResult());
            stopGame();
        }
    }

    /** A scenario whose own check fails. */
    public static class FailedCheck extends OneMove {

        /**
         * The implicit super() call gives it the same config as OneMove, but its run never deals a
         * game.
         */
        public FailedCheck() throws ParseException {
        }

        @Override
        public void runScenario() {
            // This failed check produces the "Expected 1, got 2" text that the failing test
            // expects at the end of the result.
            assertEquals(1, 2);
        }
    }

    /**
     * A new folder for each test, so screenshots and done files from earlier runs can't satisfy
     * the checks.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsTheNamedScenarioAndAnswersWithItsResult() throws Exception {
        File dir = folder.getRoot();
        // With the marks "move,end" and the pattern's {mark} and {count}, the first shot of each
        // mark is named shot-move-1.png and shot-end-1.png, as checked below; the finish flag is
        // passed as the string "true".
        Intent intent = new Intent().putExtra(ScenarioActivity.KEY_SCENARIO, OneMove.class.getName())
                .putExtra(ScenarioActivity.KEY_SCREENSHOT_FILE, dir + "/shot-{mark}-{count}.png")
                .putExtra(ScenarioActivity.KEY_SCREENSHOT_WHEN, "move,end")
                .putExtra(ScenarioActivity.KEY_TOUCH_WHEN_DONE, dir + "/done.txt")
                .putExtra(ScenarioActivity.KEY_FINISH_WHEN_DONE, "true");
        ActivityController<ScenarioActivity> controller = Robolectric.buildActivity(ScenarioActivity.class, intent).setup();
        ScenarioActivity activity = controller.get();
        // AppDriver.showFrames is called before the run so that the window draws its frames while
        // the scenario plays and the screenshots are taken.
        AppDriver.showFrames(activity);
        // The run ends only because the finish flag makes the activity finish once the scenario is
        // done.
        AppDriver.runUntil(activity::isFinishing);

        assertEquals(ScenarioActivity.RESULT_SUCCESS, shadowOf(activity).getResultCode());
        String result = shadowOf(activity).getResultIntent().getStringExtra(ScenarioActivity.KEY_RESULT);
        assertTrue(result, result.startsWith("Scenario finished in "));
        // The touched file's first line must hold exactly the text returned in the result intent.
        assertEquals(result, Files.readAllLines(new File(dir, "done.txt").toPath()).get(0));
        SpiteTable table = ((AndroidSpiteViewer) activity.getViewer()).getTable();
        assertTrue(table.isShown() && table.getWidth() > 0);
        assertTrue(new File(dir, "shot-move-1.png").length() > 0);
        assertTrue(new File(dir, "shot-end-1.png").length() > 0);
        // Android then takes the finished activity down
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedCheckAnswersFailedWithItsMessage() throws Exception {
        // Only the finish flag is set here, so no screenshots or done file are written.
        Intent intent = new Intent().putExtra(ScenarioActivity.KEY_SCENARIO, FailedCheck.class.getName())
                .putExtra(ScenarioActivity.KEY_FINISH_WHEN_DONE, "true");
        ScenarioActivity activity = Robolectric.buildActivity(ScenarioActivity.class, intent).setup().get();
        AppDriver.runUntil(activity::isFinishing);

        assertEquals(ScenarioActivity.RESULT_FAILED, shadowOf(activity).getResultCode());
        String result = shadowOf(activity).getResultIntent().getStringExtra(ScenarioActivity.KEY_RESULT);
        // The result is passed as the assertion message, so a mismatch prints what the activity
        // actually answered.
        assertTrue(result, result.startsWith("Scenario failed in ") && result.endsWith("Expected 1, got 2"));
    }
}
