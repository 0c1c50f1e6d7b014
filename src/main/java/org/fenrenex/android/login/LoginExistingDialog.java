/*
 * Shows the login form for an existing account and starts a LoginTask aimed at the store's login
 * URL. Accounts stored in the LoginManager drive the form. A single stored account is prefilled
 * when no earlier input exists, a tap on the select button lists all stored names, and a long
 * press offers to remove the name currently typed. Earlier input kept in the static
 * LoginTask.lastUser and lastPassword takes priority over stored accounts. Alerts created through
 * the shared dialog field are dismissed in onStop.
 */
package org.fenrenex.android.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.List;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayFSM;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.view.FenreNexAlertDialog;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoginManager;
import org.fenrenex.login.authentication.PrincipalImpl;

public class LoginExistingDialog extends FenreNexDialog implements View.OnClickListener, View.OnLongClickListener, DialogInterface.OnCancelListener {

    private final GamePlayFSM fsm;

    private final GameStoreClient gameStoreClient;

    private final EditText nameField;

    private final EditText passwordField;

    private final Button loginButton;

    private final Button cancelButton;

    private final ImageButton selectAccountButton;

    private final LoginManager loginManager;

    /**
     * Holds the last account list or error alert built here, so onStop can close it if it is still
     * showing.
     */
    private Dialog dialog;

    public LoginExistingDialog(FenreNexActivity activity, GamePlayFSM fsm, GameStoreClient gameStoreClient) {
        super(activity, android.R.style.Theme_Panel);
        this.fsm = fsm;
        this.gameStoreClient = gameStoreClient;
        setContentView(R.layout.g4a_login_existing);
        nameField = (EditText) findViewById(R.id.g4a_loginExistingName);
        passwordField = (EditText) findViewById(R.id.g4a_loginExistingPassword);
        selectAccountButton = (ImageButton) findViewById(R.id.g4a_selectAccount);
        loginButton = (Button) findViewById(R.id.g4a_loginButton);
        cancelButton = (Button) findViewById(R.id.g4a_cancelButton);
        selectAccountButton.setOnClickListener(this);
        selectAccountButton.setOnLongClickListener(this);
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        nameField.setFilters(new InputFilter[] { new LoginFilter.UsernameFilterGeneric() });
        passwordField.setFilters(new InputFilter[] { new LoginFilter.PasswordFilterGMail() });
        loginManager = activity.getGameApplication().getLoginManager();
        // lastUser stays null until a login or create attempt has been made, or until
        // DeleteAccountTask clears it.
        if (LoginTask.lastUser == null) {
            // prefill when exactly one account is stored

            List<String> names = loginManager.getNames();
            // With zero or several stored names nothing is filled in, because no single account
            // can be chosen.
            if (names.size() == 1) {
                String name = names.get(0);
                nameField.setText(name);
                passwordField.setText(loginManager.getPassword(name));
            }
        } else {
            nameField.setText(LoginTask.lastUser);
            // The name is restored even when no password was kept, so the password field may stay
            // empty.
            if (LoginTask.lastPassword != null) {
                passwordField.setText(LoginTask.lastPassword);
            }
        }

        // INVISIBLE keeps the button's space in the layout. It is checked once, so the button
        // stays visible after unregisterName removes the last stored name.
        if (loginManager.getNames().isEmpty()) {
            selectAccountButton.setVisibility(View.INVISIBLE);
        }

        setOnCancelListener(this);
    }

    public void onClick(View view) {
        if (view == selectAccountButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // names is captured final so the click callback maps the chosen index back to the same
            // list that was shown.
            final List<String> names = loginManager.getNames();
            builder.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    fillAccount(names.get(which));
                }
            });
            dialog = builder.show();
        } else if (view == loginButton) {
            // The same length and emptiness checks as account creation, reusing its messages,
            // without the email, terms or easy-password checks. Clicks made outside LOGIN_EXISTING
            // do nothing.
            if (fsm.isInState(PlayState.LOGIN_EXISTING)) {
                String name = nameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                // Stored before validation, so the input survives a failed check and reappears the
                // next time a dialog opens.
                LoginTask.lastUser = name;
                LoginTask.lastPassword = password;

                Resources resources = getContext().getResources();
                if (name.equals("")) {
                    error(resources.getString(R.string.g4a_createAccountMissingName));
                } else if (name.length() < PrincipalImpl.MIN_NAME_LENGTH || name.length() > PrincipalImpl.MAX_NAME_LENGTH) {
                    error(resources.getString(R.string.g4a_createAccountNameLength, PrincipalImpl.MIN_NAME_LENGTH, PrincipalImpl.MAX_NAME_LENGTH));
                } else if (password.equals("")) {
                    error(resources.getString(R.string.g4a_createAccountMissingPassword));
                } else if (password.length() < PrincipalImpl.MIN_PWD_LENGTH || password.length() > PrincipalImpl.MAX_PWD_LENGTH) {
                    error(resources.getString(R.string.g4a_createAccountPasswordLength, PrincipalImpl.MIN_PWD_LENGTH, PrincipalImpl.MAX_PWD_LENGTH));
                } else {
                    startLogin(name, password);
                }
            }
        } else if (view == cancelButton) {
            cancel();
        }
    }

    void fillAccount(String name) {
        String password = loginManager.getPassword(name);
        nameField.setText(name);
        passwordField.setText(password);
    }

    /**
     * Account selector button becomes a remove account button after long
     * click.
     */
    public boolean onLongClick(View view) {
        if (view == selectAccountButton) {
            // The name is compared untrimmed, so a stray space means no match and no prompt is
            // shown.
            final String name = nameField.getText().toString();
            List<String> names = loginManager.getNames();
            if (names.contains(name)) {
                // Button 0 confirms the removal and button 1 only closes the prompt.
                FenreNexAlertDialog dialog = new FenreNexAlertDialog(getActivity(), 2);
                Resources resources = getContext().getResources();
                dialog.setTitle(R.string.g4a_unregisterTitle);
                dialog.setMessage(resources.getString(R.string.g4a_unregisterMessage, name));
                dialog.setButtonText(0, R.string.g4a_unregisterButton);
                dialog.setButtonText(1, R.string.g4a_cancelButton);
                dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            unregisterName(name);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            // Returning true consumes the long press, so a plain click, and with it the account
            // list, does not follow it.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the stored credentials and clears both fields so the removed password is no longer
     * on screen.
     */
    void unregisterName(String name) {
        loginManager.delete(name);
        nameField.setText("");
        passwordField.setText("");
    }

    private void startLogin(String name, String password) {
        // dismiss() rather than cancel(), so onCancel does not send LOGIN_CANCELLED while the
        // login runs.
        dismiss();
        Resources resources = getContext().getResources();
        String title = resources.getString(R.string.g4a_loginProgressTitle);
        String message = resources.getString(R.string.g4a_loginProgressMessage, name);
        // No email is needed to log in, so "" is passed in its place.
        new LoginTask(fsm, gameStoreClient, gameStoreClient.getLoginUrl()).execute(AccountType.FENRENEX, name, password, null, "", title, message);
    }

    private void error(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.g4a_loginExistingError);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.g4a_acceptButton, null);
        // Kept in the dialog field so onStop can close the alert.
        dialog = builder.show();
    }

    public void onCancel(DialogInterface dialog) {
        // Tells the state machine that the cancel came from LOGIN_EXISTING.
        fsm.event(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_CANCELLED);
    }

    @Override
    protected void onStop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }

}
