package org.fenrenex.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.play.AppDriver;
import org.fenrenex.android.rating.EndGameDialog;
import org.fenrenex.gamestore.server.GameStoreStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher started with the extra SCENARIO naming AutoplayScenario, and the URL of the
 * game-store stand-in: the scenario runner's robot plays the human seat until the game ends, the
 * end-game dialog reaches the runner and is answered, and the next game is dealt; the scenario's
 * events reach the scenario web-app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "org.fenrenex.android.sprite")
public class AutoplayScenarioTest {

    @Test
    public void robotPlaysTheHumanSeatUntilTheGameEnds() throws Exception {
        GameApplication appl = (GameApplication) RuntimeEnvironment.getApplication();
        // the fastest animations a player can choose, to keep the game short
        appl.getPreferences().setAnimationSpeed(GamePreferences.MAX_ANIMATION_SPEED);
        GameStoreStandIn webApp = new GameStoreStandIn(0).start();
        AppDriver app = new AppDriver(ScenarioWebAppTest.launch(AutoplayScenario.class, webApp)).startPlaying();
        DroidScenarioRunner runner = appl.getScenarioRunner();
        assertTrue(runner.inScenario());

        // nobody touches the table, yet seat 0 plays until the game ends
        AppDriver.showFrames(app.activity);
        AppDriver.runUntil(() -> app.dialog() instanceof EndGameDialog);
        assertTrue(app.model().getPayOffSize(0) < 20);
        assertEquals(1, app.activity.getGameRunner().getMatchResult().getGameCount());
        assertSame(app.dialog(), runner.getCurrentDialog());

        // in autoplay the dialog closes itself, and the next game is dealt
        AppDriver.runUntil(() -> app.dialog() == null && app.model().getPayOffSize(1) == 20);
        assertNull(runner.getCurrentDialog());
        assertEquals(20, app.model().getPayOffSize(0));

        runner.stopScenario();
        AppDriver.runUntil(() -> !scenarioRunning());
        assertFalse(scenarioRunning());
        // the scenario web-app beside the game store heard of the start and of the stop
        assertEquals(List.of("STARTED", "ABORTED"), ScenarioWebAppTest.events(webApp));
        webApp.stop();
    }

    private static boolean scenarioRunning() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(DroidScenarioRunner.class.getName())
                        && frame.getMethodName().equals("run"));
    }
}
