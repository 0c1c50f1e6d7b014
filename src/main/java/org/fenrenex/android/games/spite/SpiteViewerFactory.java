/*
 * Builds the Android viewer for a Spite game. Each createViewer call makes a new
 * AndroidSpiteViewer from the stored activity and executor, the application's preferences and the
 * given model, and registers it with the activity.
 */
package org.fenrenex.android.games.spite;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.games.card.spite.model.SpiteModel;

/**
 * A factory for Spite game viewers.
 */
public class SpiteViewerFactory implements ViewerFactory<SpiteModel> {

    private final FenreNexActivity activity;
    private final ThrottledExecutor executor;

    public SpiteViewerFactory(FenreNexActivity activity, ThrottledExecutor executor) {
        this.activity = activity;
        this.executor = executor;
    }

    @Override
	public Viewer createViewer(SpiteModel model, int seatId, PlayerInfo playerInfo) {
        GameApplication appl = activity.getGameApplication();
        GamePreferences prefs = appl.getPreferences();
        AndroidSpiteViewer viewer = new AndroidSpiteViewer(activity, prefs, executor, model);
        // The activity receives the viewer before it is returned, so the activity and the caller
        // hold the same instance.
        activity.setViewer(viewer);
        return viewer;
	}
}
