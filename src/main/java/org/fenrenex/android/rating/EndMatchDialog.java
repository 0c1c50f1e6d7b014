/*
 * Builds on the rating dialog. It takes its title from the match result text and fills the rating
 * rows at once. The close button is relabelled as continue. For a logged-in player it also shows a
 * panel comparing the player's result with the peers' results. In autoplay mode it dismisses
 * itself one second after it is built.
 */
package org.fenrenex.android.rating;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.game.rating.RatingManager;
import org.fenrenex.gamestore.client.InMemoryRatingManager;
import org.fenrenex.gamestore.client.LoginManager;
import org.fenrenex.login.authentication.PrincipalImpl;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

/**
 * Shown when a match is over: the match result as title, the peers' results when logged in, and
 * the rating changes. Dismissing it starts the next match; in autoplay it closes itself.
 */
public class EndMatchDialog extends RatingDialog {

	public EndMatchDialog(GamePlayActivity activity, PrincipalImpl principal, long variantId, RatingManager current,
			InMemoryRatingManager ratingDiff, MatchResult matchResult, Match match) {
		// The title is resolved before any rows exist, because the base constructor sets the title
		// text and finds the list.
		super(activity, activity.getGameApplication().getMatchResult(activity.getResources(), matchResult.getMatchResult()));
		addRatings(principal, variantId, current, ratingDiff);
		((Button) findViewById(R.id.g4a_closeButton)).setText(R.string.g4a_continueButton);

		GameApplication gameApplication = activity.getGameApplication();
		LoginManager loginManager = gameApplication.getLoginManager();
		// The duplicate panel needs the player's display name, so it stays hidden for guests.
		if (loginManager.isLoggedIn()) {
			View duplicateView = findViewById(R.id.g4a_ratingDialogDuplicate);
			duplicateView.setVisibility(View.VISIBLE);
			new DuplicatePanel(activity, duplicateView, true, loginManager.getDisplayName(), gameApplication.getTranslatedRobotNames())
					.showDuplicateResults(matchResult.getMatchResult(), match.getPeerMatchResults());
		}

		if (EndGameDialog.isAutoplayMode()) {
			// new Handler() binds to the looper of the constructing thread, which must therefore
			// have one, normally the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 1000);
		}
	}

	@Override
	public String getScreenName() {
		return "EndMatch";
	}

}
