package org.fenrenex.android.report;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoginManager;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.json.jsonorg.JSONTokener;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.login.authentication.PrincipalImpl;

/**
 * Exception handler that is used on pages where user is playing the game.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final int MAX_QUEUED_REPORTS = 5;

	/**
	 * Three days in milliseconds: 1000 * 60 * 60 * 24 * 3 = 259,200,000. The 'l' suffix makes the
	 * product long from the first factor.
	 */
	private static final long MAX_REPORT_RETENTION = 1000l * 60 * 60 * 24 * 3;

	private static final String REPORT_PREFIX = "report.data-";

	private static final String AUTO_FILE = "auto.data";

	private static final String CRASH_FILE = "crash.data";

	private final Thread.UncaughtExceptionHandler original;

	private final GamePlayActivity activity;

	public CrashExceptionHandler(GamePlayActivity activity) {
		this.activity = activity;
		original = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread thread, Throwable th) {
		String name = thread.getName();

		/*
		 * Exceptions from the AdMob worker thread are only logged and
		 * otherwise ignored.
		 */
		if (name.startsWith("AdWorker")) {
			Log.w("ADMOB", "AdWorker thread thrown an exception.", th);
			return;
		}

		System.err.println("uncaughtException: " + th.getMessage());

		try {
			activity.getGameApplication().getLogger().log(LogLevel.FATAL, "Uncaught exception", th);
			submitCrashReport(thread, th);

			// The original handler is called only after the report has been saved and its sending
			// started, so the data is on disk before the process is likely to terminate.
			original.uncaughtException(thread, th);
		} catch (Exception e) {
			// If report cannot be submitted, pass the failure to the original
			// handler with the original exception as its cause, or the original
			// exception itself when the failure's cause cannot be set.
			Throwable failure = e;
			try {
				e.initCause(th);
			} catch (RuntimeException causeAlreadySet) {
				failure = th;
			}
			original.uncaughtException(thread, failure);
		}
	}

	private void submitCrashReport(Thread thread, Throwable th) throws JSONException, IOException {
		/* Create the summary of the exception (we use the message) */
		StringBuilder sb;
		sb = new StringBuilder();
		sb.append("Automatic report after crash: ");
		sb.append(th.getMessage());
		String summary = sb.toString();

		/* Get the details of exception as stack trace */
		StringWriter sw = new StringWriter();
		PrintWriter w = new PrintWriter(sw);
		th.printStackTrace(w);
		w.close();
		String details = sw.toString();

		/* Create the json report */
		JSONObject report = createReport(activity, "Crash", summary, details);

		/* Get the screenshot */
		Screenshot screenshot = activity.makeScreenshot(2);
		// With no screenshot, an empty array is stored instead of null, so the image slot is
		// always present in the saved file.
		byte[] image = new byte[0];
		if (screenshot != null)
			image = screenshot.getImageData();

		GameModel model;
		GameApplication application = activity.getGameApplication();
		GameSeed seed = null;
		model = application.getGameModel();

		// Without a current model, an empty seed is used, so the seed slot is never null.
		if (model != null)
			seed = GameSeed.reconstructGameSeed(model);
		else
			seed = new GameSeed();

		/* Get the play moves if the exception occured during the match */
		List<List<PlayerMove>> playMoves = application.getMatchMoves();

		/* Get the log buffer. */
		byte[] log = application.getLogBuffer().pack();

		// The report is written under the single CRASH_FILE name, so a later crash replaces an
		// unsent earlier one.
		saveReport(activity, CRASH_FILE, report, image, seed, model, playMoves, log);
		sendReport(activity, CRASH_FILE, false);

		System.err.println("DETAILS: " + details);

		/*
		 * Clear the current game if the application asks for it on every
		 * crash or if the exception came from the game code.
		 */
		if (application.clearOnEveryCrash() || details.contains("org.fenrenex")) {
			activity.clearCurrentGame();
		}

	}

	public static void submitAutomaticReport(final FenreNexActivity activity, String category, String summary,
			String details) {
		try {
			final JSONObject report = createReport(activity, category, summary, details);
			Screenshot screenshot = activity.makeScreenshot(2);
			final byte[] imageData = screenshot != null ? screenshot.getImageData() : new byte[0];

			GameApplication application = activity.getGameApplication();
			final GameSeed seed;
			final GameModel model = application.getGameModel();
			if (model != null)
				seed = GameSeed.reconstructGameSeed(model);
			else
				seed = new GameSeed();

			final List<List<PlayerMove>> playMoves = application.getMatchMoves();
			final byte[] log = application.getLogBuffer().pack();

			/* Create thread to save report to file, save it and send it */
			new Thread() {
				@Override
				public void run() {
					try {
						saveReport(activity, AUTO_FILE, report, imageData, seed, model, playMoves, log);
						sendReport(activity, AUTO_FILE, false);
					} catch (IOException e) {
						/*
						 * Here we catch only the errors thrown when saving
						 * report into file
						 */
						e.printStackTrace();
					}
				}
			}.start();
		} catch (JSONException e) {
			/* Here we catch only the errors thrown when creating report, */
			/* ie. when encoding the report into JSON structure */
			e.printStackTrace();
		}
	}

	private static void saveReport(Activity activity, String file, JSONObject report, byte[] image, GameSeed gameSeed,
			GameModel model, List<List<PlayerMove>> playMoves, byte[] logBuffer) throws IOException {
		// Reports written here must be read back by sendReport in exactly the same order: time,
		// JSON string, image, seed, model, moves, log. Changing one side without the other makes
		// sendReport treat the file as corrupt and delete it.
		FileOutputStream os = activity.openFileOutput(file, 0);
		ObjectOutputStream oos = new ObjectOutputStream(os);

		/* Write the time, for report expiration checking */
		oos.writeLong(System.currentTimeMillis());

		/* Write the report */
		oos.writeObject(report.toString());

		oos.writeObject(image);

		oos.writeObject(gameSeed);
		oos.writeObject(model);
		oos.writeObject(playMoves);
		oos.writeObject(logBuffer);

		oos.close();
	}

	public static void queueReport(Activity activity, JSONObject report, byte[] image, GameSeed gameSeed,
			GameModel model, List<List<PlayerMove>> playMoves, byte[] logBuffer) {
		String uuid = "?";
		try {
			uuid = report.getString("uuid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.err.println("queueing report: " + uuid);

		// Slots are report.data-0 to report.data-4. The report goes into the first name that has
		// no file. If saving fails, the next free slot is tried. If all five exist, the report is
		// dropped.
		for (int i = 0; i < MAX_QUEUED_REPORTS; i++) {
			String file = REPORT_PREFIX + i;

			File test = activity.getFileStreamPath(file);
			if (!test.exists()) {
				try {
					saveReport(activity, file, report, image, gameSeed, model, playMoves, logBuffer);
					return;
				} catch (IOException e) {
					System.err.println("COULD NOT SAVE REPORT " + file);
					e.printStackTrace();
				}
			}
		}

		System.err.println("REPORT QUEUE FULL! DISCARDING REPORT.");
	}

	private static void sendReport(final FenreNexActivity activity, final String file, final boolean notify) {
		try {
			/* Read the file */
			FileInputStream os = activity.openFileInput(file);
			ObjectInputStream ois = new ObjectInputStream(os);

			long time = ois.readLong();
			JSONTokener tokener = new JSONTokener((String) ois.readObject());
			final JSONObject report = (JSONObject) tokener.nextValue();
			final byte[] image = (byte[]) ois.readObject();

			final GameSeed seed = (GameSeed) ois.readObject();
			final GameModel model = (GameModel) ois.readObject();
			final List<List<PlayerMove>> moves = (List<List<PlayerMove>>) ois.readObject();
			final byte[] log = (byte[]) ois.readObject();
			ois.close();

			/* If the report is too old, remove its file */
			if (System.currentTimeMillis() - time > MAX_REPORT_RETENTION) {
				activity.deleteFile(file);
				return;
			}

			/* Submit the report. */
			final GameStoreClient client = activity.getGameApplication().getGameStoreClient();
			new Thread("CrashReport") {
				@Override
				public void run() {
					try {
						int id = client.submitCrash(report, image, seed, model, moves, log);
						// The file is deleted only when the server returns a positive id.
						// Otherwise it stays on disk and is retried by checkQueuedReports.
						if (id > 0) {
							System.err.println("REPORT " + file + " SUBMITTED SUCCESSFULLY");
							activity.deleteFile(file);
							if (notify) {
								ReportActivity.reportSucceeded(activity, id);
							}
						}
					} catch (Exception e) {
						// Nothing to do here. If the submit fails, report
						// will be stored locally.
						System.err.println("REPORT SUBMIT " + file + " FAILED: " + e.getMessage());
						e.printStackTrace();
					}
				}
			}.start();

		} catch (Exception e) {
			// Remove the corrupt file
			System.err.println("COULD NOT SUBMIT REPORT " + file + ", GIVING UP:");
			e.printStackTrace();
			activity.deleteFile(file);
		}
	}

	private static JSONObject createReport(FenreNexActivity activity, String category, String summary, String details)
			throws JSONException {
		JSONObject report = new JSONObject();

		String name = "";
		String displayName = "";
		String email = "";
		GameApplication app = activity.getGameApplication();
		LoginManager loginManager = app.getLoginManager();
		// The name comes from the logged-in principal if there is one, otherwise from the last
		// account, otherwise from the first known name. It stays "" if none is available. An email
		// is set only when logged in.
		if (loginManager.isLoggedIn()) {
			PrincipalImpl principal = loginManager.getPrincipal();
			name = principal.getUserName();
			email = principal.getEmail();
		} else {
			String lastName = loginManager.getLastAccount();
			if (lastName != null) {
				name = lastName;
			} else {
				List<String> names = loginManager.getNames();
				if (!names.isEmpty()) {
					name = names.get(0);
				}
			}
		}

		report.put("version", getVersionName(activity));
		report.put("uuid", UUID.randomUUID().toString());
		report.put("category", category);
		report.put("name", name);
		report.put("displayName", displayName);
		report.put("email", email);

		report.put("summary", summary);

		/* Get the variant, if the report was generated during a game */
		String variant = "";
		GameOptions options = app.getOptions();
		if (options != null)
			variant = String.valueOf(options.getVariantId());
		report.put("variant", variant);

		/* Other device info */
		report.put("creation", System.currentTimeMillis());
		report.put("package", activity.getPackageName());
		report.put("os", System.getProperty("os.version"));
		report.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		report.put("device", Build.DEVICE);
		report.put("model", Build.MODEL);
		report.put("product", Build.PRODUCT);
		report.put("details", details);

		return report;
	}

	/**
	 * Checks if there are any reports that need to be sent, and if so sends
	 * them.
	 */
	public void checkQueuedReports() {
		// The crash file is sent without user notification. Queued reports notify the user through
		// ReportActivity when submitted.
		if (activity.getFileStreamPath(CRASH_FILE).exists())
			sendReport(activity, CRASH_FILE, false);

		for (int i = 0; i < MAX_QUEUED_REPORTS; i++) {
			String file = REPORT_PREFIX + i;

			if (activity.getFileStreamPath(file).exists()) {
				sendReport(activity, file, true);
			}

		}
	}

	public static String getVersionName(Context activity) {
		try {
			String packageName = activity.getPackageName();
			return activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
			// "0" is returned as the version when the package info cannot be read.
			return "0";
		}
	}
}
