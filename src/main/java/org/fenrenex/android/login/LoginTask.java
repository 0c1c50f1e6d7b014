/*
 * Runs one login or account-creation request through GameStoreClient on a background thread and
 * turns the outcome into events for the play state machine. A null result from doInBackground
 * means success and fires LOGGED_IN. Any other string is shown in an error dialog whose accept
 * button fires LOGIN_FAILED, while cancellation fires LOGIN_FAILED with no dialog. The static
 * showError and upgradeClient need no task instance, and they also handle the two-button prompt
 * for an outdated client.
 */
package org.fenrenex.android.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.GamePlayFSM;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.view.FenreNexAlertDialog;
import org.fenrenex.android.view.FenreNexProgressDialog;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.login.authentication.GameRoles;

public class LoginTask extends AsyncTask<Void, Void, String> {

	private final GameStoreClient gameStoreClient;

	public static String lastUser;
	public static String lastPassword;
	public static String lastEmail;

	private final String url;

	private AccountType accountType;

	private String token;

	private String email;

	private String name;

	private String password;

	private final GamePlayFSM fsm;

	private FenreNexProgressDialog progress;

	public LoginTask(GamePlayFSM fsm, GameStoreClient gameStoreClient,
			String url) {
		GameRoles.getRoleManagerInstance();
		this.fsm = fsm;

		this.gameStoreClient = gameStoreClient;
		this.url = url;
	}

	/**
	 * Call this on the main thread and only once per instance, as AsyncTask requires. LOGIN_SENT
	 * fires as soon as the task is queued, before the result reaches onPostExecute.
	 */
	public void execute(AccountType accountType, String user,
			String password, String token, String email, String dialogTitle,
			String dialogMessage) {

		this.accountType = accountType;
		this.name = user;
		this.password = password;
		this.token = token;
		this.email = email;

		GamePlayActivity activity = fsm.getActivity();

		progress = new FenreNexProgressDialog(activity);
		progress.setTitle(dialogTitle);
		progress.setMessage(dialogMessage);
		progress.show();
		execute();

		fsm.event(PlayEvent.LOGIN_SENT);
	}

	@Override
	protected String doInBackground(Void... params) {
		return gameStoreClient.login(url, accountType, name, password, token,
				email);
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		progress.dismiss();

		if (errorMessage == null) {
			handleSuccess();
		} else {
			handleError(fsm, R.string.g4a_loginErrorDialogTitle, errorMessage,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							continueAfterError();
						}
					});

		}
	}

	@Override
	protected void onCancelled() {
		// Closes the progress dialog and goes straight to LOGIN_FAILED without showing an error
		// dialog.
		super.onCancelled();

		progress.dismiss();
		continueAfterError();
	}

	void handleSuccess() {
		// Only LOGGING_IN and CREATING_ACCOUNT get LOGGED_IN; in any other state the success is
		// dropped.
		if (fsm.isInState(PlayState.LOGGING_IN)) {
			fsm.event(PlayEvent.LOGGED_IN);
		} else if (fsm.isInState(PlayState.CREATING_ACCOUNT)) {
			fsm.event(PlayEvent.LOGGED_IN);
		}
	}

	/**
	 * In any other state no dialog appears, so onAccept never runs and no follow-up event fires.
	 */
	static void handleError(GamePlayFSM fsm, int titleResource,
			String errorMessage, DialogInterface.OnClickListener onAccept) {
		if (fsm.isInState(PlayState.LOGGING_IN)) {
			showError(fsm.getActivity(), titleResource, errorMessage, onAccept);
		} else if (fsm.isInState(PlayState.CREATING_ACCOUNT)) {
			showError(fsm.getActivity(), titleResource, errorMessage, onAccept);
		}
	}

	public static void showError(final GamePlayActivity activity,
			int titleResource, String errorMessage,
			final DialogInterface.OnClickListener onAccept) {

		Resources resources = activity.getResources();

		String acceptText = resources.getString(R.string.g4a_acceptButton);
		String closeText = "";

		int nButtons;
		DialogInterface.OnClickListener handler;

		// errorMessage must not be null. Text starting with g4a_ is a string resource name
		// resolved by ResourceLoader. Other text is shown as is, except Conflict, which becomes
		// the account-exists message.
		boolean resourceName = errorMessage.startsWith("g4a_");
		if (resourceName) {
			ResourceLoader resourceLoader = new ResourceLoader(activity);
			String errorText = resourceLoader.getString(errorMessage);
			// This case gets two buttons: 0 opens the store page and 1 closes. Both then call
			// onAccept with which 0, so the caller sees the same outcome either way.
			if (errorMessage.equals("g4a_oldClientVersion")) {
				// Handle this as a special case
				nButtons = 2;
				acceptText = resources.getString(R.string.g4a_updateClient);
				closeText = resources.getString(R.string.g4a_loadMatchErrorOffline);

				handler = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							upgradeClient(activity);
						}
						onAccept.onClick(dialog, 0);
					}
				};
			} else {
				nButtons = 1;
				handler = onAccept;
			}
			errorMessage = errorText;
		} else {
			nButtons = 1;
			handler = onAccept;
			if (errorMessage.equals("Conflict")) {
				errorMessage = resources
						.getString(R.string.g4a_createAccountAlreadyExists);
			}
		}

		FenreNexAlertDialog dialog = new FenreNexAlertDialog(activity,
				nButtons);
		dialog.setTitle(resources.getString(titleResource));
		dialog.setMessage(errorMessage);

		dialog.setButtonText(0, acceptText);
		if (nButtons > 1) {
			dialog.setButtonText(1, closeText);
		}

		dialog.setOnClickListener(handler);
		dialog.show();
	}

	static void upgradeClient(GamePlayActivity activity) {
		// Opens the store page for this app's package with ACTION_VIEW. The flag drops that
		// activity from this task when the task is reset.
		String market = "market://details?id=";
		String packageName = activity.getPackageName();
		String uri = market + packageName;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		activity.startActivity(intent);
	}

	/**
	 * Called after the error dialog is accepted and on cancellation. It fires LOGIN_FAILED only
	 * from LOGGING_IN or CREATING_ACCOUNT.
	 */
	void continueAfterError() {
		if (fsm.isInState(PlayState.LOGGING_IN)) {
			fsm.event(PlayEvent.LOGIN_FAILED);
		} else if (fsm.isInState(PlayState.CREATING_ACCOUNT)) {
			fsm.event(PlayEvent.LOGIN_FAILED);
		}

	}
}
