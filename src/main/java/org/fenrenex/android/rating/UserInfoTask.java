package org.fenrenex.android.rating;

import android.os.AsyncTask;

import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.gamestore.client.GameStoreClient;

/**
 * Helper task for retrieving user info for a given variant from the game
 * store server.
 */
public class UserInfoTask extends AsyncTask<Void, Void, UserInfo> {
	/**
	 * Callbacks are delivered by onPostExecute, which AsyncTask runs on the UI thread, so
	 * listeners may touch views directly.
	 */
	public interface Listener {
		/**
		 * Is called when the user info was successfully received from the server.
		 * 
		 * @param userInfo User info structure describing user's rating and ranking on
		 *            the server.
		 */
		public void userInfoReceived(UserInfo userInfo);

		/**
		 * Is called when user info could not be retrieved from the server.
		 */
		public void userInfoRequestFailed();
	}

	private final GameStoreClient gameStoreClient;

	private final int userId;

	private final long variantId;

	private final Listener listener;

	public UserInfoTask(GameStoreClient gameStoreClient, int userId, long variantId, Listener listener) {
		this.gameStoreClient = gameStoreClient;
		this.userId = userId;
		this.variantId = variantId;
		this.listener = listener;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		// This runs on a background thread. A null result is the only failure signal that
		// onPostExecute checks for.
		return gameStoreClient.retrieveUserInfo(userId, variantId);
	}

	@Override
	protected void onPostExecute(UserInfo userInfo) {
		// A null result from retrieveUserInfo is reported as a failure. Any non-null UserInfo
		// counts as success.
		if (userInfo == null)
			listener.userInfoRequestFailed();
		else
			listener.userInfoReceived(userInfo);
	}
}
