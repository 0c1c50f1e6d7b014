package org.fenrenex.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.fenrenex.android.play.AppDriver;
import org.fenrenex.android.report.ReplayActivity;
import org.fenrenex.gamestore.server.GameStoreStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

/**
 * The launcher started with a scenario and the URL of the game-store stand-in: the scenario runner
 * reports the scenario's events to the scenario web-app beside it and checks each screenshot
 * against the web-app's copy; a screenshot that differs aborts the scenario.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "org.fenrenex.android.sprite")
public class ScenarioWebAppTest {

    /** Waits for the dealt game and checks the table's screenshot. */
    public static class TableScreenshot extends DroidScenario {

        @Override
        public void run() {
            waitForGame();
            checkScreenshot("table");
        }
    }

    @Test
    public void reportsEventsAndScreenshotsAndADifferingScreenshotAbortsTheScenario() throws Exception {
        GameStoreStandIn webApp = new GameStoreStandIn(0).start();
        Intent intent = launch(TableScreenshot.class, webApp);
        AppDriver app = new AppDriver(intent).startPlaying();
        AppDriver.runUntil(app.activity::isFinishing);
        assertTrue(app.activity.isFinishing());
        assertEquals(List.of("STARTED", "FINISHED"), events(webApp));
        assertEquals(List.of("table.png", "final.png"), List.copyOf(webApp.getScreenshots().keySet()));
        assertTrue(webApp.getScreenshots().get("table.png").length > 0);
        app.controller.pause().stop().destroy();

        // the web-app now holds other screenshots under those names
        webApp.getScreenshots().replaceAll((name, shot) -> new byte[] { 1 });
        app = new AppDriver(intent).startPlaying();
        AppDriver.runUntil(() -> events(webApp).size() == 4);
        assertEquals(List.of("STARTED", "FINISHED", "STARTED", "ABORTED"), events(webApp));
        GameStoreStandIn.Request aborted = webApp.getRequests().get(webApp.getRequests().size() - 1);
        assertTrue(aborted.parts().get("url").text()
                .contains("AssertionError: Screenshot table.png failed the web-app's check: false"));
        assertFalse(app.activity.isFinishing());
        webApp.stop();
    }

    /** Waits for the dealt game, then for the replay screen that the test opens. */
    public static class ReplayWait extends DroidScenario {

        @Override
        public void run() {
            waitForGame();
            waitForActivity(ReplayActivity.class);
        }
    }

    @Test
    public void theScenarioSeesTheActivityThatComesToTheFront() throws Exception {
        GameStoreStandIn webApp = new GameStoreStandIn(0).start();
        AppDriver app = new AppDriver(launch(ReplayWait.class, webApp)).startPlaying();
        AppDriver.runUntil(() -> events(webApp).contains("STARTED"));
        app.controller.pause();
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class).setup().get();
        AppDriver.runUntil(replay::isFinishing);
        assertEquals(List.of("STARTED", "FINISHED"), events(webApp));
        webApp.stop();
    }

    /** The launcher's intent that runs the scenario and reports to the web-app. */
    static Intent launch(Class<? extends DroidScenario> scenario, GameStoreStandIn webApp) {
        return new Intent().putExtra("SCENARIO", scenario.getName()).putExtra("URL", webApp.getBaseUrl());
    }

    static List<String> events(GameStoreStandIn webApp) {
        return webApp.getRequests().stream().filter(r -> r.endpoint().equals("event"))
                .map(r -> r.parts().get("event").text()).toList();
    }
}
