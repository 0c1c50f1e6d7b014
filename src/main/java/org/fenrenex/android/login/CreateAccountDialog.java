/*
 * Shows the form for registering a new account and, once the input passes validation, hands the
 * request to a LoginTask aimed at the store's create URL. The constructor builds the views,
 * attaches input filters and fills the fields from the static LoginTask.lastUser, lastPassword and
 * lastEmail values. For the email it falls back to an address read from the device accounts.
 * onClick checks the input in a fixed order and shows an alert for the first failure. A cancel
 * reports CREATE_CANCELLED to the play state machine.
 */
package org.fenrenex.android.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Array;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayFSM;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.view.FenreNexAlertDialog;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.login.authentication.PrincipalImpl;

public class CreateAccountDialog extends FenreNexDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private final GamePlayFSM fsm;

    private final GameStoreClient gameStoreClient;

    private final EditText nameField;

    private final EditText passwordField;

    private final EditText emailField;

    private final CheckBox termsBox;

    private final TextView termsLabel;

    private final Button createButton;

    private final Button cancelButton;

    private Dialog dialog;

    public CreateAccountDialog(FenreNexActivity activity, GamePlayFSM fsm, GameStoreClient gameStoreClient) {
        super(activity, android.R.style.Theme_Panel);
        this.fsm = fsm;
        this.gameStoreClient = gameStoreClient;
        // The layout has to be set before the findViewById calls below, because they look views up
        // in this content.
        setContentView(R.layout.g4a_create_account);
        nameField = (EditText) findViewById(R.id.g4a_createAccountName);
        passwordField = (EditText) findViewById(R.id.g4a_createAccountPassword);
        emailField = (EditText) findViewById(R.id.g4a_createAccountEmail);
        termsBox = (CheckBox) findViewById(R.id.g4a_createAccountAcceptTerms);
        termsLabel = (TextView) findViewById(R.id.g4a_createAccountAcceptTermsLabel);
        // Tapping the terms label opens the terms text. The checkbox itself only keeps its checked
        // state.
        termsLabel.setOnClickListener(this);
        createButton = (Button) findViewById(R.id.g4a_createButton);
        cancelButton = (Button) findViewById(R.id.g4a_cancelButton);
        createButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Username filter that also rejects '@', so a name typed here cannot look like an email
        // address.
        nameField.setFilters(new InputFilter[] { new LoginFilter.UsernameFilterGeneric() {
            @Override
            public boolean isAllowed(char c) {
                if (c == '@') {
                    return false;
                }
                return super.isAllowed(c);
            }
        } });
        passwordField.setFilters(new InputFilter[] { new LoginFilter.PasswordFilterGMail() });

        // These static values are written in onClick on every create attempt, so a user who
        // reopens the dialog after an error finds their earlier input again.
        if (LoginTask.lastUser != null) {
            nameField.setText(LoginTask.lastUser);
        }

        if (LoginTask.lastPassword != null) {
            passwordField.setText(LoginTask.lastPassword);
        }

        if (LoginTask.lastEmail != null) {
            emailField.setText(LoginTask.lastEmail);
        } else {
            // Used only when no email was entered before. getEmailAddress returns "" if it finds
            // nothing, so the field is then left empty.
            emailField.setText(getEmailAddress());
        }

        // Both the cancel button (through cancel()) and the back key end up in onCancel. The
        // dismiss() on successful submit does not.
        setOnCancelListener(this);
    }

    /**
     * Tries to read the email address of the phone via reflection.
     * 
     * @return empty string if not found
     */
    private String getEmailAddress() {
        try {
            // Goes through AccountManager.get(context).getAccounts() by reflection. Any failure in
            // the chain, including a missing GET_ACCOUNTS permission, lands in the catch block.
            Class<?> accountManagerClass = Class.forName("android.accounts.AccountManager");
            Object accountManager = accountManagerClass.getMethod("get", Context.class).invoke(null, getContext());
            Object accountList = accountManager.getClass().getMethod("getAccounts").invoke(accountManager);
            if (accountList != null) {
                int n = Array.getLength(accountList);
                for (int i = 0; i < n; i++) {
                    Object account = Array.get(accountList, i);
                    String name = (String) account.getClass().getField("name").get(account);
                    // Returns the first account name containing '@'. For accounts named "work" and
                    // "x@y" the result is "x@y". If no name matches, the loop ends and "" is
                    // returned.
                    if (name.contains("@")) {
                        return name;
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("Warning: could not get email account, maybe permission GET_ACCOUNTS is missing?");
        }
        return "";
    }

    public void onClick(View view) {
        if (view == termsLabel) {
            showTerms();
        } else if (view == createButton) {
            // Clicks made while the state machine is in any state other than CREATE_ACCOUNT do
            // nothing.
            if (fsm.isInState(PlayState.CREATE_ACCOUNT)) {
                String name = nameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                // The values are stored before validation, so they are kept even when a check
                // below fails.
                LoginTask.lastUser = name;
                LoginTask.lastPassword = password;
                LoginTask.lastEmail = email;

                Resources resources = getContext().getResources();
                // Checks run in this order and stop at the first failure: name empty, name length,
                // password empty, password length, easy password, email empty, email without '@',
                // terms unchecked. A name that passes but a password equal to it reports only "too
                // easy".
                if (name.equals("")) {
                    error(resources.getString(R.string.g4a_createAccountMissingName));
                } else if (name.length() < PrincipalImpl.MIN_NAME_LENGTH || name.length() > PrincipalImpl.MAX_NAME_LENGTH) {
                    error(resources.getString(R.string.g4a_createAccountNameLength, PrincipalImpl.MIN_NAME_LENGTH, PrincipalImpl.MAX_NAME_LENGTH));
                } else if (password.equals("")) {
                    error(resources.getString(R.string.g4a_createAccountMissingPassword));
                } else if (password.length() < PrincipalImpl.MIN_PWD_LENGTH || password.length() > PrincipalImpl.MAX_PWD_LENGTH) {
                    error(resources.getString(R.string.g4a_createAccountPasswordLength, PrincipalImpl.MIN_PWD_LENGTH, PrincipalImpl.MAX_PWD_LENGTH));
                } else if (isEasyPassword(name, password)) {
                    error(resources.getString(R.string.g4a_createAccountPasswordTooEasy));
                } else if (email.equals("")) {
                    error(resources.getString(R.string.g4a_createAccountMissingEmail));
                } else if (!email.contains("@")) {
                    error(resources.getString(R.string.g4a_createAccountInvalidEmail, email));
                } else if (!termsBox.isChecked()) {
                    error(resources.getString(R.string.g4a_createAccountTermsUnchecked));
                } else {
                    // dismiss() rather than cancel(), so onCancel does not fire and no
                    // CREATE_CANCELLED event is sent while the create request runs.
                    dismiss();
                    String title = resources.getString(R.string.g4a_createAccountProgressTitle);
                    String message = resources.getString(R.string.g4a_createAccountProgressMessage, name);
                    new LoginTask(fsm, gameStoreClient, gameStoreClient.getCreateUrl()).execute(AccountType.FENRENEX, name, password, null, email, title,
                        message);
                }
            }
        } else if (view == cancelButton) {
            cancel();
        }

    }

    /**
     * Returns true when the password equals the username or is a prefix of one of two fixed
     * sequences. The password has already passed the length checks when this runs.
     */
    private boolean isEasyPassword(String username, String password) {
        if (username.equals(password)) {
            return true;
        }
        // For example "12345" is a prefix and is rejected, while "1234567890" is longer than the
        // sequence and passes this check.
        if ("123456789".startsWith(password)) {
            return true;
        }
        if ("abcdefghij".startsWith(password)) {
            return true;
        }
        return false;
    }

    private void showTerms() {
        HelpDialog.showTip(getActivity(), R.string.g4a_termsTitle, "terms").show();
    }

    /**
     * A one-button alert; the single button is labelled with the close text.
     */
    private void error(String errorMessage) {
        FenreNexAlertDialog dialog = new FenreNexAlertDialog(getActivity(), 1);
        dialog.setTitle(R.string.g4a_createAccountError);
        dialog.setMessage(errorMessage);
        dialog.setButtonText(0, R.string.g4a_closeButton);
        dialog.show();
    }

    @Override
    protected void onStop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Passes the state this dialog belongs to together with the event, so the state machine can
     * match the cancel to CREATE_ACCOUNT.
     */
    public void onCancel(DialogInterface dialog) {
        fsm.event(PlayState.CREATE_ACCOUNT, PlayEvent.CREATE_CANCELLED);
    }

}
