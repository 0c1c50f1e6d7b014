/*
 * Paints a bitmap at its natural size, narrowing the destination rectangle symmetrically by the
 * Y-axis angle horizontally and by the X-axis angle vertically, so the whole bitmap is squeezed
 * into the smaller rectangle.
 */
package org.fenrenex.android.sprite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import org.fenrenex.android.paintable.AbstractPaintable;

public class BitmapPaintable extends AbstractPaintable {
	/**
	 * Shared by every instance; each paint call sets its alpha just before drawing.
	 */
	public static final Paint PAINT = new Paint();

	private final Bitmap bitmap;
	private final Rect srcRect = new Rect();
	private final RectF destRect = new RectF();

	public BitmapPaintable(Resources resources, int resId) {
		BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(resId);
		this.bitmap = drawable.getBitmap();
	}

	public BitmapPaintable(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void paint(Canvas canvas, int x, int y, int alpha) {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		float offx = 0f;
		float offy = 0f;

		if (getYAxisAngle() != 0f) {
			// Angles are in radians and w / 2 is integer division: for w = 100 and an angle of
			// π/6, offx is 25, so 25 pixels come off each side and 50 remain.
			offx = (float) (w / 2 * Math.sin(getYAxisAngle()));
		}

		if (getXAxisAngle() != 0f) {
			// Shrinks the height from both sides by half the height times sin(angle).
			offy = (float) (h / 2 * Math.sin(getXAxisAngle()));
		}

		srcRect.set(0, 0, w, h);
		destRect.set(x, y, x + w, y + h);
		destRect.left += offx;
		destRect.right -= offx;
		destRect.top += offy;
		destRect.bottom -= offy;

		PAINT.setAlpha(alpha);
		canvas.drawBitmap(bitmap, srcRect, destRect, PAINT);
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

}
