/*
 * Shows one table row per rating type of a variant. Each row holds the type's name, the formatted
 * rating, its change against a snapshot, and the ranking. The rows come from addRatings, which
 * subclasses also call after building the dialog through the package constructor with their own
 * title. If no row is added, a message says there are no ratings. The close button dismisses the
 * dialog.
 */
package org.fenrenex.android.rating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingManager;
import org.fenrenex.gamestore.client.InMemoryRatingManager;
import org.fenrenex.login.authentication.PrincipalImpl;

/**
 * Shows the player's ratings for a variant, each with its change against the snapshot in the
 * rating diff manager and its ranking when known.
 */
public class RatingDialog extends FenreNexDialog implements View.OnClickListener {

	/**
	 * Table that addRating appends rows to; its child count tells whether any rating was shown.
	 */
	private final TableLayout ratingList;

	public RatingDialog(GamePlayActivity activity, PrincipalImpl principal, long variantId, RatingManager current,
			InMemoryRatingManager ratingDiff) {
		this(activity, activity.getString(R.string.g4a_ratingDialogTitle));
		addRatings(principal, variantId, current, ratingDiff);
	}

	/**
	 * Shared by subclasses: it loads the layout, sets the given title and wires the close button,
	 * but adds no rows.
	 */
	RatingDialog(FenreNexActivity activity, String title) {
		super(activity, android.R.style.Theme_Panel);
		setContentView(R.layout.g4a_rating_dialog);
		((TextView) findViewById(R.id.g4a_ratingDialogTitle)).setText(title);
		ratingList = (TableLayout) findViewById(R.id.g4a_ratingDialogList);
		findViewById(R.id.g4a_closeButton).setOnClickListener(this);
	}

	/**
	 * Without a current rating manager (login not ready) there are no ratings to show.
	 */
	void addRatings(PrincipalImpl principal, long variantId, RatingManager current, InMemoryRatingManager ratingDiff) {
		if (current != null) {
			Map<Long, Rating> ratings = current.getRatings(variantId, principal, false);
			// The snapshot held by ratingDiff gives the values before the change; a type missing
			// from it counts as the initial rating in addRating.
			Map<Long, Rating> before = ratingDiff.getRatings(variantId, principal, false);
			Map<Long, Integer> rankings = current.getRankings(variantId, principal);
			// Rows follow the order of the variant's descriptors, not the order of the map.
			for (RatingDescriptor descr : current.getRatingDescriptors(variantId)) {
				long ratingTypeId = descr.getRatingTypeId();
				Rating rating = ratings.get(ratingTypeId);
				// A descriptor with no current rating for this player gets no row.
				if (rating != null) {
					addRating(descr, rating, before.get(ratingTypeId), rankings.get(ratingTypeId));
				}
			}
		}
		// The list is also empty when current is null or every type was skipped, and in each of
		// these cases the message is shown.
		if (ratingList.getChildCount() == 0) {
			setMessage(getContext().getString(R.string.g4a_ratingDialogNoRatings));
		}
	}

	/**
	 * A missing previous rating counts as the initial one. The change is green when it is an
	 * improvement and red otherwise.
	 */
	void addRating(RatingDescriptor descr, Rating rating, Rating before, Integer ranking) {
		Context context = getContext();
		TableRow row = new TableRow(context);
		// The label is the string resource named g4a_rating_ plus the descriptor name, looked up
		// by name at run time.
		row.addView(createCell(new ResourceLoader(context).getString("g4a_rating_" + descr.getName()), Color.WHITE));
		row.addView(createCell(descr.formatRating(rating), Color.WHITE));
		// For example, a rating of 1520 with no earlier rating and an initial rating of 1500 gives
		// a delta of 20.
		long delta = rating.getRating() - (before == null ? descr.getInitialRating() : before.getRating());
		String change = "";
		int color = Color.WHITE;
		if (delta != 0) {
			// A throwaway Rating that carries only the differences, so the descriptor formats the
			// change the same way it formats a rating.
			Rating diff = new Rating(0, rating.getUserId(), rating.getRatingTypeId());
			diff.setRating(delta);
			diff.setValue(rating.getValue() - (before == null ? descr.getInitialValue() : before.getValue()));
			// Only a positive delta gets an explicit plus sign; a zero delta leaves the cell
			// empty.
			change = (delta > 0 ? "+" : "") + descr.formatRating(diff);
			// RATING_ASCENDING flips the meaning of the sign: a delta of +20 is green without the
			// flag and red with it.
			boolean better = (delta > 0) != descr.isFlagSet(RatingDescriptor.Flag.RATING_ASCENDING);
			color = better ? Color.GREEN : Color.RED;
		}
		row.addView(createCell(change, color));
		// A null or non-positive ranking leaves the cell blank; 3 shows as #3.
		row.addView(createCell(ranking != null && ranking > 0 ? "#" + ranking : "", Color.WHITE));
		ratingList.addView(row);
	}

	private TextView createCell(String text, int color) {
		TextView cell = new TextView(getContext());
		// The 4 dip padding is converted to pixels for the current screen density.
		int padding = ResourceLoader.getPixels(getContext().getResources(), 4);
		cell.setPadding(padding, 0, padding, 0);
		cell.setTextSize(14);
		cell.setTextColor(color);
		cell.setText(text);
		return cell;
	}

	void setMessage(String text) {
		TextView message = (TextView) findViewById(R.id.g4a_ratingDialogMessage);
		message.setText(text);
		message.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The typeface is applied on start, after all rows exist, and it reaches every TextView in
		// the content.
		Typeface typeface = getActivity().getGameApplication().getDefaultTypeface();
		if (typeface != null) {
			propagateTypeface(typeface);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public String getScreenName() {
		return "Ratings";
	}

}
