/*
 * End-of-game panel: a full-size vertical LinearLayout holding one BarGraph, with the panel itself
 * acting as the graph's model. Each seat gets a bar of two stacked segments read from the
 * application's current SpiteModel. The earlier match score sits below this game's score, on a
 * fixed scale of 50.
 */
package org.fenrenex.android.games.spite;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.graph.BarGraph;
import org.fenrenex.android.graph.BarGraphModel;
import org.fenrenex.android.graph.FenreNexBarGraphVisuals;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.view.AndroidGuiComponent;
import org.fenrenex.games.card.spite.model.SpiteModel;

public class SpiteEndGamePanel implements AndroidGuiComponent, BarGraphModel {

	private final GameApplication appl;
	private final SpiteModel model;
	private final LinearLayout panel;
	private final BarGraph barGraph;

	public SpiteEndGamePanel(FenreNexActivity activity) {
		appl = activity.getGameApplication();
		// The model is fetched once, at construction, so it must already be a SpiteModel at that
		// point.
		model = (SpiteModel) appl.getGameModel();

		this.panel = new LinearLayout(activity);
		panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		
		barGraph = new BarGraph(activity);
		barGraph.setVisuals(new FenreNexBarGraphVisuals(activity));
		barGraph.setModel(this);
		// Full width with weight 1.0, so the graph takes the free vertical space in the panel.
		LinearLayout.LayoutParams barGraphLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		barGraphLayoutParams.leftMargin = ResourceLoader.getPixels(activity.getResources(), 50);
		barGraphLayoutParams.leftMargin = ResourceLoader.getPixels(activity.getResources(), 40);
		barGraph.setLayoutParams(barGraphLayoutParams);
		
		panel.addView(barGraph);
	}

	@Override
	public View getView() {
		return panel;
	}

	@Override
	public int getBarCount() {
		return model.getVariant().getSeatCount();
	}

	/**
	 * Splits the match score into two parts. A seat with match score 30 after scoring 8 this game
	 * gets segment 0 = 22 and segment 1 = 8.
	 */
	@Override
	public float getBarSegmentValue(int bar, int segment) {
		int gameScore = model.getGameScore(bar);
		if (segment == 0)
			return model.getMatchScore(bar) - gameScore;
		else 
			return gameScore;
	}
	
	@Override
	public String getBarSegmentValueLabel(int bar, int segment) {
		// Only the top segment is labelled, with the full match total such as "30";
		// getBarValueLabel adds this game's score as "+8".
		return segment == 1 ? String.valueOf(model.getMatchScore(bar)) : null;
	}

	@Override
	public String getBarValueLabel(int bar) {
		return "+" + String.valueOf(model.getGameScore(bar));
	}

	@Override
	public String getBarTitle(int bar) {
		return appl.getPlayerName(bar);
	}

	@Override
	public int getBarSegmentCount(int bar) {
		return 2;
	}

	@Override
	public float getMaxValue() {
		return 50;
	}
}
