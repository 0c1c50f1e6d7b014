/*
 * Writes screen views and events as info lines to the application's logger, held in one static
 * field. initialize must run first, because before it that field is null.
 */
package org.fenrenex.android.analytics;

import org.fenrenex.android.GameApplication;
import org.fenrenex.logging.G4ALogger;

/**
 * Records screen views and events in the application's log.
 */
public class Analytics {

    private static G4ALogger logger;

    public static void initialize(GameApplication application) {
        logger = application.getLogger();
    }

    public static void screenView(String screenName) {
        logger.info("analytics screen: " + screenName);
    }

    /**
     * The parts are joined with slashes exactly as given, so a null label or value prints as
     * "null".
     */
    public static void event(String category, String action, String label, Number value) {
        logger.info("analytics event: " + category + "/" + action + "/" + label + "/" + value);
    }
}
