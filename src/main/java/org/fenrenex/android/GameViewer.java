/*
 * Base viewer that runs the end-of-game sequence on the throttled executor and gives subclasses
 * hooks around the end-game dialog. gameEnded queues the optional pre-dialog work and then the
 * dialog itself. Showing the dialog pauses the executor. Dismissing it calls doPostEndGameDialog,
 * which runs the subclass hook and resumes the executor.
 */
package org.fenrenex.android;

import android.content.DialogInterface;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.report.CrashExceptionHandler;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.viewer.Viewer;

public abstract class GameViewer implements Viewer
{
    private final FenreNexActivity act;

    private final ThrottledExecutor exec;

    public GameViewer(FenreNexActivity activity,
	    ThrottledExecutor throttledExecutor)
    {
	super();
	this.act = activity;
	this.exec = throttledExecutor;
    }

    public FenreNexActivity getActivity()
    {
	return act;
    }

    public ThrottledExecutor getExecutor()
    {
	return exec;
    }

    public void gameEnded(boolean fromMove)
    {
	final GamePreferences prefs = act.getGameApplication()
		.getPreferences();
	// When the game did not end from a move, the pre-dialog hook and the suspend delay are queued
	// ahead of the dialog task.
	if (!fromMove) {
	    exec.execute(new Runnable() {
		@Override
		public void run()
		{
		    preEndGameDialog();
		    suspend(prefs.getGameDelayMillis());
		}
	    });
	}
	GameApplication gameApplication = act.getGameApplication();
	GameModel gameModel = gameApplication.getGameModel();
	Stage gameStage = gameModel != null ? gameModel.getTargetStage()
		: Stage.GAME;
	// Relies on the declaration order of Stage: the value is true when the target stage is MATCH
	// or comes before it. Without a model, the target counts as GAME.
	final boolean endMatch = gameStage.compareTo(Stage.MATCH) <= 0;
	exec.execute(new Runnable() {

	    @Override
	    public void run()
	    {
		FenreNexDialog dialog = act.getGameApplication()
			.createEndGameDialog(act, endMatch);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    @Override
		    public void onDismiss(final DialogInterface dialog)
		    {
			doPostEndGameDialog();
		    }
		});
		// Paused just before the dialog shows. doPostEndGameDialog, which runs on dismiss, resumes
		// the executor, so each dialog pairs one pause with one resume.
		exec.pause();
		dialog.show();
	    }
	});

	// Runs immediately on the calling thread rather than through the executor.
	if (endMatch && gameApplication.autoSendMatchReport()) {
	    CrashExceptionHandler.submitAutomaticReport(getActivity(),
		    "Match", "Automatic match report", "");
	}
    }

    protected void preEndGameDialog()
    {
    }

    protected void postEndGameDialog()
    {
    }

    protected void doPostEndGameDialog()
    {
	postEndGameDialog();
	// The executor resumes only after the subclass hook has run.
	exec.resume();
    }

    public void displayPreferencesChanged()
    {
    }

    protected abstract void suspend(int gameDelayMillis);

    public abstract SpriteManager getSpriteManager();
}
