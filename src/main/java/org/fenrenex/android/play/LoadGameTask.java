/*
 * Fetches one stored game by id from the game store client off the UI thread. On the UI thread it
 * then hands the activity either the game's model and moves, or the failure's message and code.
 */
package org.fenrenex.android.play;

import android.os.AsyncTask;

import org.fenrenex.android.GameApplication;
import org.fenrenex.gamestore.client.LoadGameFailedException;
import org.fenrenex.gamestore.client.LoadResult;

/**
 * An AsyncTask to load a game from the server.
 */
public class LoadGameTask extends AsyncTask<Void, Void, Void>
{
    private final GamePlayActivity activity;

    private final int gameId;

    private LoadGameFailedException exception;

    private LoadResult result;

    public LoadGameTask(GamePlayActivity activity, int gameId)
    {
        super();
        this.activity = activity;
        this.gameId = gameId;
    }

    @Override
    protected Void doInBackground(Void... dummy)
    {
        // Both outcome fields are cleared, so onPostExecute can tell success from failure by the
        // result alone.
        exception = null;
        result = null;

        GameApplication appl = (GameApplication)activity.getApplication();

        try
        {
            result = appl.getGameStoreClient().loadGame(gameId);
        }
        catch (LoadGameFailedException e)
        {
            this.exception = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aDummy)
    {
        // A null result means loadGame threw, so the stored exception supplies the message and
        // code.
        if (result != null)
            activity.loadGameSucceeded(result.getModel(), result.getMoves());
        else
            activity.loadGameFailed(exception.getMessage(), exception.getCode());
    }
}
