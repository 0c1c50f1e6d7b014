package org.fenrenex.android.play;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.fenrenex.android.R;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;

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
        controller = Robolectric.buildActivity(GamePlayActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Lets the main looper run for the given time, so tasks, animations and delays come due. */
    public void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public FenreNexDialog dialog() {
        return activity.getCurrentDialog();
    }

    public void click(FenreNexDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Closes the first-run help and accepts the default options, until a match is dealt.
     */
    public AppDriver startPlaying() {
        for (int i = 0; i < 50 && !activity.getFSM().isInState(PlayState.PLAYING); i++) {
            idle(200);
            FenreNexDialog dialog = dialog();
            if (dialog instanceof HelpDialog) {
                click(dialog, R.id.g4a_closeButton);
            } else if (dialog instanceof GameSettingsDialog) {
                click(dialog, R.id.g4a_acceptButton);
            }
        }
        idle(1000);
        return this;
    }

    public SpiteModel model() {
        return (SpiteModel) activity.getGameRunner().getModel();
    }
}
