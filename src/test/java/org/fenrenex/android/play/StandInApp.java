package org.fenrenex.android.play;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.fenrenex.gamestore.server.GameStoreStandIn;

import android.content.Intent;

/**
 * Helpers for tests that run the app against the game-store stand-in: starting it with the URL
 * extra, waiting for background threads.
 */
public final class StandInApp {

    private StandInApp() {
    }

    /** Starts the launcher pointed at the given base URL and plays until a match is dealt. */
    public static AppDriver start(String url) {
        Intent intent = new Intent();
        intent.putExtra("URL", url);
        return new AppDriver(intent).startPlaying();
    }

    /** A base URL on 127.0.0.1 where nothing listens. */
    public static String closedUrl() throws Exception {
        // Starting and stopping a server yields a URL whose port nothing listens on afterwards, so
        // requests to it fail to connect.
        GameStoreStandIn down = new GameStoreStandIn(0).start();
        String url = down.getBaseUrl();
        down.stop();
        return url;
    }

    /** Idles the main looper and sleeps, for at most 10 s, until the condition holds. */
    public static void waitFor(AppDriver app, BooleanSupplier condition) throws InterruptedException {
        // 100 passes of 50 ms looper time plus a 50 ms sleep give at most about 10 s of real time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            app.idle(50);
            Thread.sleep(50);
        }
        // One last idle runs what the background thread posted. The assertion fails the test if
        // the condition never held.
        app.idle(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Whether a thread of that name is still running. */
    public static boolean running(String threadName) {
        // Only names are compared, so any live thread with that name counts.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(threadName));
    }
}
