/*
 * Collects a problem report from the user and sends it to the game store in the background. The
 * form is filled from the logged-in principal and from stored preferences, and it shows the newest
 * screenshot from the report manager. The include-state checkbox both shows or hides that
 * screenshot and decides whether game data is attached. On submit, report() gathers the JSON and,
 * if the box is checked, the game seed, copies of the match moves, the last model, the screenshot
 * bytes and packed logs on the UI thread. It then sends them on a separate thread and reports the
 * outcome as a status-bar notification. Name and email are saved to preferences whenever any of
 * the three buttons is pressed.
 */
package org.fenrenex.android.report;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.ModelUtil;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoginManager;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.login.authentication.PrincipalImpl;

public class ReportActivity extends FenreNexActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Callback with one method for a failed report, carrying a message, and one for a successful
     * report, carrying an id.
     */
    public interface OnReportListener {

        void onReportFailure(String message);

        void onReportSuccess(int id);

    }

    private static final String PREF_NAME = "name";

    private static final String PREF_EMAIL = "email";

    /**
     * Name of the preferences file that holds the remembered name and email under the two keys
     * above.
     */
    private static final String PREFS = "report";

    /**
     * Fixed notification id: every success or failure notification posts under it, so a newer one
     * replaces the previous one.
     */
    private static final int SEND_REPORT_NOTIFICATION = 435683;

    private CheckBox includeState;

    private LinearLayout credentialsDisplay;

    private EditText summaryField;

    private EditText detailsField;

    private EditText nameField;

    private EditText emailField;

    private LinearLayout reportScreenshots;

    private Button reviewButton;

    private Button submitButton;

    private Button cancelButton;

    /**
     * Null when nobody is logged in; it decides which identity fields createReport writes and is
     * passed along to submitReport.
     */
    private PrincipalImpl principal;

    private ReportManager reportManager;

    private Screenshot screenshot;

    private Thread reportThread;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.g4a_report);

        credentialsDisplay = (LinearLayout) findViewById(R.id.g4a_reportCredentialsDisplay);

        nameField = (EditText) findViewById(R.id.g4a_reportFieldName);
        emailField = (EditText) findViewById(R.id.g4a_reportFieldEmail);

        summaryField = (EditText) findViewById(R.id.g4a_reportFieldSummary);
        detailsField = (EditText) findViewById(R.id.g4a_reportFieldDetails);

        includeState = (CheckBox) findViewById(R.id.g4a_reportIncludeState);
        reportScreenshots = (LinearLayout) findViewById(R.id.g4a_reportScreenshots);

        reviewButton = (Button) findViewById(R.id.g4a_reportReviewGame);
        submitButton = (Button) findViewById(R.id.g4a_reportSubmitButton);
        cancelButton = (Button) findViewById(R.id.g4a_cancelButton);

        includeState.setOnCheckedChangeListener(this);
        reviewButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setDefaultValues();

        reportManager = ((GameApplication) getApplication()).getReportManager();
        List<Screenshot> screenshots = reportManager.getScreenshots();
        // Uses the last screenshot in the list, so at least one screenshot must have been recorded
        // before this activity starts.
        screenshot = screenshots.get(screenshots.size() - 1);
        addScreenshot(screenshot);
        // INVISIBLE hides the review button but keeps its space in the layout.
        if (!getGameApplication().isReplaySupported()) {
            reviewButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Left empty because this activity shows no game view.
     */
    @Override
    protected void setGameView(View gameView) {
    }

    public void setDefaultValues() {

        LoginManager loginManager = ((GameApplication) getApplication()).getLoginManager();
        principal = loginManager.isLoggedIn() ? loginManager.getPrincipal() : null;

        SharedPreferences prefs = getSharedPreferences(PREFS, 0);
        String defaultName = principal == null ? "" : principal.getDisplayName();
        // A stored name takes precedence; otherwise the principal's display name is used, falling
        // back to "" when there is no principal or no display name.
        nameField.setText(prefs.getString(PREF_NAME, defaultName == null ? "" : defaultName));
        if (principal != null) {
            principal.getEmail();
        }
        String email = prefs.getString(PREF_EMAIL, "");
        emailField.setText(email);

        // Game state is attached by default; the user can opt out.
        includeState.setChecked(true);

        credentialsDisplay.setVisibility(View.VISIBLE);
    }

    private void addScreenshot(Screenshot screenshot) {
        ImageView screenshotDisplay = new ImageView(this);

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setMargins(0, 10, 0, 0);
        screenshotDisplay.setLayoutParams(layout);

        byte[] imageData = screenshot.getImageData();
        screenshotDisplay.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));

        reportScreenshots.addView(screenshotDisplay);
    }

    public void report() {
        // When the box is unchecked, the seed, moves, model, screenshot and logs are all null, and
        // only the JSON text is sent.
        boolean reportState = includeState.isChecked();

        final JSONObject report = createReport();
        final GameSeed gameSeed = reportState ? reconstructGameSeed() : null;
        final GameApplication app = (GameApplication) getApplication();
        // The data is gathered here on the UI thread, before the sender thread starts.
        final List<List<PlayerMove>> matchMoves = reportState ? copyMoves(app.getMatchMoves()) : null;
        final GameModel lastModel = reportState ? ModelUtil.copy(reportManager.getLastModel()) : null;
        final byte[] imageData = reportState ? screenshot.getImageData() : null;
        final byte[] logFiles = reportState ? app.getLogBuffer().pack() : null;

        reportThread = new Thread(new Runnable() {

            @Override
            public void run() {
                GameStoreClient gameStore = app.getGameStoreClient();

                try {
                    // A blocking submission on the sender thread; an IOException posts a failure
                    // notification and queues the same data with CrashExceptionHandler.
                    int id = gameStore.submitReport(principal, report, imageData, gameSeed, lastModel, matchMoves, logFiles);
                    reportSucceeded(ReportActivity.this, id);
                } catch (IOException e) {
                    reportFailed(e.getMessage());
                    CrashExceptionHandler.queueReport(ReportActivity.this, report, imageData, gameSeed, lastModel, matchMoves, logFiles);
                }

            }

        }, "ReportSender");
        // The named thread ("ReportSender") keeps running after finish() below closes the
        // activity.
        reportThread.start();

        Toast.makeText(this, R.string.g4a_reportSendingReport, Toast.LENGTH_LONG).show();
        // result will display in status bar

        finish();
    }

    /**
     * Rebuilds the list of matches and each match's list of moves, so later changes to the source
     * lists do not affect the copy; the PlayerMove objects themselves are shared.
     */
    private List<List<PlayerMove>> copyMoves(List<List<PlayerMove>> matchMoves) {
        List<List<PlayerMove>> result = new ArrayList<List<PlayerMove>>();

        for (List<PlayerMove> moves : matchMoves) {
            List<PlayerMove> movesCopy = new ArrayList<PlayerMove>();
            result.add(movesCopy);
            for (PlayerMove aMove : moves) {
                movesCopy.add(aMove);
            }
        }

        return result;
    }

    /**
     * Static, so it can post a notification through any activity; the id returned by the server is
     * formatted into the message.
     */
    public static void reportSucceeded(Activity activity, int id) {
        Resources rr = activity.getResources();
        showNotification(activity,
                rr.getString(R.string.g4a_reportOkTitle),
                rr.getString(R.string.g4a_reportOkMessage, id),
                null);

    }

    void reportFailed(String message) {
        Resources rr = getResources();
        showNotification(this,
                rr.getString(R.string.g4a_reportFailTitle),
                rr.getString(R.string.g4a_reportFailMessage, message),
                null);
    }

    /**
     * With a null url, tapping the notification fires an empty intent; otherwise it opens the url
     * with ACTION_VIEW.
     */
    static void showNotification(Activity activity, String title, String message, String url) {
        ResourceLoader resLoader = new ResourceLoader(activity);
        int icon = resLoader.getResourceId("drawable", "icon");

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, title, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent intent;
        if (url == null) {
            intent = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            intent = PendingIntent.getActivity(activity, 0, new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)), 0);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(intent);
        builder.setSmallIcon(R.drawable.g4a_report_notification_icon);
        Notification built = builder.build();
        notificationManager.notify(SEND_REPORT_NOTIFICATION, built);
    }

    /**
     * Logged-in reports carry the user name, id and display name; anonymous ones carry only the
     * typed name. Every report gets a fresh random uuid and a creation time in milliseconds. A
     * JSONException is rethrown unchecked.
     */
    private JSONObject createReport() {
        JSONObject result = new JSONObject();

        try {
            if (principal != null) {
                result.put("name", principal.getUserName());
                result.put("userId", principal.getUserId());
                result.put("displayName", principal.getDisplayName());
            } else {
                result.put("name", this.nameField.getText());
            }
            result.put("email", this.emailField.getText().toString());
            result.put("uuid", UUID.randomUUID().toString());
            result.put("summary", this.summaryField.getText().toString());
            result.put("details", this.detailsField.getText().toString());
            result.put("version", CrashExceptionHandler.getVersionName(this));
            result.put("creation", System.currentTimeMillis());
            result.put("package", getPackageName());
            result.put("variant", String.valueOf(((GameApplication) getApplication()).getOptions().getVariantId()));


            return result;

        } catch (JSONException e) {

            throw new RuntimeException(e);

        }

    }

    /**
     * Returns null when no model was recorded, so the submission then carries no seed.
     */
    private GameSeed reconstructGameSeed() {
        GameModel model = reportManager.getLastModel();

        if (model == null) {
            return null;
        }

        GameSeed result = GameSeed.reconstructGameSeed(model);

        return result;
    }

    void cancel() {
        finish();

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // GONE removes the screenshot from the layout entirely, so the form closes up when state
        // is not included.
        if (button == includeState) {
            LinearLayout displaySource = reportScreenshots;
            displaySource.setVisibility(isChecked ? LinearLayout.VISIBLE : LinearLayout.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == reviewButton) {
            // Saving the fields before leaving lets setDefaultValues restore them the next time
            // the form opens.
            rememberFields();
            Intent intent = new Intent(this, ReplayActivity.class);
            startActivity(intent);
        } else if (v == cancelButton) {
            rememberFields();
            finish();
        } else if (v == submitButton) {
            rememberFields();
            // report() runs only when checkReport accepts the input.
            if (checkReport()) {
                report();
                finish();
            }
        }
    }

    private void rememberFields() {
        SharedPreferences prefs = getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(PREF_NAME, nameField.getText().toString());
        prefEditor.putString(PREF_EMAIL, emailField.getText().toString());
        // commit writes the preferences synchronously before the activity continues.
        prefEditor.commit();
    }

    private boolean checkReport() {
        return true;
    }

}
