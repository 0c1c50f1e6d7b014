/*
 * Draws a label with an optional background drawable whose padding insets the content, one line of
 * text, an optional details line below it and optional icons at either side. calculateSize derives
 * width and height from font spacing, text widths, icon sizes and padding. draw lays the parts out
 * inside those bounds, and contains tests the same rectangle. Changing text, details or paint
 * recomputes the size, while icons only count once calculateSize runs again.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import org.fenrenex.android.paintable.Paintable;

/**
 * Label sprite that draws a label in specific bounds. The position of the label is the upper left
 * corner.
 */
public class LabelSprite extends AbstractSprite implements Cloneable {

	/**
	 * Filled from the background drawable; all zero when constructed without one.
	 */
	private final Rect padding = new Rect();
	private Drawable background;
	protected Paint paint;
	private String text;
	private String details;
	protected int width;
	protected int height;
	private int alpha;
	private Paintable iconLeft;
	private Paintable iconRight;

	public LabelSprite(Drawable background) {
		this.background = background;
		if (background != null) {
			background.getPadding(padding);
		}

		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(15f);

		setText("");
		alpha = 255;

		setTouchEnabled(false);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
		// Unlike the constructor, this requires a non-null background.
		background.getPadding(padding);
	}

	public Rect getPadding() {
		return padding;
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	@Override
	public Object clone() {
		// Details and icons are not copied; padding is rebuilt from the same background drawable.
		LabelSprite result = new LabelSprite(background);
		result.text = text;
		result.width = width;
		result.height = height;
		result.alpha = alpha;
		// Copies the paint's settings into the clone's own Paint rather than sharing the object.
		result.paint.set(paint);
		result.set(this);
		return result;
	}

	public void setText(String text) {
		this.text = text;
		calculateSize();
	}

	public void setDetails(String details) {
		this.details = details;
		calculateSize();
	}

	public void setIconLeft(Paintable iconLeft) {
		this.iconLeft = iconLeft;
	}

	public void setIconRight(Paintable iconRight) {
		this.iconRight = iconRight;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
		calculateSize();
	}

	public void calculateSize() {
		int maxPaintableHeight = Math.max(iconLeft == null ? 0 : iconLeft.getHeight(),
				iconRight == null ? 0 : iconRight.getHeight());

		width = 0;
		height = (int) paint.getFontSpacing();
		if (details != null) {
			// With details the label holds two rows, the second as tall as the taller of a text
			// line and the icons.
			height += Math.max(height, maxPaintableHeight);
			width = (int) paint.measureText(details);
		}

		height = Math.max(height, maxPaintableHeight);

		height += padding.top + padding.bottom;

		int paintableWidth = iconLeft == null ? 0 : iconLeft.getWidth() + 2;
		int paintableWidth2 = iconRight == null ? 0 : iconRight.getWidth() + 2;

		// Example: font spacing 18, details, a 24-pixel left icon and padding 4 on every side give
		// height 18 + 24 + 8 = 50, and text 60 wide gives width max(60 + 26 + 8 = 94, details
		// width + 8).
		width = Math.max((int) paint.measureText(text) + paintableWidth + paintableWidth2
				+ padding.left + padding.right, width + padding.left + padding.right);
	}

	@Override
	public boolean contains(int canvasX, int canvasY) {
		Point pos = getPosition();
		int px = canvasX - pos.x;
		int py = canvasY - pos.y;
		// Half-open bounds: a point at exactly x + width lies outside.
		return px >= 0 && py >= 0 && px < width && py < height;
	}

	@Override
	public void draw(Canvas canvas) {
		Point pos = getPosition();

		paint.setAlpha(alpha);
		if (background != null) {
			background.setBounds(pos.x, pos.y, pos.x + width, pos.y + height);
			background.setAlpha(alpha);
			background.draw(canvas);
		}

		int x = pos.x + padding.left;
		int availableWidth = width - padding.left - padding.right;

		int fontSpacing = (int) paint.getFontSpacing();

		// With details, the block to centre vertically is two lines tall.
		int virtualFontSpacing = details == null ? fontSpacing : 2 * fontSpacing;

		int maxPaintableHeight = 0;

		if (iconLeft != null) {
			int paintableX = pos.x + padding.left;
			int paintableY = pos.y + padding.top - 2;
			int paintableHeight = iconLeft.getHeight();
			maxPaintableHeight = paintableHeight;

			if (paintableHeight > fontSpacing) {
				// An icon taller than a text line is raised by half the excess so it centres on
				// the line.
				paintableY -= (paintableHeight - fontSpacing) / 2;
			}

			int paintableWidth = iconLeft.getWidth() + 2;

			x += paintableWidth;
			availableWidth -= paintableWidth;

			iconLeft.paint(canvas, paintableX, paintableY, alpha);
		}

		if (iconRight != null) {
			int paintableWidth2 = iconRight.getWidth();
			int paintableX2 = pos.x + width - padding.right - paintableWidth2;
			int paintableY2 = pos.y + padding.top - 2;
			availableWidth -= paintableWidth2 + 2;
			iconRight.paint(canvas, paintableX2, paintableY2, alpha);

			maxPaintableHeight = Math.max(maxPaintableHeight, iconRight.getHeight());
		}

		int textLeft = x;

		// center the text unless only one side has an icon
		if ((iconLeft == null && iconRight == null) || (iconLeft != null && iconRight != null)) {
			// For an available width of 60 and text 40 wide, the text starts 10 pixels in.
			textLeft = (int) (x + (availableWidth - paint.measureText(text)) / 2f);
		}

		int ascent = (int) paint.ascent();
		// ascent is negative, so subtracting it turns the block's top into the first baseline.
		int textTop = pos.y + (height - virtualFontSpacing) / 2 - ascent;

		// Ratio of canvas density to the default density; 320 gives 2.
		float delta = canvas.getDensity() / DisplayMetrics.DENSITY_DEFAULT;

		float voffs = (iconLeft == null && iconRight == null) ? 0 : 4 * delta;

		canvas.drawText(text, textLeft, textTop + voffs, paint);

		if (details != null) {
			// Details are centred across the whole width, ignoring padding and icons.
			int left = pos.x + (width - (int) paint.measureText(details)) / 2;
			int top = (int) (textTop + (int) Math.max(fontSpacing, maxPaintableHeight) + 2
					* delta);
			canvas.drawText(details, left, top, paint);
		}

	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public Rect getBounds() {
		Point pos = getPosition();
		return new Rect(pos.x, pos.y, pos.x + width, pos.y + height);
	}
}
