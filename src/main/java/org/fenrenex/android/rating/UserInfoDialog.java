/*
 * Shows another player's profile in the rating dialog, titled with the user name. Showing the
 * dialog starts a UserInfoTask with this dialog as its listener. When the task succeeds, the
 * message holds the account's creation date and login days, and one row is added for each rating
 * whose type the current rating manager knows. When it fails, the message says so.
 */
package org.fenrenex.android.rating;

import android.text.format.DateFormat;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingInfo;
import org.fenrenex.game.rating.RatingManager;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.gamestore.client.GameStoreClient;

/**
 * Shows another player's ratings for a variant, as the game store server reports them.
 */
public class UserInfoDialog extends RatingDialog implements UserInfoTask.Listener {

	private final int userId;

	private final long variantId;

	public UserInfoDialog(FenreNexActivity activity, int userId, String userName, long variantId) {
		// The user name becomes the title; no rows are added until the server answers.
		super(activity, userName);
		this.userId = userId;
		this.variantId = variantId;
	}

	/**
	 * Shows the dialog at once; the user info fills it when the server answers.
	 */
	@Override
	public void show() {
		// The dialog is shown before the request starts, so it appears empty until
		// userInfoReceived or userInfoRequestFailed fills it.
		super.show();
		new UserInfoTask(getActivity().getGameApplication().getGameStoreClient(), userId, variantId, this).execute();
	}

	@Override
	public void userInfoReceived(UserInfo userInfo) {
		// The creation date is formatted in the device's locale date format.
		setMessage(getContext().getString(R.string.g4a_userInfoSince,
				DateFormat.getDateFormat(getContext()).format(userInfo.getCreation()), userInfo.getLoginDays()));
		GameStoreClient gameStoreClient = getActivity().getGameApplication().getGameStoreClient();
		RatingManager ratingManager = gameStoreClient.getCurrentRatingManager();
		for (RatingInfo info : userInfo.getRatings()) {
			RatingDescriptor descr = ratingManager.getRatingDescriptor(info.getRatingTypeId());
			// Rating types the current rating manager has no descriptor for are skipped.
			if (descr != null) {
				Rating rating = new Rating(0, userInfo.getId(), info.getRatingTypeId());
				rating.setRating(info.getRating());
				rating.setValue(info.getValue());
				// The rating is passed as its own earlier value, so the delta is zero and the
				// change cell stays empty; only the rating and the ranking show.
				addRating(descr, rating, rating, info.getRanking());
			}
		}
	}

	@Override
	public void userInfoRequestFailed() {
		setMessage(getContext().getString(R.string.g4a_userInfoFailed));
	}

	@Override
	public String getScreenName() {
		return "UserInfo";
	}

}
