/*
 * A sprite whose size, hit area and look come from one paintable, drawn at the sprite position
 * with the sprite's alpha and an optional rotation about its centre. The axis angles are stored on
 * the paintable itself, so sprites sharing one paintable share those angles.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.paintable.Paintable;

/**
 * Sprite that draws a single paintable.
 */
public class PaintableSprite extends AbstractSprite {
	private Paintable paintable;
	private float rotation;
	private int alpha;

	public PaintableSprite(Paintable paintable) {
		setPaintable(paintable);
		alpha = 255;
	}

	public void setPaintable(Paintable paintable) {
		this.paintable = paintable;
	}

	public Paintable getPaintable() {
		return paintable;
	}

	@Override
	public void draw(Canvas canvas) {
		Point pos = getPosition();

		// save and restore keep the rotation and translation from affecting whatever is drawn next
		// on the canvas.
		canvas.save();
		if (rotation == 0f) {
			canvas.translate(pos.x, pos.y);
			paintable.paint(canvas, 0, 0, alpha);
		} else {

			// Rotation is in degrees around the sprite centre in canvas coordinates, applied
			// before translating so the paintable can draw at 0,0.
			canvas.rotate(rotation, pos.x + getWidth() / 2, pos.y + getHeight() / 2);
			canvas.translate(pos.x, pos.y);
			paintable.paint(canvas, 0, 0, alpha);
		}

		canvas.restore();

	}

	@Override
	public void move(int x, int y) {
		super.move(x, y);
	}

	@Override
	public int getHeight() {
		return paintable.getHeight();
	}

	@Override
	public int getWidth() {
		return paintable.getWidth();
	}

	@Override
	public boolean contains(int canvasX, int canvasY) {
		Point pos = getPosition();
		// The hit test uses the unrotated rectangle, whatever the rotation.
		return canvasX >= pos.x && canvasY >= pos.y && canvasX < pos.x + paintable.getWidth()
				&& canvasY < pos.y + paintable.getHeight();
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getRotation() {
		return rotation;
	}

	public float getXAxisAngle() {
		return paintable.getXAxisAngle();
	}

	public void setXAxisAngle(float xAxisAngle) {
		paintable.setXAxisAngle(xAxisAngle);
	}

	public float getYAxisAngle() {
		return paintable.getYAxisAngle();
	}

	public void setYAxisAngle(float yAxisAngle) {
		paintable.setYAxisAngle(yAxisAngle);
	}
}
