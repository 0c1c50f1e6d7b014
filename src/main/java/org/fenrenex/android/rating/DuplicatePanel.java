/*
 * Builds a duplicate comparison table inside a given panel view. showDuplicateResults is the entry
 * point: it puts the player's own result first with user id 0, sorts all results, and scores each
 * one pairwise against every other in calcScores (2 per win, 1 per tie). showResults then turns
 * those scores into percentage rows added to duplicateList. Results with more than two teams get a
 * per-team score column, whose cells group teams sharing a position as computed by
 * getSortedScores. After the rows are built, the player's row is scrolled toward the middle of the
 * scroll view one second later.
 */
package org.fenrenex.android.rating;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.game.rating.PlayerContestResult;
import org.fenrenex.game.rating.PlayerContestResultComparator;

/**
 * The duplicate panel in the endgame dialog, showing the player's result
 * compared with the results of other players.
 */
class DuplicatePanel {

	/**
	 * One team's score text, paired with its team index and finishing position; pos stays -1 until
	 * getSortedScores assigns it, and tied teams share the same pos.
	 */
	static class TeamPosScore {

		/**
		 * Team index within the result, also used to pick the team's label from getTeamNames.
		 */
		public int team;

		public int pos;

		public String score;

		public TeamPosScore(int team, String score) {
			this.team = team;
			this.score = score;
			this.pos = -1;
		}
	}

	private final FenreNexActivity activity;

	private final View panel;

	/**
	 * Chooses the match or single-game wording of the label shown when there is nobody to compare
	 * with.
	 */
	private final boolean matchMode;

	private final String player;

	/**
	 * Seat names indexed by seat; getTeamNames never reads index 0, since seat 0 uses the player's
	 * name.
	 */
	private final String[] robotNames;

	/**
	 * Vertical container that receives one row per result, the dividers between rows, and the
	 * no-comparison label.
	 */
	private final LinearLayout duplicateList;

	private final LinearLayout resultTitleView;

	private final ScrollView scrollView;

	/**
	 * Only looks up the three child views of panel; nothing is drawn until showDuplicateResults
	 * runs.
	 */
	public DuplicatePanel(FenreNexActivity activity, View panel, boolean matchMode, String player, String[] robotNames) {
		this.activity = activity;
		this.panel = panel;
		this.matchMode = matchMode;
		this.player = player;
		this.robotNames = robotNames;

		resultTitleView = (LinearLayout) panel.findViewById(R.id.g4a_dup_dialog_col_result);
		scrollView = (ScrollView) panel.findViewById(R.id.g4a_rating_dialog_duplicate_scrollview);
		duplicateList = (LinearLayout) panel.findViewById(R.id.g4a_rating_dialog_duplicate_list);
	}

	/**
	 * Shows the duplicate results for a player.
	 * 
	 * @param playerResult
	 *            The player's result in this game.
	 * @param peerResults
	 *            The other players' results.
	 */
	void showDuplicateResults(ContestResult playerResult, List<PlayerContestResult> peerResults) {
		// The player's own result is required, while peerResults may be empty, which yields a
		// single row plus the no-comparison label.
		if (playerResult == null) {
			throw new RuntimeException("missing player result");
		}
		showResultTitle(playerResult);
		// Peers are copied into a new list so the caller's list is not reordered; the player is
		// added with user id 0, which showResults uses to find and highlight the player's row.
		List<PlayerContestResult> results = new ArrayList<PlayerContestResult>();
		results.addAll(peerResults);
		results.add(0, new PlayerContestResult(0, player, playerResult));
		Collections.sort(results, new PlayerContestResultComparator(0));

		// Sorting happens before scoring so that scores[i] belongs to results.get(i).
		int[] scores = calcScores(results);
		showResults(results, scores);

	}

	/**
	 * A two-team result gets a single header label; otherwise there is one label per team from the
	 * comma-separated g4a_ranks string, which must hold at least teamCount entries, each weighted
	 * 1/teamCount (0.25 each for four teams).
	 */
	void showResultTitle(ContestResult playerResult) {
		int teamCount = playerResult.getTeamCount();

		if (playerResult.getTeamCount() == 2) {
			TextView tv = new TextView(panel.getContext());
			tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tv.setText(R.string.g4a_dupDialogColDupResult);
			tv.setTextSize(16);
			resultTitleView.addView(tv);
		} else {

			Context context = panel.getContext();
			String[] names = context.getResources().getString(R.string.g4a_ranks).split(",");

			for (int i = 0; i < teamCount; i++) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				tv.setText(names[i]);
				tv.setTextSize(14);
				tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f / teamCount));
				resultTitleView.addView(tv);
			}
		}
	}

	private String[] getTeamNames(String name, ContestResult playerResult) {
		String[] teamNames = new String[playerResult.getTeamCount()];

		int seatCount = playerResult.getSeatCount();
		for (int i = 0; i < seatCount; i++) {
			String actual;
			if (i == 0) {
				if (name.equals("@Droid")) {
					actual = "Droid";
				} else {
					actual = name;
				}
			} else {
				actual = robotNames[i];
			}
			int team = playerResult.getTeam(i);
			if (teamNames[team] == null) {
				teamNames[team] = actual;
			} else {
				teamNames[team] += "/" + actual;
			}
		}
		return teamNames;
	}

	/**
	 * Round-robin scoring: each result earns 2 for every other result it beats and 1 for every
	 * tie, judged by getOutcome(other, 0). With three results where A beats B and C and B ties C,
	 * A gets 4 and B and C get 1 each. The most any result can get is 2 × (size − 1).
	 */
	private int[] calcScores(List<PlayerContestResult> results) {
		int size = results.size();
		int[] scores = new int[size];

		ContestResult[] cr = new ContestResult[size];
		for (int i = 0; i < size; i++) {
			cr[i] = results.get(i).getResult();
		}

		for (int i = 0; i < size; i++) {
			int score = 0;
			ContestResult me = cr[i];
			for (int j = 0; j < size; j++) {
				if (i == j) {
					continue;
				}
				// A loss adds nothing.
				switch (me.getOutcome(cr[j], 0)) {
				case WIN:
					score += 2;
					break;
				case TIE:
					score += 1;
					break;
				}
			}
			scores[i] = score;
		}
		return scores;
	}

	private void showResults(List<PlayerContestResult> results, int[] scores) {
		Context context = panel.getContext();

		ResourceLoader loader = new ResourceLoader(context);

		View playerRow = null;

		// The best possible score, 2 per other result: with 5 results it is 8, so a raw score of 6
		// shows as 75.0%.
		int maxScore = (results.size() * 2) - 2;
		int index = 0;
		boolean first = true;

		// Seeded with a tiny positive value that differs from the score factors here, so the first
		// row always gets a rank.
		float oldScoreFactor = Float.MIN_VALUE;

		for (PlayerContestResult result : results) {
			int userId = result.getUserId();
			String name = result.getUserName();

			System.err.println("NAME: " + name + ", userId: " + userId);

			int rawScore = scores[index];

			index++;

			// A lone result has maxScore 0, so it gets 50 rather than dividing by zero; its
			// percentage text is blanked further down anyway.
			float scoreFactor = (maxScore == 0) ? 50f : 100f * rawScore / maxScore;

			// A divider goes before every row except the first.
			if (first) {
				first = false;
			} else {
				TextView tv = new TextView(context);
				int height = loader.getPixels(1);
				tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
				tv.setBackgroundResource(R.drawable.g4a_rating_row_divider);
				int h = loader.getPixels(3);
				tv.setPadding(0, h, 0, h);
				duplicateList.addView(tv);
			}

			LinearLayout hl = new LinearLayout(context);

			LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lpp.setMargins(0, 0, loader.getPixels(5), 0);
			hl.setLayoutParams(lpp);
			hl.setOrientation(LinearLayout.HORIZONTAL);
			hl.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			
			// tied rows share the rank shown on the first of them
			String rank = "";
			// The rank is the 1-based row index, so factors 75, 75 and 25 show ranks 1, blank and
			// 3.
			if (oldScoreFactor != scoreFactor) {
				rank = String.valueOf(index);
			}
			hl.addView(createColumn(rank, 0.07f, Gravity.RIGHT));

			// Names starting with "@" are robots, drawn as an icon in the same 0.20 width as a
			// clickable name label.
			if (name.startsWith("@")) {
				View namev = createRobotIcon(0.20f);
				hl.addView(namev);
			} else {
				View namev = createNameLabel(userId, name);
				hl.addView(namev);
			}
			ContestResult cresult = result.getResult();
			// Results with up to two teams show the result's own text; with more teams the column
			// holds per-team score cells.
			if (cresult.getTeamCount() <= 2) {
				String resultText = (cresult == null) ? "-" : cresult.toString();
				hl.addView(createColumn(resultText, 0.55f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
			} else {
				View v = createScoreColumn(name, cresult, 0.55f);
				hl.addView(v);
			}
			String display;
			// With only one row there is nobody to compare with, so the percentage is blank and a
			// label is added after the loop.
			if (results.size() == 1) {
				display = "";
			} else {
				display = String.format("%2.1f%%", scoreFactor);
			}
			hl.addView(createColumn(display, 0.15f, Gravity.RIGHT));
			// User id 0 marks the player's own row, as set in showDuplicateResults; it gets a
			// tinted background and is kept for centering.
			if (result.getUserId() == 0) {
				hl.setBackgroundColor(0x4000FF00);
				playerRow = hl;
			}
			duplicateList.addView(hl);
			oldScoreFactor = scoreFactor;
		}
		if (results.size() == 1) {
			addNoComparisonLabel();
		}
		if (playerRow != null) {
			final View theRow = playerRow;
			// Scrolling waits one second so that layout has assigned the row positions and heights
			// that centerRow reads.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					centerRow(theRow);
				}

			}, 1000);
		}
	}

	/**
	 * Scrolls only when the list is taller than the visible area, aiming the row's midpoint at the
	 * middle of the view. A row spanning 400 to 460 in a 200-pixel view scrolls to 330, and a
	 * negative target is clamped to 0.
	 */
	void centerRow(View theRow) {
		int scrollViewHeight = scrollView.getHeight();
		if (scrollView.isShown()) {
			int listHeight = duplicateList.getHeight();
			if (listHeight > scrollViewHeight) {
				int ystart = (theRow.getTop() + theRow.getBottom()) / 2 - scrollViewHeight / 2;
				int start = Math.max(0, ystart);
				scrollView.smoothScrollTo(0, start);
			}
		}
	}

	/**
	 * Zero width plus a weight makes the parent row divide its width among the columns by weight.
	 */
	private TextView createColumn(String string, float weight, int gravity) {
		TextView tv = new TextView(panel.getContext());
		tv.setGravity(gravity);
		tv.setTextColor(Color.WHITE);
		tv.setText(string);
		tv.setTextSize(14);
		tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return tv;
	}

	/**
	 * The label is underlined to show it can be tapped; tapping opens the ratings dialog for that
	 * user id and name.
	 */
	private View createNameLabel(final int userId, final String name) {
		TextView v = createColumn(name, 0.20f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		SpannableString content = new SpannableString(name);
		content.setSpan(new UnderlineSpan(), 0, name.length(), 0);
		v.setText(content);
		v.setClickable(true);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRatings(userId, name);
			}

		});
		return v;
	}

	/**
	 * Ratings are shown for the variant currently set in the application options.
	 */
	void showRatings(int userId, String userName) {
		long variantId = activity.getGameApplication().getOptions().getVariantId();
		UserInfoDialog dialog = new UserInfoDialog(activity, userId, userName, variantId);
		dialog.show();
	}

	private View createRobotIcon(float weight) {
		ImageView img = new ImageView(panel.getContext());
		img.setImageResource(R.drawable.g4a_droid);
		img.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return img;
	}

	/**
	 * Each team becomes a name-over-score stack, and consecutive teams with equal pos share one
	 * bordered cell whose weight grows by one share per team. With four teams where two tie for
	 * first, the first cell weighs 0.5 and the other two 0.25 each. The cell holding team 0 gets
	 * the player border, and that team's texts are white.
	 */
	private View createScoreColumn(String name, ContestResult result, float weight) {
		Context context = panel.getContext();
		List<TeamPosScore> teams = getSortedScores(result);
		LinearLayout hl = new LinearLayout(context);
		hl.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		hl.setOrientation(LinearLayout.HORIZONTAL);
		String[] names = getTeamNames(name, result);

		ResourceLoader loader = new ResourceLoader(context);
		LinearLayout cell = null;
		TeamPosScore lastScore = null;
		float partWeight = 1f / teams.size();
		for (TeamPosScore score : teams) {
			LinearLayout team = new LinearLayout(context);
			team.setOrientation(LinearLayout.VERTICAL);
			LayoutParams lp2 = new LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			int margin = loader.getPixels(2);
			lp2.setMargins(margin, margin, margin, margin);
			team.setLayoutParams(lp2);
			TextView teamName = new TextView(context);
			LayoutParams plpp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Negative margins pull the name and score lines closer together.
			plpp.topMargin = -loader.getPixels(2);
			teamName.setLayoutParams(plpp);
			teamName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			teamName.setSingleLine();
			teamName.setText(names[score.team]);
			teamName.setTextSize(12);
			TextView teamScore = new TextView(context);
			plpp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			plpp.topMargin = -loader.getPixels(3);
			plpp.bottomMargin = -loader.getPixels(2);

			teamScore.setLayoutParams(plpp);
			teamScore.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			teamScore.setText(score.score);
			teamScore.setTextSize(14);

			team.addView(teamName);
			team.addView(teamScore);

			// teams sharing a position are grouped in one cell
			if (cell == null || lastScore.pos != score.pos) {
				// A new cell starts for the first team or whenever pos changes; lastScore is
				// non-null whenever cell is.
				cell = createCell(partWeight);
				hl.addView(cell);
				cell.setBackgroundResource(R.drawable.g4a_duplicate_cell_border);
			} else {
				// A tied team widens the existing cell instead of adding a new one, so the cell
				// weights still add up to 1.
				LayoutParams lp = (LayoutParams) cell.getLayoutParams();
				lp.weight += partWeight;
			}

			cell.addView(team);
			if (score.team == 0) {
				teamName.setTextColor(Color.WHITE);
				teamScore.setTextColor(Color.WHITE);
				cell.setBackgroundResource(R.drawable.g4a_duplicate_cell_border_player);
			}
			lastScore = score;
		}

		return hl;
	}

	/**
	 * Cells get a getPixels(2) margin on every side, matching the team stacks inside them.
	 */
	private LinearLayout createCell(float weight) {
		Context context = panel.getContext();
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.HORIZONTAL);
		Resources r = context.getResources();
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
		int margin = ResourceLoader.getPixels(r, 2);
		lp.setMargins(margin, margin, margin, margin);
		cell.setLayoutParams(lp);
		return cell;
	}

	/**
	 * Insertion sort: each team goes before the first placed team it beats, or at the end
	 * otherwise, so winners come first. Positions are then assigned: a tie with the previous team
	 * copies its pos, and a loss takes the list index. Teams A, B, C where B ties A and C loses to
	 * B get pos 0, 0, 2. Any other outcome means the order is inconsistent, and an exception is
	 * thrown.
	 */
	private List<TeamPosScore> getSortedScores(ContestResult result) {
		List<TeamPosScore> scores = new ArrayList<TeamPosScore>();
		int teamCount = result.getTeamCount();
		for (int i = 0; i < teamCount; i++) {
			TeamPosScore tps = new TeamPosScore(i, result.getScoreDisplay(i));
			for (int j = 0; j < i; j++) {
				if (result.getOutcome(i, scores.get(j).team) == Outcome.WIN) {
					scores.add(j, tps);
					tps = null;
					break;
				}
			}
			if (tps != null) {
				scores.add(tps);
			}
		}

		// Needs at least one team; with a team count of zero, get(0) throws.
		TeamPosScore lastScore = scores.get(0);
		lastScore.pos = 0;
		for (int i = 1; i < scores.size(); i++) {
			TeamPosScore score = scores.get(i);

			Outcome outcome = result.getOutcome(score.team, lastScore.team);
			if (outcome == Outcome.TIE) {
				score.pos = lastScore.pos;
			} else if (outcome == Outcome.LOSS) {
				score.pos = i;
			} else {
				throw new RuntimeException("scores not sorted?");
			}
			lastScore = score;
		}
		return scores;
	}

	/**
	 * A multi-line label with height 0 and weight 1, so it fills the list's leftover height; the
	 * wording depends on matchMode.
	 */
	private void addNoComparisonLabel() {
		TextView tv = new TextView(panel.getContext());
		tv.setEllipsize(null);

		tv.setHorizontallyScrolling(false);
		tv.setSingleLine(false);
		tv.setText(matchMode ? R.string.g4a_dupDialogNoComparisonMatch : R.string.g4a_dupDialogNoComparisonGame);
		tv.setTextSize(18);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0,
				1f);
		layoutParams.setMargins(0, 10, 0, 0);
		tv.setLayoutParams(layoutParams);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		duplicateList.addView(tv);
	}

}
