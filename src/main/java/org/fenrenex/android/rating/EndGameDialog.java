/*
 * Shows the end-of-game or end-of-match dialog with two switchable panels: a game panel created by
 * the application and, when the user is logged in and the game has a result, a DuplicatePanel.
 * When an end-game ad is shown, the close button is held back until the finish time: until then it
 * counts down and opens the shop, and afterwards it reads continue and dismisses the dialog before
 * an interstitial. updateButtons reposts itself through delayHandler while the countdown runs. The
 * panel last chosen is kept in a static flag across dialogs, autoplayMode makes each dialog
 * dismiss itself after one second, and any ad shown is released in onStop.
 */
package org.fenrenex.android.rating;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.FenreNexConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdViewContext;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.gamestore.client.LoginManager;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

/**
 * Dialog shown at the end of a game or match, with the game result and the
 * duplicate results.
 */
public class EndGameDialog extends FenreNexDialog implements OnClickListener {

	/**
	 * Static, so the panel last shown is reused by the next dialog; it is forced to false when
	 * there is no duplicate data.
	 */
	private static boolean duplicateMode = true;

	/**
	 * When set, each dialog built afterwards closes itself one second after construction.
	 */
	private static boolean autoplayMode = false;

	/**
	 * Time in milliseconds at which the close countdown ends; it equals the creation time when no
	 * end-game ad is shown.
	 */
	private final long finish;

	private final Button closeButton;

	private final ImageButton replayButton;

	private final ImageButton infoButton;

	private final Button switchButton;

	private final G4AButton moreAppsButton;

	private final View gameView;

	private final View duplicateView;

	/**
	 * Runs the countdown refreshes and the autoplay dismissal on the thread that built the dialog.
	 */
	private final Handler delayHandler;

	/**
	 * Set only when an end-game ad is actually shown, and released in onStop.
	 */
	private AdViewContext adContext;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            The owning activity.
	 * @param result
	 *            The result data.
	 * @param match
	 *            The current match.
	 * @param gameIndex
	 *            The current game index.
	 * @param matchOver
	 *            True for match result window, false for game result window.
	 */
	public EndGameDialog(FenreNexActivity activity, MatchResult result, Match match, int gameIndex, boolean matchOver) {
		super(activity, android.R.style.Theme_Panel);

		// The interstitial is requested up front; showInterstitialAfterGame runs when the dialog
		// is closed.
		activity.getGameApplication().getAdDispenser().loadInterstitial(activity);

		setContentView(R.layout.g4a_end_game_dialog);

		infoButton = (ImageButton) findViewById(R.id.g4a_infoButton);
		infoButton.setOnClickListener(this);

		FrameLayout panelFrame = (FrameLayout) findViewById(R.id.g4a_endGamePanelFrame);

		GameApplication gameApplication = activity.getGameApplication();
		gameView = gameApplication.createEndGamePanel(activity).getView();
		// Starts hidden; showGamePanel or showDuplicatePanel below decides which panel is visible.
		gameView.setVisibility(View.GONE);

		panelFrame.addView(gameView);

		duplicateView = findViewById(R.id.g4a_endGameDuplicatePanel);

		closeButton = (Button) findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);
		moreAppsButton = (G4AButton) findViewById(R.id.g4a_moreAppsButton);
		moreAppsButton.setOnClickListener(this);

		if (!activity.getGameApplication().getAdDispenser().isAppWallEnabled()) {
			moreAppsButton.setVisibility(View.GONE);
		}

		replayButton = (ImageButton) findViewById(R.id.g4a_endGameDialogReplayButton);
		replayButton.setOnClickListener(this);

		boolean showEndgameAd = FenreNexConfig.showEndGameAd(activity);

		delayHandler = new Handler();

		final long currentTime = System.currentTimeMillis();

		long delay = showEndgameAd ? gameApplication.getEndGameCloseDelay() : 0;

		finish = currentTime + delay;

		// finish must already be set here, since updateCloseButton compares the clock with it.
		updateButtons();

		TextView title = (TextView) findViewById(R.id.g4a_endGameDialogTitle);
		Resources resources = activity.getResources();
		ResourceLoader loader = new ResourceLoader(activity);
		if (matchOver) {
			title.setText(resources.getString(R.string.g4a_endMatchDialogTitle));
			// Set after updateButtons, so with no delay this label stays; during a countdown the
			// next refresh replaces it.
			closeButton.setText(resources.getString(R.string.g4a_endGameRatings));
		} else {
			title.setText(loader.getString("g4a_endGameDialogTitle"));
		}

		switchButton = (Button) findViewById(R.id.g4a_endGameDialogSwitchButton);

		ContestResult gameResult = result.getGameResult(gameIndex);
		LoginManager loginManager = gameApplication.getLoginManager();
		// A duplicate comparison needs a logged-in user and a stored result for this game.
		// Otherwise the switch button is hidden and the static mode is reset, so the game panel is
		// shown.
		boolean hasDuplicate = loginManager.isLoggedIn() && (gameResult != null);
		if (hasDuplicate) {
			new DuplicatePanel(activity, duplicateView, false, loginManager.getDisplayName(), gameApplication.getTranslatedRobotNames())
					.showDuplicateResults(gameResult, match.getPeerGameResults(gameIndex));
			switchButton.setOnClickListener(this);
			moreAppsButton.setText(R.string.g4a_endGameDialogMoreAppsShort);
		} else {
			duplicateMode = false;
			switchButton.setVisibility(View.GONE);
		}

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.g4a_adContainer);
		if (showEndgameAd) {
			// With INVISIBLE_ADS set, the container stays visible but no ad is requested, so
			// adContext stays null.
			if (!FenreNexConfig.INVISIBLE_ADS) {
				adContext = gameApplication.getAdDispenser().showAd(activity, adContainer,
						gameApplication.getGameName() + ".endgame");
			}
		} else {
			adContainer.setVisibility(View.GONE);
		}

		if (hasDuplicate && duplicateMode) {
			showDuplicatePanel();
		} else {
			showGamePanel();
		}

		Typeface typeface = gameApplication.getDefaultTypeface();
		if (typeface != null) {
			propagateTypeface(typeface);
		}
		// Autoplay closes the dialog on its own after one second.
		if (autoplayMode) {
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					EndGameDialog.this.dismiss();
				}
			}, 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (adContext != null) {
			getActivity().getGameApplication().getAdDispenser().unshowAd(adContext);
		}
	}

	/**
	 * Three states: enabled with the time machine image when it is available, enabled with the
	 * in-cart image when it can be bought, and otherwise disabled and hidden. onClick's replay
	 * branch then opens the replay or the shop to match.
	 */
	private void updateTimeMachineButton() {
		FenreNexActivity activity = getActivity();
		GameApplication gameApplication = activity.getGameApplication();
		if (activity.isTimeMachineEnabled()) {
			replayButton.setEnabled(true);
			replayButton.setVisibility(View.VISIBLE);
			replayButton.setBackgroundResource(R.drawable.g4a_button_time_machine);
		} else if (gameApplication.timeMachineCanBeBought()) {
			replayButton.setEnabled(true);
			replayButton.setVisibility(View.VISIBLE);
			replayButton.setBackgroundResource(R.drawable.g4a_button_time_machine_in_cart);
		} else {
			replayButton.setEnabled(false);
			replayButton.setVisibility(View.GONE);
		}
	}

	private void updateButtons() {
		updateCloseButton();
		updateTimeMachineButton();
	}

	/**
	 * Before finish, shows the remaining seconds rounded to the nearest second: 2,499 ms left
	 * gives (2499 + 500) / 1000 = 2. It reposts updateButtons every 200 ms, or after the remaining
	 * time if that is shorter, so the label changes to continue right at finish.
	 */
	private void updateCloseButton() {
		Context context = getContext();
		Resources resources = context.getResources();
		final long currentTime = System.currentTimeMillis();
		if (currentTime >= finish) {
			closeButton.setText(resources.getString(R.string.g4a_continueButton));
			closeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			long delta = finish - currentTime;
			String format = resources.getString(R.string.g4a_endGameDialogBuyAdRemoval, (delta + 500) / 1000);
			closeButton.setText(format);
			closeButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.g4a_cart_ad_removal), null, null, null);
			final long retry = Math.min(200, delta);
			delayHandler.postDelayed(EndGameDialog.this::updateButtons, retry);
		}
	}

	void enableCloseButton() {
		closeButton.setEnabled(true);
	}

	/**
	 * INVISIBLE keeps the hidden panel's layout space. The info button appears only with the
	 * duplicate panel, and the choice is recorded in the static duplicateMode.
	 */
	private void showGamePanel() {
		switchButton.setText(R.string.g4a_endGameDialogShowDuplicateButton);
		gameView.setVisibility(View.VISIBLE);
		duplicateView.setVisibility(View.INVISIBLE);
		infoButton.setVisibility(View.INVISIBLE);
		duplicateMode = false;
	}

	private void showDuplicatePanel() {
		switchButton.setText(R.string.g4a_endGameDialogShowGameButton);
		gameView.setVisibility(View.INVISIBLE);
		duplicateView.setVisibility(View.VISIBLE);
		infoButton.setVisibility(View.VISIBLE);
		duplicateMode = true;
	}

	@Override
	public void onClick(View v) {
		// The cast requires the dialog to be owned by a GamePlayActivity.
		GamePlayActivity activity = (GamePlayActivity) getActivity();
		if (v == infoButton) {
			HelpDialog.showTip(activity, R.string.g4a_tip_title_duplicate, "duplicate").show();
			return;
		}
		if (v == closeButton) {
			// During the countdown, the close button opens the shop instead of closing the dialog.
			if (System.currentTimeMillis() < finish) {
				activity.showShopDialog();
			} else {
				dismiss();
				activity.getGameApplication().showInterstitialAfterGame();
			}
			return;
		}
		if (v == switchButton) {
			if (duplicateMode) {
				showGamePanel();
			} else {
				showDuplicatePanel();
			}
			return;
		}
		if (v == replayButton) {
			if (activity.isTimeMachineEnabled()) {
				activity.startReplayActivity();
			} else {
				activity.showShopDialog();
			}
			return;
		}
		if (v == moreAppsButton) {
			activity.getGameApplication().getAdDispenser().showMoreApps(activity);
			return;
		}
	}

	/**
	 * Only dialogs constructed afterwards are affected, since the flag is read in the constructor.
	 */
	public static void setAutoplayMode(boolean autoplayMode) {
		EndGameDialog.autoplayMode = autoplayMode;
	}

	public static boolean isAutoplayMode() {
		return autoplayMode;
	}

	@Override
	public void productStatusChanged() {
		super.productStatusChanged();
		// Hides the ad container once ad removal is bought while the dialog is open.
		if (getApplication().isBought("ad_removal")) {
			LinearLayout adContainer = (LinearLayout) findViewById(R.id.g4a_adContainer);
			adContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public String getScreenName() {
		return "EndGame";
	}

}
