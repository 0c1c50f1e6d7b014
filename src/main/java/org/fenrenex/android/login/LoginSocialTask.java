package org.fenrenex.android.login;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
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

/**
 * Asynchronous task to execute a login request with social providers.
 */
public abstract class LoginSocialTask extends AsyncTask<Void, Void, String> {

    private final GamePlayFSM fsm;

    private final GameStoreClient gameStoreClient;

    /**
     * Created and shown in execute(AccountType, String). onPostExecute and onCancelled dismiss it,
     * so the task must be started through that overload.
     */
    private FenreNexProgressDialog progress;

    private AccountType accountType;

    private String accountName;

    public LoginSocialTask(GamePlayFSM fsm, GameStoreClient gameStoreClient) {
        GameRoles.getRoleManagerInstance();
        this.fsm = fsm;
        this.gameStoreClient = gameStoreClient;
    }

    /**
     * Must be called on the UI thread. It stores the account data for doInBackground, shows a
     * progress dialog naming the account, and then starts the AsyncTask with no arguments.
     */
    public void execute(AccountType accountType, String accountName) {
        this.accountType = accountType;
        this.accountName = accountName;

        FenreNexActivity activity = fsm.getActivity();
        progress = new FenreNexProgressDialog(activity);
        Resources resources = activity.getResources();
        String title = resources.getString(R.string.g4a_loginProgressTitle);
        String message = resources.getString(R.string.g4a_loginProgressMessage, accountName);
        progress.setTitle(title);
        progress.setMessage(message);
        progress.show();

        execute(new Void[0]);
    }

    @Override
    protected String doInBackground(Void... args) {
        try {
            // The subclass supplies the provider token. A null result from loginSocial means
            // success, and any other string is an error message or key.
            String accountToken = getToken();
            String error = gameStoreClient.loginSocial(accountType, accountName, accountToken);
            return error;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception becomes the returned error text, its message if it has one and
            // otherwise its toString, so every failure takes the same error path in onPostExecute.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        progress.dismiss();
        if (error == null) {
            handleSuccess();
        } else {
            handleError(fsm, R.string.g4a_loginErrorDialogTitle, error, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    continueAfterError();
                }
            });
        }
    }

    /**
     * A cancelled task skips onPostExecute, so the progress dialog is closed here and LOGIN_FAILED
     * is sent if the machine is still logging in.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        progress.dismiss();
        continueAfterError();
    }

    void handleSuccess() {
        fsm.event(PlayEvent.LOGGED_IN);
    }

    /**
     * Shows the alert only while the machine is in LOGGING_IN. In any other state nothing is shown
     * and onAccept is never called.
     */
    static void handleError(GamePlayFSM fsm, int titleResourceId, String errorMessage, final DialogInterface.OnClickListener onAccept) {
        if (fsm.isInState(PlayState.LOGGING_IN)) {
            GamePlayActivity activity = fsm.getActivity();
            showError(activity, titleResourceId, errorMessage, onAccept);
        }
    }

    /**
     * Error strings starting with "g4a_" are keys resolved through ResourceLoader.
     * "g4a_oldClientVersion" additionally gets two buttons: update and offline. The text
     * "Conflict" is replaced by the account-already-exists message. Any other text is shown as it
     * is.
     */
    public static void showError(final GamePlayActivity activity, int titleResourceId, String errorMessage, final DialogInterface.OnClickListener onAccept) {
        int buttonCount = 1;

        DialogInterface.OnClickListener pOnAccept = onAccept;

        Resources resources = activity.getResources();
        String buttonText1 = resources.getString(R.string.g4a_acceptButton);
        String buttonText2 = "";
        if (errorMessage.startsWith("g4a_")) {
            ResourceLoader loader = new ResourceLoader(activity);
            String localizedMessage = loader.getString(errorMessage);
            if (errorMessage.equals("g4a_oldClientVersion")) {
                buttonText2 = resources.getString(R.string.g4a_loadMatchErrorOffline);
                buttonText1 = resources.getString(R.string.g4a_updateClient);
                buttonCount = 2;
                // Button 0 starts the client upgrade first. Both buttons then call onAccept with
                // index 0, so the caller sees the same result for either choice.
                pOnAccept = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            LoginTask.upgradeClient(activity);
                        }
                        onAccept.onClick(dialog, 0);
                    }
                };
            }
            errorMessage = localizedMessage;
        } else if (errorMessage.equals("Conflict")) {
            errorMessage = resources.getString(R.string.g4a_createAccountAlreadyExists);
        }
        FenreNexAlertDialog dialog = new FenreNexAlertDialog(activity, buttonCount);
        dialog.setTitle(resources.getString(titleResourceId));
        dialog.setMessage(errorMessage);
        dialog.setButtonText(0, buttonText1);
        if (buttonCount > 1) {
            dialog.setButtonText(1, buttonText2);
        }
        dialog.setOnClickListener(pOnAccept);
        dialog.show();
    }

    /**
     * Checks the state again because the machine may have left LOGGING_IN while the alert was
     * open.
     */
    void continueAfterError() {
        if (fsm.isInState(PlayState.LOGGING_IN)) {
            fsm.event(PlayEvent.LOGIN_FAILED);
        }
    }

    protected abstract String getToken() throws Exception;

}
