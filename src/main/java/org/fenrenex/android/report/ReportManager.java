/*
 * Keeps a report history of screenshots and captured game models for whichever game model was set
 * last. setLastModel drops the old subscriptions and subscribes this object for lifecycle and
 * activation events on the new model's public model. It clears the history when there was no
 * earlier model or the game options differ. After that, gameStarted clears the history,
 * moveStarted captures only while the list is empty, and moveEnded captures after each move. No
 * capture happens at all when captureModels is false.
 */
package org.fenrenex.android.report;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.event.SubscriptionManager;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.lifecycle.ActivationListener;
import org.fenrenex.game.lifecycle.LifecycleAdapter;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.gamestore.client.LoginManager;

public class ReportManager extends LifecycleAdapter implements ActivationListener {
	private final List<Screenshot> screenshots = new ArrayList<Screenshot>();
	private final ModelList models = new ModelList();
	private GamePlayActivity playActivity;
	private final SubscriptionManager subscriptionManager = new SubscriptionManager();
	private GameModel lastModel;
	private final boolean captureModels;

	public ReportManager(LoginManager loginManager, LocalGameRunner gameRunner,
			ThrottledExecutor throttledExecutor, boolean captureModels) {
		this.captureModels = captureModels;
	}

	public void setPlayActivity(GamePlayActivity playActivity) {
		this.playActivity = playActivity;
	}

	public ModelList getModels() {
		return models;
	}

	public List<Screenshot> getScreenshots() {
		return screenshots;
	}

	public void addScreenshot() {
		// setPlayActivity must have been called first; a null screenshot from the activity is
		// simply not recorded.
		Screenshot screenshot = playActivity.makeScreenshot(2);

		if (screenshot != null) {
			screenshots.add(screenshot);
		}
	}

	public void resetHistory() {
		screenshots.clear();
		models.clear();
	}

	@Override
	protected void gameStarted() {
		resetHistory();
	}

	@Override
	protected void roundEnded() {
	}

	@Override
	protected void moveStarted() {
		// Records the state before the first move once; every later capture comes from moveEnded.
		if (models.isEmpty()) {
			captureModel();
		}
	}

	@Override
	protected void moveEnded() {
		captureModel();
	}

	void captureModel() {
		if (captureModels) {
			models.captureModel(lastModel);
		}
	}

	@Override
	public void activated() {
	}

	@Override
	public void deactivated() {
	}

	public GameModel getLastModel() {
		return lastModel;
	}

	public void setLastModel(GameModel lastModel) {
		// The new model must not be null; cancelling first stops events from the previous model
		// reaching this object.
		this.subscriptionManager.cancelSubscriptions();
		GameModel previousModel = this.lastModel;
		this.lastModel = lastModel;
		PublicModel publicModel = lastModel.getPublicModel();
		this.subscriptionManager.add(publicModel.subscribeLifecycleListener(this));
		this.subscriptionManager.add(publicModel.subscribeActivationListener(this));
		// history only belongs to a model with the same game options
		if (previousModel == null
				|| !previousModel.getGameOptions().equals(lastModel.getGameOptions())) {
			resetHistory();
		}
	}
}
