/*
 * Draws a hint arrow for a suggested card play, from the centre of the source card to the centre
 * of its destination on the Spite table.
 */
package org.fenrenex.android.games.spite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.play.HintView;
import org.fenrenex.android.play.HintVisualizer;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.move.PlayCard;

public class PlayCardVisualizer implements HintVisualizer {

	private final AndroidSpiteViewer viewer;
	private final CardPos from;
	private final CardPos to;

	public PlayCardVisualizer(AndroidSpiteViewer viewer, PlayCard move) {
		this.viewer = viewer;
		this.from = move.getFrom();
		this.to = move.getTo();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Positions are looked up on every draw, so the arrow follows any relayout of the table
		// after the hint was made.
		SpiteTable table = viewer.getTable();
		Point fromCardCenter = table.getCardCenter(from);
		Point toCardCenter = table.getCardCenter(to);
		HintView.drawArrow(viewer.getActivity(), canvas, fromCardCenter, toCardCenter);
	}
}
