package org.fenrenex.android.sprite;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import org.fenrenex.android.paintable.AbstractPaintable;

/**
 * Same narrowing as BitmapPaintable, but by setting the drawable's bounds.
 */
public class DrawablePaintable extends AbstractPaintable {
	public static final Paint PAINT = new Paint();

	private final Drawable drawable;
	private final Rect srcRect = new Rect();
	private final RectF destRect = new RectF();

	public DrawablePaintable(Resources resources, int resId) {
		this.drawable = resources.getDrawable(resId);
	}

	public DrawablePaintable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void paint(Canvas canvas, int x, int y, int alpha) {

		int width = getWidth();
		int height = getHeight();

		float offx = 0f;
		float offy = 0f;

		// Narrowing uses getWidth and getHeight, not the intrinsic size; the vertical offset uses
		// the height and the X-axis angle.
		if (getYAxisAngle() != 0f) {
			offx = (float) (width / 2 * Math.sin(getYAxisAngle()));
		}

		if (getXAxisAngle() != 0f) {
			offy = (float) (height / 2 * Math.sin(getXAxisAngle()));
		}

		srcRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		destRect.set(x, y, x + width, y + height);
		destRect.left += offx;
		destRect.right -= offx;
		destRect.top += offy;
		destRect.bottom -= offy;

		// Alpha goes to the shared PAINT, which drawable.draw does not receive, so it is also set
		// on the drawable itself.
		PAINT.setAlpha(alpha);
		drawable.setAlpha(alpha);
		drawable.setBounds((int) destRect.left, (int) destRect.top, (int) destRect.right,
				(int) destRect.bottom);
		drawable.draw(canvas);
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}

}
