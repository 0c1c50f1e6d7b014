/*
 * Base for scripted UI test scenarios: a subclass writes its steps in run() using these helpers.
 * The DroidScenarioRunner set by setRunner() does all the waiting, clicking, touching, typing and
 * screenshot checks; most helpers log at INFO and then hand the call to it. setRunner() must be
 * called before any helper, because they all use the runner field. createAccount() scripts the
 * first-launch path: the help dialog, an optional settings dialog, login selection, then account
 * creation with fixed credentials.
 */
package org.fenrenex.android.test;

import android.graphics.Point;
import android.view.View;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.login.CreateAccountDialog;
import org.fenrenex.android.login.SelectLoginDialog;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.gui.dialog.DialogQuestion;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.test.ScenarioPlayer;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.logging.G4ALogger;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.util.Stoppable;

public abstract class DroidScenario implements Runnable, Stoppable {

	private final G4ALogger log;

	private DroidScenarioRunner runner;

	public DroidScenario() {
		// The logger is keyed by the concrete subclass, so log lines name the running scenario;
		// INFO is the level every helper logs at.
		this.log = G4ALogger.getLogger(this.getClass());
		log.setLevel(LogLevel.INFO);
	}

	public void setRunner(DroidScenarioRunner runner) {
		this.runner = runner;
	}

	protected DroidScenarioRunner getRunner() {
		return runner;
	}

	protected GamePreferences getPreferences() {
		return runner.getGameApplication().getPreferences();
	}

	protected ScenarioPlayer getPlayer() {
		return runner.getPlayer();
	}

	protected GameModel<?, ?, ?> getModel() {
		return getPlayer().getModel();
	}

	protected ScenarioPlayer waitForGame() {
		log.info("wait for game");
		return runner.waitForGame();
	}

	protected GameAction waitForInitiative() {
		log.info("wait for initiative");
		return runner.waitForInitiative();
	}

	/**
	 * Strict form: the received action is compared by identity, and a mismatch throws an
	 * AssertionError naming both actions.
	 */
	protected void waitForInitiative(GameAction action) {
		GameAction receivedAction = runner.waitForInitiative();

		if (receivedAction != action)
			throw new AssertionError(receivedAction + " != " + action);
	}

	protected void waitForView(int viewId) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Waiting for view: " + viewId);

		runner.waitForView(viewId);
	}

	protected void waitForDialog(Class<? extends FenreNexDialog> dialogClass) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Waiting for dialog: " + dialogClass.getName());

		runner.waitForDialog(dialogClass);
	}

	/**
	 * Only the view id is logged here, not the dialog class.
	 */
	protected void waitForDialog(Class<? extends FenreNexDialog> dialogClass,
			int viewId) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Waiting for dialog: " + viewId);

		runner.waitForDialog(dialogClass, viewId);
	}

	protected void waitForDialogDismiss() {
		log.info("Waiting for dialog dismiss");

		runner.waitForDialogDismiss();
	}

	protected void waitForQuestion(DialogQuestion question) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Waiting for dialog with question: " + question.getText());

		runner.waitForQuestion(question);
	}

	protected void answerQuestion(int index) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Answer question, index: " + index);

		runner.answerQuestion(index);
	}

	public void waitForActivity(Class<? extends FenreNexActivity> activity) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Waiting for activity: " + activity);

		runner.waitForActivity(activity);
	}

	public void openMenu() {
		runner.openMenu();
	}

	public void selectMenuItem(int id) {
		runner.selectMenuItem(id);
	}

	/**
	 * The click goes to the runner only after waitForView returns for the same id.
	 */
	protected void click(int viewId) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Waiting for: " + viewId + " to click it");

		waitForView(viewId);
		if (log.isEnabled(LogLevel.INFO))
			log.info("Click: " + viewId);
		runner.click(viewId);
	}

	/**
	 * Unlike click, there is no wait here, so the caller must already have waited for the view, as
	 * createAccount does through waitForDialog.
	 */
	protected void enterText(int viewId, String text) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Enter text: " + text + " in " + viewId);

		runner.enterText(viewId, text);
	}

	public void setProgress(int id, int progress) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Set progress: " + progress + " in " + id);
		runner.setProgress(id, progress);
	}

	public void cancelDialog() {
		runner.cancelDialog();
	}

	protected void checkScreenshot(String screenshotName) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Check screenshot: " + screenshotName);
		runner.checkScreenshot(screenshotName);
	}

	protected Viewer getViewer() {
		return runner.getViewer();
	}

	protected LocalGameRunner getGameRunner() {
		return runner.getGameRunner();
	}

	protected void click(View view, Point point) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Click at " + point + " in " + view);

		runner.click(view, point);
	}

	protected void touchDown(View view, Point point) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("touch down at " + point + " in " + view);

		runner.touchDown(view, point);
	}

	protected void touchMove(View view, Point point) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("touch move at " + point + " in " + view);

		runner.touchMove(view, point);
	}

	protected void touchUp(View view, Point point) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("touch up at " + point + " in " + view);

		runner.touchUp(view, point);
	}

	/**
	 * The first initiative is always consumed. If it is RESUME, the player is resumed and the next
	 * one must be MOVE or an AssertionError is thrown; any other first action returns at once.
	 */
	protected void waitMove() {
		if (log.isEnabled(LogLevel.INFO))
			log.info("Wait for move");

		ScenarioPlayer player = getPlayer();
		if (waitForInitiative() == GameAction.RESUME) {
			player.doResume();
			waitForInitiative(GameAction.MOVE);
		}
	}

	/**
	 * An interrupt ends the sleep early; the exception is dropped, and Thread.sleep has already
	 * cleared the interrupt flag, so callers cannot see it.
	 */
	protected void delay(long duration) {
		if (log.isEnabled(LogLevel.INFO))
			log.info("delay for " + duration + " ms.");

		try {
			Thread.sleep(duration);
		} catch (InterruptedException ignored) {
		}
	}

	@Override
	public void stop() {
		// Scenarios that can be stopped must override this, as AutoplayScenario does.
		throw new UnsupportedOperationException();
	}

	/**
	 * resetParametersDialog says whether a GameSettingsDialog follows the help dialog; if it does,
	 * it is accepted unchanged. Screenshots are checked at each dialog, before it is acted on.
	 */
	public void createAccount(boolean resetParametersDialog) {

		System.err.println("Waiting for HelpDialog");

		waitForDialog(HelpDialog.class);
		checkScreenshot("help");

		System.err.println("Pressing close button");

		click(R.id.g4a_closeButton);

		if (resetParametersDialog) {
			System.err.println("Waiting for GameSettingsDialog");
			waitForDialog(GameSettingsDialog.class);
			System.err.println("Pressing accept button");
			click(R.id.g4a_acceptButton);
		}

		System.err.println("Waiting for SelectLoginDialog");

		waitForDialog(SelectLoginDialog.class);
		checkScreenshot("select-login");

		click(R.id.g4a_selectLoginNew);

		waitForDialog(CreateAccountDialog.class);
		// Fixed test credentials are typed before the screenshot, so "create-account" shows the
		// filled form.
		enterText(R.id.g4a_createAccountName, "testplayer");
		enterText(R.id.g4a_createAccountPassword, "testpwd");
		checkScreenshot("create-account");
		click(R.id.g4a_createButton);
	}
}
