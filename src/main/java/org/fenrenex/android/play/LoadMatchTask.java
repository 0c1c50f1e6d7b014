/*
 * Requests the next match from the game store client in the background while a cancellable
 * progress dialog is shown. start records the request parameters, launches the task and then
 * builds the dialog. The result reaches the activity only if the task was not cancelled and the
 * play state machine is still in DOWNLOADING_MATCH. Cancelling the dialog cancels the task and
 * reports a cancellation failure immediately.
 */
package org.fenrenex.android.play;

import android.content.DialogInterface;
import android.os.AsyncTask;

import org.fenrenex.android.R;
import org.fenrenex.android.view.FenreNexProgressDialog;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoadMatchFailedException;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

public class LoadMatchTask extends AsyncTask<Void, Void, Match>
{
    private long variantId;

    private int seatCount;

    private MatchResult prevResult;

    private GameSeed prevSeed;

    private final GamePlayActivity activity;

    private LoadMatchFailedException exception;

    private boolean forfeit;

    private FenreNexProgressDialog progressDialog;

    public LoadMatchTask(GamePlayActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The fields are written before execute, so the background work sees them. As with any
     * AsyncTask, a second call would fail at execute.
     */
    public void start(long variantId, int seatCount, MatchResult prevResult,
        GameSeed prevSeed, boolean forfeit)
    {
        this.variantId = variantId;
        this.seatCount = seatCount;
        this.prevResult = prevResult;
        this.prevSeed = prevSeed;
        this.forfeit = forfeit;

        execute();

        progressDialog = new FenreNexProgressDialog(activity);

        progressDialog.setTitle(R.string.g4a_loadMatchProgressDialogTitle);

        String message = activity.getResources().getString(
            R.string.g4a_loadMatchProgressDialogMessage);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                // A cancelled task skips onPostExecute, so the failure is reported here instead.
                cancel(true);

                activity.loadMatchFailed(activity.getResources().getString(
                    R.string.g4a_loadMatchCancelled));
            }
        });

        progressDialog.show();
    }

    @Override
    protected Match doInBackground(Void... params)
    {
        this.exception = null;

        GameStoreClient gameStore = activity.getGameApplication().getGameStoreClient();

        try
        {
            Match match = gameStore.loadMatch(variantId, seatCount, prevResult,
                prevSeed, forfeit);

            return match;
        }

        catch (LoadMatchFailedException e)
        {
            // The failure is logged and kept for onPostExecute, and the null return marks it.
            System.err.println("exception during load: " + e.getMessage());
            e.printStackTrace();

            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(org.fenrenex.match.Match result)
    {
        if (isCancelled())
            return;

        if (!activity.getFSM().isInState(PlayState.DOWNLOADING_MATCH))
            // the FSM has moved on, the result is no longer wanted
            return;

        progressDialog.dismiss();

        if (result == null)
        {
            // Without a stored exception, a fixed placeholder message is reported.
            activity.loadMatchFailed(exception == null ? "<unknown error>" : exception
                .getMessage());
        }
        else
        {
            activity.loadMatchSucceeded(result, forfeit);
        }
    };

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        // The dialog may already be closed, for example after the user cancelled it.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
