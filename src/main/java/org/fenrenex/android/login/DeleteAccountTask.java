/*
 * Deletes the current user's account on the game store in the background. On success, back on the
 * UI thread, it removes the locally stored login for the current name and clears the static
 * LoginTask.lastUser, lastPassword and lastEmail values. It then sends LOGIN_REQUIRED to the play
 * state machine. A failed deletion changes nothing and sends no event.
 */
package org.fenrenex.android.login;

import android.os.AsyncTask;

import org.fenrenex.android.play.GamePlayFSM;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoginManager;

public class DeleteAccountTask extends AsyncTask<Void, Void, Boolean> {

	private final GamePlayFSM fsm;

	private final GameStoreClient gameStoreClient;

	private final LoginManager loginManager;

	public DeleteAccountTask(GamePlayFSM fsm, GameStoreClient gameStoreClient, LoginManager loginManager) {
		this.fsm = fsm;
		this.gameStoreClient = gameStoreClient;
		this.loginManager = loginManager;
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		System.err.println("DeleteAccountTask.doInBackground");
		return gameStoreClient.deleteAccount();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// loginManager.getName() is read only here, after the server call, so the stored entry
		// removed is the one named at that moment.
		if (success == true) {
			loginManager.delete(loginManager.getName());
			LoginTask.lastUser = null;
			LoginTask.lastPassword = null;
			LoginTask.lastEmail = null;
			fsm.event(PlayEvent.LOGIN_REQUIRED);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
